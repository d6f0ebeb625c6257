/*
 * Shows a paged table of string rows with a red selection bar, in one of five modes chosen at
 * construction that fix the columns and the commands offered. paint splits the screen into a
 * header and row lines and draws rows through columnIndices and columnWidths. keyPressed,
 * pointerPressed and commandAction move the shared selection state (startRow, cursorRow,
 * selectedIndex) and then call repaint. This canvas is the single command listener for itself, the
 * filter form, the detail screen and the send form, and tells them apart by the displayable passed
 * in. The filter builds a new rows grid from allRows, and the send form starts one SmsSender per
 * 11-character number.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 列表显示页面
 */
public final class BusQueryCanvas extends Canvas implements CommandListener {

    public int canvasHeight;
    public int canvasWidth;
    /**
     * Modes 1 to 4 get paging, back and a command listener; mode 1 also gets filter, modes 1 and 3
     * get stop info, and modes 1 and 4 get detail. Mode 5 lists ImageUtils.columnSettings and gets
     * no commands or listener from the constructor.
     */
    public int mode;
    public int rowHeight;
    public int fontHeight;
    public Font font;
    
    public Command detailCommand;
    public Command stopInfoCommand;
    public Command backCommand;
    public Command sendCommand;
    public Command submitCommand;
    public Command nextPageCommand;
    public Command prevPageCommand;
    public ChoiceGroup departTimeGroup;
    public ChoiceGroup queryModeGroup;
    public Command filterCommand;
    public Command confirmFilterCommand;
    public Command cancelFilterCommand;
    public Form filterForm;

    public Display display;
    public TrainDetailCanvas detailScreen;
    public Displayable previousScreen;
    public Form sendForm;
    public TextField recipientField1;
    public TextField recipientField2;
    public TextField recipientField3;

    public int startRow;
    public int selectedIndex;
    public int cursorRow;
    public int tableTop;
    /**
     * Holds 90 until the first paint, which sets it to rows.length and refreshes it on every later
     * paint.
     */
    public int totalRows;
    
    public String[][] rows;
    /**
     * Filtering always starts from this grid, and cancelling the filter points rows back at it, so
     * the unfiltered list survives any number of filter passes.
     */
    public String[][] allRows;
    public String[] columnTitles;
    public int[] columnWidths;
    public int[] columnIndices;
    /**
     * [0] is the departure-time choice and [1] the station-match choice; both are saved on
     * confirm, reset to 0 on cancel, and used to preselect the choices when the filter form is
     * shown again.
     */
    public int[] filterSettings;
    /**
     * Stays 0 until the first paint, so key paging before then works with a page size of 0.
     */
    public int rowsPerPage;
    public String title;

    public BusQueryCanvas(String[][] rows, Display display, Displayable previousScreen, String title, int mode) {
        this.filterCommand = new Command("筛选", Command.SCREEN, 7);
        this.confirmFilterCommand = new Command("确定", Command.OK, 1);
        this.cancelFilterCommand = new Command("取消筛选", Command.CANCEL, 1);
        this.filterForm = null;
        this.filterSettings = new int[2];
        this.canvasHeight = this.getHeight();
        this.canvasWidth = this.getWidth();
        this.font = null;
        this.rowHeight = 20;
        this.cursorRow = 0;
        this.tableTop = 0;
        this.rowsPerPage = 0;
        this.selectedIndex = 0;
        this.title = title;
        this.totalRows = 90;
        this.rows = rows;
        this.allRows = ImageUtils.copyGrid(rows);
        System.gc();
        this.backCommand = new Command("返回", Command.CANCEL, 7);
        this.sendCommand = new Command("发送结果", Command.SCREEN, 7);
        this.setTitle(title);
        this.mode = mode;
        if (this.mode == 1) {
            this.addCommand(this.filterCommand);
        }
        if (mode == 1 || mode == 3) {
            this.stopInfoCommand = new Command("停靠站信息", Command.SCREEN, 2);
            this.addCommand(this.stopInfoCommand);
        }
        if (mode == 1 || mode == 4) {
            this.detailCommand = new Command("详情..", Command.SCREEN, 1);
            this.addCommand(this.detailCommand);
            this.setTitle(title);
        }
        // Only modes 1 to 4 register the listener, so a mode 5 canvas ignores commands.
        if (this.mode >= 1 && this.mode <= 4) {
            this.nextPageCommand = new Command("下一页", Command.SCREEN, 3);
            this.prevPageCommand = new Command("上一页", Command.SCREEN, 4);

            this.addCommand(this.nextPageCommand);
            this.addCommand(this.prevPageCommand);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        }
        this.display = display;
        this.previousScreen = previousScreen;
    }

    public final void paint(final Graphics g) {
        // The clip size stands in for the canvas size, and all layout below is based on it.
        this.canvasHeight = g.getClipHeight();
        this.canvasWidth = g.getClipWidth();
        this.font = Font.getFont(ImageUtils.fontSetting[0], Font.STYLE_PLAIN, ImageUtils.fontSetting[1]);
        g.setFont(this.font);
        this.fontHeight = this.font.getHeight();
        // The layout is worked out on the first paint only. Later paints reuse tableTop and
        // rowsPerPage, so a font size change in ImageUtils.fontSetting after that does not re-split the
        // screen.
        if (this.rowsPerPage <= 0) {
            // Six pixels of padding above the font height, e.g. a 16 px font gives 22 px rows.
            this.rowHeight = this.font.getHeight() + 6;
            final int[] tableAreaBounds = computeLayout(this.canvasHeight, this.rowHeight);
            this.tableTop = tableAreaBounds[0];
            this.rowsPerPage = tableAreaBounds[1];
        }
        switch (this.mode) {
            case 1: {
                // Mode 1 columns come from ImageUtils.columnSettings and are rebuilt on every paint.
                // Each entry gives a column index into rows, which is also an index into
                // ImageUtils.trainLabels, and a width in pixels.
                this.createColumnMapping(ImageUtils.columnSettings);
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                // Mode 1 returns here because it draws its rows with drawHighlightedRows and not
                // with the shared drawRows call at the end.
                this.totalRows = this.rows.length;
                drawHighlight(g, this.cursorRow, this.tableTop, this.rowHeight);
                drawHighlightedRows(g, this.rows, this.columnIndices, this.startRow, this.canvasHeight, this.rowHeight, this.columnWidths);
                return;
            }
            case 2: {
                // Column 0 of each row is skipped; columns 1 to 4 are shown in four equal widths.
                this.columnTitles = new String[] { "站名", "到点", "开点", "公里" };
                final int width = this.canvasWidth / 4;
                this.columnWidths = new int[] { width, width, width, width };
                this.columnIndices = new int[] { 1, 2, 3, 4 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                break;
            }
            case 3: {
                this.columnTitles = new String[] { "车次", "到点", "开点", "等级" };
                final int width = this.canvasWidth / 4;
                this.columnWidths = new int[] { width, width, width, width };
                this.columnIndices = new int[] { 0, 1, 2, 3 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                break;
            }
            case 4: {
                this.columnTitles = new String[] { "车次", "始发站", "终到站" };
                final int width = this.canvasWidth / 3;
                this.columnWidths = new int[] { width, width, width };
                this.columnIndices = new int[] { 0, 1, 2 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                break;
            }
            case 5: {
                // The header shows the canvas width in pixels, as a reference for the widths
                // listed below it.
                final String widthText = "[" + this.canvasWidth + "]";
                this.columnTitles = new String[] { "字段名称", "宽度" + widthText };
                final int width = this.canvasWidth / 2;
                this.columnWidths = new int[] { width, width, width };
                this.columnIndices = new int[] { 0, 1 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                // Mode 5 replaces rows on every paint with each ImageUtils.columnSettings entry shown
                // as its ImageUtils.trainLabels label and its width.
                this.rows = mapColumnLabels(ImageUtils.columnSettings);
                break;
            }
            default: {
                return;
            }
        }
        // The highlight is drawn after the header stripes and before the text, so it covers the
        // stripe and the row text stays readable on top of it.
        this.totalRows = this.rows.length;
        drawHighlight(g, this.cursorRow, this.tableTop, this.rowHeight);
        drawRows(g, this.rows, this.columnIndices, this.startRow, this.canvasHeight, this.rowHeight, this.columnWidths);
    }

    /**
     * Selection state keeps selectedIndex == startRow + cursorRow: selectedIndex is the row
     * selected in rows, startRow the first visible row, and cursorRow the selected line on screen
     * (0 to rowsPerPage - 1). -1025 pages forward and -1026 back; any other key is read as the
     * game action DOWN, UP or FIRE.
     */
    public final void keyPressed(int key) {
        // -1025 / -1026 为翻页用的内部键值
        if (key != -1025 && key != -1026) {
            key = this.getGameAction(key);
        }
        if (key == DOWN || key == -1025) {
            if (key == DOWN) {
                // The bar moves down only while it is above the last screen line and more rows
                // remain.
                if (this.cursorRow < this.rowsPerPage - 1 && this.selectedIndex < this.totalRows - 1) {
                    ++this.cursorRow;
                }
                if (this.selectedIndex < this.totalRows - 1) {
                    ++this.selectedIndex;
                    // Once the bar sits on the last line, the view scrolls with the selection,
                    // e.g. rowsPerPage 10, cursorRow 9, selectedIndex 15 becomes 16 and startRow
                    // 7.
                    if (this.cursorRow == this.rowsPerPage - 1) {
                        this.startRow = this.selectedIndex - this.rowsPerPage + 1;
                    }
                    System.out.println("当前ID:" + this.selectedIndex);
                }
            }
            else if (key == -1025) {
                // A page moves the view and the selection together and keeps cursorRow. If the
                // selection would run past the end it is clamped to the last row, e.g. 25 rows, 10
                // per page, startRow 10, cursorRow 8: startRow 20, selectedIndex 24, cursorRow 4.
                if (this.startRow + this.rowsPerPage < this.totalRows) {
                    this.startRow += this.rowsPerPage;
                    this.selectedIndex += this.rowsPerPage;
                    if (this.selectedIndex >= this.totalRows) {
                        this.selectedIndex = this.totalRows - 1;
                        this.cursorRow = this.totalRows - this.startRow - 1;
                    }
                }
            }
            this.repaint();
        }
        if (key == UP || key == -1026) {
            if (key == UP) {
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                }
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    // With the bar on the top line, the view scrolls up so the selected row
                    // becomes the first visible row.
                    if (this.cursorRow == 0) {
                        this.startRow = this.selectedIndex;
                    }
                }
            }
            else if (key == -1026 && this.startRow > 0) {
                // A page back near the top jumps to row 0 and keeps cursorRow, e.g. startRow 4,
                // selectedIndex 7 gives startRow 0, selectedIndex 3, cursorRow 3.
                if (this.startRow >= this.rowsPerPage) {
                    this.startRow -= this.rowsPerPage;
                    this.selectedIndex -= this.rowsPerPage;
                }
                else {
                    this.selectedIndex -= this.startRow;
                    this.startRow = 0;
                }
            }
            this.repaint();
        }
        if (key == FIRE) {
            if (this.mode == 1) {
                this.openDetail(this.mode);
            }
            if (this.mode == 4) {
                // Mode 4 never creates stopInfoCommand, so both this argument and the field are
                // null, and the stop-info branch of commandAction still matches and runs.
                this.commandAction(this.stopInfoCommand, this);
            }
        }
    }

    public final void keyRepeated(final int key) {
        // Holding a key repeats its action, so the selection keeps scrolling or paging.
        this.keyPressed(key);
    }

    private void drawHighlight(final Graphics graphics, final int cursorRow, final int tableTop, final int rowHeight) {
        graphics.setColor(255, 0, 0);
        // Red bar across the line given by cursorRow, measured down from tableTop.
        graphics.fillRect(1, tableTop + cursorRow * rowHeight, this.canvasWidth - 1, rowHeight);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // The filter form's commands are handled first; confirming reads the choice groups before
        // saving their indexes.
        if (displayable == this.filterForm) {
            if (command == this.confirmFilterCommand) {
                this.rows = this.applyFilter(this.allRows);
                this.filterSettings[0] = this.departTimeGroup.getSelectedIndex();
                this.filterSettings[1] = this.queryModeGroup.getSelectedIndex();
                // Row count changes with a filter, so the selection goes back to the first row to
                // stay in range.
                this.selectedIndex = 0;
                this.cursorRow = 0;
                this.startRow = 0;
                // The title shows how many rows passed the filter.
                this.setTitle("筛选模式|" + this.rows.length);
                this.display.setCurrent(this);
            }
            if (command == this.cancelFilterCommand) {
                this.rows = this.allRows;
                this.filterSettings = new int[2];
                this.selectedIndex = 0;
                this.cursorRow = 0;
                this.startRow = 0;
                this.setTitle(this.title);
                this.display.setCurrent(this);
            }
        }
        if (displayable == this) {
            if (command == this.filterCommand) {
                this.showFilterForm();
            }
            if (command == this.detailCommand) {
                if (this.mode == 1) {
                    this.openDetail(this.mode);
                }
                if (this.mode == 4) {
                    this.commandAction(this.stopInfoCommand, displayable);
                }
            }
            if (command == this.backCommand) {
                this.display.setCurrent(this.previousScreen);
            }
            if (command == this.stopInfoCommand) {
                System.out.println("车次详细信息？");
                // Stops on an empty list or a selection beyond the current rows.
                if (this.cursorRow >= this.totalRows || this.selectedIndex >= this.rows.length) {
                    return;
                }
                final String train = this.rows[this.selectedIndex][0];
                // The train code in column 0 of the selected row is queried on its own thread, so
                // the UI thread does not wait.
                new Thread(new TrainQuery2(train, this, this.display, 3)).start();
            }
            if (command == this.nextPageCommand) {
                keyPressed(-1025);
            }
            if (command == this.prevPageCommand) {
                keyPressed(-1026);
            }
        }
        if (displayable == this.detailScreen) {
            if (command == this.backCommand) {
                this.display.setCurrent(this);
                // The detail screen is rebuilt by openDetail each time, so the old one is dropped
                // here.
                this.detailScreen = null;
                this.repaint();
            }
            if (command == this.sendCommand) {
                this.sendForm = new Form("发送查询结果");
                // Phone numbers, limited to 20 characters.
                this.recipientField1 = new TextField("收件人1", "", 20, TextField.PHONENUMBER);
                this.recipientField2 = new TextField("收件人2(可选)", "", 20, TextField.PHONENUMBER);
                this.recipientField3 = new TextField("收件人3(可选)", "", 20, TextField.PHONENUMBER);
                this.sendForm.append(this.recipientField1);
                this.sendForm.append(this.recipientField2);
                this.sendForm.append(this.recipientField3);
                this.submitCommand = new Command("发送", Command.OK, 1);
                this.sendForm.addCommand(this.submitCommand);
                this.sendForm.addCommand(this.backCommand);
                this.sendForm.setCommandListener(this);
                this.display.setCurrent(this.sendForm);
            }
        }
        if (displayable == this.sendForm) {
            if (command == this.submitCommand) {
                // Each detail line is followed by a newline, and the same text goes to every
                // recipient.
                final String message = joinLines(TrainDetailCanvas.details);
                System.out.println(message);
                // Only fields exactly 11 characters long get a send; empty or shorter fields are
                // skipped, and each accepted number gets its own SmsSender thread.
                if (this.recipientField1.getString().length() == 11) {
                    new SmsSender(this.recipientField1.getString(), message, this.display, this.sendForm).start();
                }
                if (this.recipientField2.getString().length() == 11) {
                    new SmsSender(this.recipientField2.getString(), message, this.display, this.sendForm).start();
                }
                if (this.recipientField3.getString().length() == 11) {
                    new SmsSender(this.recipientField3.getString(), message, this.display, this.sendForm).start();
                }
            }
            if (command == this.backCommand) {
                // Back from the send form returns to the detail screen that opened it.
                this.display.setCurrent(this.detailScreen);
            }
        }
    }

    private void openDetail(final int mode) {
        // Guards an empty or shrunk list the same way as the stop-info branch.
        if (this.cursorRow < this.totalRows && this.selectedIndex < this.rows.length) {
            final String[] detail = this.rows[this.selectedIndex];
            this.detailScreen = new TrainDetailCanvas(detail, this.display, this, mode);
            if (mode == 1) {
                // Only mode 1 detail screens offer sending the result.
                this.detailScreen.addCommand(this.sendCommand);
            }
            this.detailScreen.addCommand(this.backCommand);
            this.detailScreen.setCommandListener(this);
            this.display.setCurrent(this.detailScreen);
            return;
        }
    }

    public final void pointerPressed(final int x, final int y) {
        final int offset;
        // Taps on the header or above it are ignored.
        if ((offset = y - this.tableTop) <= 0) {
            return;
        }
        final int line = offset / this.rowHeight;
        if (this.startRow + line < this.totalRows) {
            this.selectedIndex = this.startRow + line;
            this.cursorRow = line;
        }
        this.repaint();
    }

    /**
     * Fills columnTitles, columnWidths and columnIndices as parallel arrays in the order of the
     * settings entries.
     */
    private void createColumnMapping(final String[][] columns) {
        final int length = columns.length;
        this.columnTitles = new String[length];
        this.columnWidths = new int[length];
        this.columnIndices = new int[length];
        for (int i = 0; i < length; ++i) {
            // Each entry holds a column index at [0] and a pixel width at [1]. Both must parse as
            // integers, and the index must lie within ImageUtils.trainLabels and within each row.
            final int column = Integer.parseInt(columns[i][0]);
            final int width = Integer.parseInt(columns[i][1]);
            this.columnTitles[i] = ImageUtils.trainLabels[column];
            this.columnWidths[i] = width;
            this.columnIndices[i] = column;
        }
    }

    // [0] 表头高度（行高加余数），[1] 每页可显示的行数
    private static int[] computeLayout(final int height, final int rowHeight) {
        // Header height takes the leftover pixels, e.g. height 320, rowHeight 22: remainder 12,
        // header 34, 308 / 22 - 1 = 13 row lines.
        final int[] layout = new int[2];
        final int remainder = height % rowHeight;
        layout[0] = rowHeight + remainder;
        layout[1] = (height - remainder) / rowHeight - 1;
        return layout;
    }

    private void drawHeader(final Graphics g, final int canvasHeight, final int canvasWidth, final int rowHeight, final String[] titles, final int[] widths) {
        final int[] tableAreaBounds = computeLayout(this.canvasHeight, rowHeight);
        final int headerHeight = tableAreaBounds[0];
        g.setColor(2631935);
        // Header band in one colour with an inset border.
        g.fillRect(0, 0, canvasWidth, headerHeight);
        g.setColor(13684944);
        g.drawRect(1, 1, canvasWidth - 2, headerHeight - 2);
        // Alternating white and grey stripes fill the rest of the screen, whether or not there are
        // rows for them.
        final int stripes = (canvasHeight - headerHeight) / rowHeight;
        for (int i = 0; i < stripes; ++i) {
            if (i % 2 == 0) {
                g.setColor(255, 255, 255);
            }
            else {
                g.setColor(15790320);
            }
            g.fillRect(0, headerHeight + i * rowHeight, canvasWidth, rowHeight);
            g.setColor(0, 0, 0);
            g.drawRect(0, headerHeight + i * rowHeight, canvasWidth, rowHeight);
        }
        int length = titles.length;
        int x = 0;
        for (int j = 0; j < length; ++j) {
            // Each column's divider line is drawn at its right edge, and its title is centred in
            // the column.
            x += widths[j];
            g.setColor(13684944);
            g.drawLine(x, 1, x, canvasHeight);
            g.setColor(255, 255, 255);
            g.drawString(titles[j], x - widths[j] / 2, headerHeight / 2 - this.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawHighlightedRows(final Graphics g, final String[][] rows, final int[] columns, final int startRow, final int canvasHeight, final int rowHeight, final int[] widths) {
        final int[] tableAreaBounds = computeLayout(canvasHeight, rowHeight);
        final int lines = tableAreaBounds[1];
        final int top = tableAreaBounds[0];
        final int columnCount = columns.length;
        final int rowCount = rows.length;
        final Font font = g.getFont();
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines; ++i) {
            final int row;
            // Drawing stops at the last row when fewer rows than screen lines remain.
            if ((row = startRow + i) >= rowCount) {
                break;
            }
            final int y = top + rowHeight * i;
            int x = 0;
            // Rows whose column 11 endpoints differ from TrainTicketQuery.fromStation and toStation
            // are drawn in a different colour from exact matches.
            if (isFiltered(TrainTicketQuery.fromStation, TrainTicketQuery.toStation, rows[row][11])) {
                g.setColor(13369548);
            }
            else {
                g.setColor(0);
            }
            for (int j = 0; j < columnCount; ++j) {
                final int column;
                String text = rows[row][column = columns[j]];
                // Column 1 is shown through TrainTicketQuery.trainTypeName using its first two
                // characters, and column 11 through formatStationPair, so both need those formats.
                if (column == 1) {
                    text = TrainTicketQuery.trainTypeName(text.substring(0, 1), text.substring(1, 2));
                }
                if (column == 11) {
                    text = formatStationPair(text);
                }
                // Text wider than its column is shortened with truncateText.
                final int stringWidth = font.stringWidth(text);
                if (stringWidth > widths[j]) {
                    text = truncateText(text, font, widths[j]);
                }
                g.drawString(text, x + widths[j] / 2, y + rowHeight / 2 - this.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                x += widths[j];
            }
        }
    }

    private void drawRows(final Graphics g, final String[][] rows, final int[] columns, final int startRow, final int canvasHeight, final int rowHeight, final int[] widths) {
        final int[] tableAreaBounds = computeLayout(canvasHeight, rowHeight);
        final int lines = tableAreaBounds[1];
        final int top = tableAreaBounds[0];
        final int columnCount = columns.length;
        final int rowCount = rows.length;
        final Font font = g.getFont();
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines; ++i) {
            final int row;
            if ((row = startRow + i) >= rowCount) {
                break;
            }
            final int y = top + rowHeight * i;
            int x = 0;
            for (int j = 0; j < columnCount; ++j) {
                String text = rows[row][columns[j]];
                final int stringWidth = font.stringWidth(text);
                if (stringWidth > widths[j]) {
                    text = truncateText(text, font, widths[j]);
                }
                g.drawString(text, x + widths[j] / 2, y + rowHeight / 2 - this.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                x += widths[j];
            }
        }
    }

    private static String truncateText(final String text, final Font font, final int width) {
        String shown = text;
        final String ellipsis = "..";
        int length = shown.length();
        // The first pass only adds ".." to the full text, and each later pass drops one more
        // character until the result fits within the width minus 4 pixels.
        while (font.stringWidth(shown) > width - 4) {
            shown = text.substring(0, length) + ellipsis;
            --length;
        }
        return shown;
    }

    private static String joinLines(final String[] lines) {
        String text = "";
        for (int i = 0; i < lines.length; ++i) {
            // Every line, the last one too, ends with a newline; an empty array gives an empty
            // string.
            text = text + lines[i] + "\n";
        }
        return text;
    }

    private static String[][] mapColumnLabels(final String[][] columns) {
        final int length = columns.length;
        final String[][] labels = new String[length][2];
        for (int i = 0; i < length; ++i) {
            final int column = Integer.parseInt(columns[i][0]);
            // Pairs each setting's column label with its width text, as the two columns mode 5
            // shows.
            labels[i][0] = ImageUtils.trainLabels[column];
            labels[i][1] = columns[i][1];
        }
        return labels;
    }

    private static String formatStationPair(final String pair) {
        // The pair is two integer codes joined by "-"; each is looked up with Togo.getEntry and
        // the two results are joined again with "-".
        final String[] splitString = Togo.splitString(pair, 2, "-");
        final String entry = Togo.getEntry(Integer.parseInt(splitString[0]));
        final String entry2 = Togo.getEntry(Integer.parseInt(splitString[1]));
        return entry + "-" + entry2;
    }

    /**
     * True unless the row's two endpoints, decoded as in formatStationPair, equal from and to exactly.
     */
    private static boolean isFiltered(final String from, final String to, final String pair) {
        boolean filtered = true;
        final String[] splitString = Togo.splitString(pair, 2, "-");
        final String entry = Togo.getEntry(Integer.parseInt(splitString[0]));
        final String entry2 = Togo.getEntry(Integer.parseInt(splitString[1]));
        if (from.equals(entry) && to.equals(entry2)) {
            filtered = false;
        }
        return filtered;
    }
    
    private String[][] applyFilter(final String[][] allRows) {
        System.out.println("进来了！");
        final int departTime = this.departTimeGroup.getSelectedIndex();
        final int queryMode = this.queryModeGroup.getSelectedIndex();
        final String[][] copiedRows = ImageUtils.copyGrid(allRows);
        final int count = copiedRows.length;
        final Vector vector = new Vector();
        //将每一行作为向量进行处理
        for (int i = 0; i < count; ++i) {
            final String[] row = ImageUtils.copyArray(copiedRows[i]);
            int excluded = 0;
            // The hour is read from the first two characters of column 2, so that column must
            // start with two digits.
            final int hour = Integer.parseInt(row[2].substring(0, 2));
            // Choice 1 keeps hours 6 to 11 and choice 2 keeps 12 to 18, both inclusive, e.g. "07"
            // passes 1 and fails 2; choice 0 keeps every hour.
            if (departTime == 1 && (hour < 6 || hour > 11)) {
                excluded = 1;
            }
            if (departTime == 2 && (hour < 12 || hour > 18)) {
                excluded = 1;
            }
            final boolean filtered = isFiltered(TrainTicketQuery.fromStation, TrainTicketQuery.toStation, row[11]);
            // Exact matching drops rows whose endpoints differ from the queried stations; fuzzy
            // matching keeps them.
            if (queryMode == 1 && filtered) {
                excluded = 1;
            }
            if (excluded == 0) {
                final Vector kept = new Vector();
                // Only the first 12 columns are kept, so each row needs at least 12 entries.
                for (int j = 0; j < 12; ++j) {
                    kept.addElement(row[j]);
                }
                System.out.println("分组后" + "i");
                vector.addElement(kept);
                System.out.println("准备插入大地方");
            }
        }
        //将向量转换为数组
        final String[][] result = ImageUtils.vectorToGrid(vector);
        System.out.println("准备返回！");
        return result;
    }

    private void showFilterForm() {
        // A new form and new choice groups are built each time; commandAction recognises this form
        // by identity and reads the groups stored in the fields.
        this.filterForm = new Form("车次筛选");

        // The saved index restores the last confirmed choice.
        this.departTimeGroup = new ChoiceGroup("发车时间", ChoiceGroup.POPUP);
        this.departTimeGroup.append("出发时间不限制", null);
        this.departTimeGroup.append("仅限上午", null);
        this.departTimeGroup.append("仅限下午", null);
        this.departTimeGroup.setSelectedIndex(this.filterSettings[0], true);
        this.filterForm.append(this.departTimeGroup);

        this.queryModeGroup = new ChoiceGroup("查询方式", ChoiceGroup.POPUP);
        this.queryModeGroup.append("模糊站名", null);
        this.queryModeGroup.append("精确站名", null);
        this.queryModeGroup.setSelectedIndex(this.filterSettings[1], true);
        this.filterForm.append(this.queryModeGroup);

        this.filterForm.addCommand(this.confirmFilterCommand);
        this.filterForm.addCommand(this.cancelFilterCommand);
        this.filterForm.setCommandListener(this);
        this.display.setCurrent(this.filterForm);
    }
}
