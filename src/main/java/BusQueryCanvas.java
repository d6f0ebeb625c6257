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
    public int topIndex;
    public int cursorRow;
    public int tableTop;
    public int totalRows;
    
    public String[][] rows;
    public String[][] allRows;
    public String[] columnTitles;
    public int[] columnWidths;
    public int[] columnIndices;
    public int[] filterSettings;
    public int rowsPerPage;
    public String title;

    public BusQueryCanvas(String[][] trains, Display display, Displayable previousScreen, String column2, int mode) {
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
        this.topIndex = 0;
        this.title = column2;
        // 90 holds only until paint sets totalRows to rows.length.
        this.totalRows = 90;
        this.rows = trains;
        // allRows keeps the full list. The filter always starts from it, and cancelling the filter
        // puts rows back to it.
        this.allRows = ImageUtils.copyGrid(trains);
        System.gc();
        this.backCommand = new Command("返回", Command.CANCEL, 7);
        this.sendCommand = new Command("发送结果", Command.SCREEN, 7);
        this.setTitle(column2);
        this.mode = mode;
        // Filtering is offered only in mode 1, stop info in modes 1 and 3, and details in modes 1
        // and 4. Paging, back and the listener come only in modes 1 to 4, so mode 5 has no
        // commands.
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
            this.setTitle(column2);
        }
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
        this.canvasHeight = g.getClipHeight();
        this.canvasWidth = g.getClipWidth();
        this.font = Font.getFont(ImageUtils.fontSetting[0], Font.STYLE_PLAIN, ImageUtils.fontSetting[1]);
        g.setFont(this.font);
        this.fontHeight = this.font.getHeight();
        this.font.stringWidth("你");
        this.font.stringWidth("A");
        // The layout is worked out on the first paint only. Later paints reuse tableTop and
        // rowsPerPage, so a font size change in ImageUtils.fontSetting after that does not re-split the
        // screen.
        if (this.rowsPerPage <= 0) {
            // Six pixels of padding per row around the text.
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
                this.totalRows = this.rows.length;
                // The highlight is drawn after the striped background and before the text, so the
                // text lands on top of the red bar.
                drawHighlight(g, this.cursorRow, this.tableTop, this.rowHeight);
                drawHighlightedRows(g, this.rows, this.columnIndices, this.startRow, this.canvasHeight, this.rowHeight, this.columnWidths);
                return;
            }
            case 2: {
                this.columnTitles = new String[] { "站名", "到点", "开点", "公里" };
                final int n3 = this.canvasWidth / 4;
                this.columnWidths = new int[] { n3, n3, n3, n3 };
                this.columnIndices = new int[] { 1, 2, 3, 4 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                break;
            }
            case 3: {
                this.columnTitles = new String[] { "车次", "到点", "开点", "等级" };
                final int n4 = this.canvasWidth / 4;
                this.columnWidths = new int[] { n4, n4, n4, n4 };
                this.columnIndices = new int[] { 0, 1, 2, 3 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                break;
            }
            case 4: {
                this.columnTitles = new String[] { "车次", "始发站", "终到站" };
                final int n5 = this.canvasWidth / 3;
                this.columnWidths = new int[] { n5, n5, n5 };
                this.columnIndices = new int[] { 0, 1, 2 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                break;
            }
            case 5: {
                final String string = "[" + this.canvasWidth + "]";
                this.columnTitles = new String[] { "字段名称", "宽度" + string };
                final int n6 = this.canvasWidth / 2;
                this.columnWidths = new int[] { n6, n6, n6 };
                this.columnIndices = new int[] { 0, 1 };
                drawHeader(g, this.canvasHeight, this.canvasWidth, this.rowHeight, this.columnTitles, this.columnWidths);
                // Mode 5 replaces rows on every paint with each ImageUtils.columnSettings entry shown
                // as its ImageUtils.trainLabels label and its width.
                this.rows = mapStationNames(ImageUtils.columnSettings);
                break;
            }
            default: {
                return;
            }
        }
        this.totalRows = this.rows.length;
        drawHighlight(g, this.cursorRow, this.tableTop, this.rowHeight);
        drawRows(g, this.rows, this.columnIndices, this.startRow, this.canvasHeight, this.rowHeight, this.columnWidths);
    }

    /**
     * Selection state keeps topIndex == startRow + cursorRow: topIndex is the selected row in
     * rows, startRow the first visible row, and cursorRow the selected line on screen (0 to
     * rowsPerPage - 1). -1025 pages forward and -1026 back; any other key is read as game action 6
     * (DOWN), 1 (UP) or 8 (FIRE).
     */
    public final void keyPressed(int n) {
        // -1025 / -1026 为翻页用的内部键值
        if (n != -1025 && n != -1026) {
            // The paging codes skip getGameAction, which only accepts real key codes.
            n = this.getGameAction(n);
        }
        if (n == 6 || n == -1025) {
            if (n == 6) {
                if (this.cursorRow < this.rowsPerPage - 1 && this.topIndex < this.totalRows - 1) {
                    ++this.cursorRow;
                }
                if (this.topIndex < this.totalRows - 1) {
                    ++this.topIndex;
                    // When the cursor is already on the last screen line, the view scrolls instead
                    // and the selection stays on that line.
                    if (this.cursorRow == this.rowsPerPage - 1) {
                        this.startRow = this.topIndex - this.rowsPerPage + 1;
                    }
                    System.out.println("当前ID:" + this.topIndex);
                }
            }
            else if (n == -1025) {
                // A page moves the view and the selection together and keeps cursorRow. If the
                // selection would run past the end it is clamped to the last row, e.g. 25 rows, 10
                // per page, startRow 10, cursorRow 8: startRow 20, topIndex 24, cursorRow 4.
                if (this.startRow + this.rowsPerPage < this.totalRows) {
                    this.startRow += this.rowsPerPage;
                    this.topIndex += this.rowsPerPage;
                    if (this.topIndex >= this.totalRows) {
                        this.topIndex = this.totalRows - 1;
                        this.cursorRow = this.totalRows - this.startRow - 1;
                    }
                }
            }
            this.repaint();
        }
        if (n == 1 || n == -1026) {
            if (n == 1) {
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                }
                if (this.topIndex > 0) {
                    --this.topIndex;
                    // Moving up from the top screen line scrolls the view so the selected row is
                    // the first one visible.
                    if (this.cursorRow == 0) {
                        this.startRow = this.topIndex;
                    }
                }
            }
            else if (n == -1026 && this.startRow > 0) {
                // Near the top the view snaps to row 0 and the selection moves back by the same
                // amount, so cursorRow stays.
                if (this.startRow >= this.rowsPerPage) {
                    this.startRow -= this.rowsPerPage;
                    this.topIndex -= this.rowsPerPage;
                }
                else {
                    this.topIndex -= this.startRow;
                    this.startRow = 0;
                }
            }
            this.repaint();
        }
        if (n == 8) {
            if (this.mode == 1) {
                this.openDetail(this.mode);
            }
            if (this.mode == 4) {
                this.commandAction(this.stopInfoCommand, this);
            }
        }
    }

    public final void keyRepeated(final int n) {
        this.keyPressed(n);
    }

    private void drawHighlight(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.setColor(255, 0, 0);
        graphics.fillRect(1, n2 + n * n3, this.canvasWidth - 1, n3);
    }

    /**
     * backCommand is shared by this canvas, the detail screen and the send form, so each command
     * is told apart by the displayable it came from.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (displayable == this.filterForm) {
            if (command == this.confirmFilterCommand) {
                this.rows = this.applyFilter(this.allRows);
                // The choices are saved so the form reopens with them. The view resets to the top
                // because the row list changed, and the title shows how many rows were kept.
                this.filterSettings[0] = this.departTimeGroup.getSelectedIndex();
                this.filterSettings[1] = this.queryModeGroup.getSelectedIndex();
                this.topIndex = 0;
                this.cursorRow = 0;
                this.startRow = 0;
                this.setTitle("筛选模式|" + this.rows.length);
                this.display.setCurrent(this);
            }
            if (command == this.cancelFilterCommand) {
                this.rows = this.allRows;
                // A fresh array sets both choices back to index 0 for the next time the form
                // opens.
                this.filterSettings = new int[2];
                this.topIndex = 0;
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
                // Nothing happens when the list is empty or the selection lies past its end.
                if (this.cursorRow >= this.totalRows || this.topIndex >= this.rows.length) {
                    return;
                }
                final String s = this.rows[this.topIndex][0];
                // Column 0 of the selected row goes to TrainQuery2 with mode 3 on its own thread,
                // so this handler returns at once.
                new Thread(new TrainQuery2(s, this, this.display, 3)).start();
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
                // A new detail screen is built on every open, so the old one is not kept.
                this.detailScreen = null;
                this.repaint();
            }
            if (command == this.sendCommand) {
                this.sendForm = new Form("发送查询结果");
                // Constraint 3 is TextField.PHONENUMBER, limited to 20 characters.
                this.recipientField1 = new TextField("收件人1", "", 20, 3);
                this.recipientField2 = new TextField("收件人2(可选)", "", 20, 3);
                this.recipientField3 = new TextField("收件人3(可选)", "", 20, 3);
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
                // The message is every line of TrainDetailCanvas.details, each followed by a
                // newline.
                final String joinLines = joinLines(TrainDetailCanvas.details);
                System.out.println(joinLines);
                // Only entries of exactly 11 characters are sent, each by its own SmsSender. Other
                // lengths, including empty optional fields, are skipped without notice.
                if (this.recipientField1.getString().length() == 11) {
                    new SmsSender(this.recipientField1.getString(), joinLines, this.display).start();
                }
                if (this.recipientField2.getString().length() == 11) {
                    new SmsSender(this.recipientField2.getString(), joinLines, this.display).start();
                }
                if (this.recipientField3.getString().length() == 11) {
                    new SmsSender(this.recipientField3.getString(), joinLines, this.display).start();
                }
            }
            if (command == this.backCommand) {
                this.display.setCurrent(this.detailScreen);
            }
        }
    }

    private void openDetail(final int info) {
        // Does nothing when the list is empty or the selection lies past its end.
        if (this.cursorRow < this.totalRows && this.topIndex < this.rows.length) {
            final String[] detail = this.rows[this.topIndex];
            this.detailScreen = new TrainDetailCanvas(detail, this.display, this, info);
            // Only mode 1 details offer sending the result by SMS.
            if (info == 1) {
                this.detailScreen.addCommand(this.sendCommand);
            }
            this.detailScreen.addCommand(this.backCommand);
            this.detailScreen.setCommandListener(this);
            this.display.setCurrent(this.detailScreen);
            return;
        }
    }

    public final void pointerPressed(final int n, final int n2) {
        final int n3;
        // Taps on the header or above it are ignored. Otherwise the row under the tap is selected
        // if it exists, e.g. row height 22 and a tap 50 px below tableTop picks screen line 2.
        if ((n3 = n2 - this.tableTop) <= 0) {
            return;
        }
        final int n4 = n3 / this.rowHeight;
        if (this.startRow + n4 < this.totalRows) {
            this.topIndex = this.startRow + n4;
            this.cursorRow = n4;
        }
        this.repaint();
    }

    private void createColumnMapping(final String[][] array) {
        final int length = array.length;
        this.columnTitles = new String[length];
        this.columnWidths = new int[length];
        this.columnIndices = new int[length];
        for (int i = 0; i < length; ++i) {
            // Each entry holds a column index at [0] and a pixel width at [1]. Both must parse as
            // integers, and the index must lie within ImageUtils.trainLabels and within each row.
            final int int1 = Integer.parseInt(array[i][0]);
            final int int2 = Integer.parseInt(array[i][1]);
            final String s = ImageUtils.trainLabels[int1];
            this.columnTitles[i] = s;
            this.columnWidths[i] = int2;
            this.columnIndices[i] = int1;
        }
    }

    // [0] 表头高度（行高加余数），[1] 每页可显示的行数
    private static int[] computeLayout(final int n, final int n2) {
        final int[] array = new int[2];
        // The leftover pixels go to the header so the rows end exactly at the bottom edge, e.g.
        // height 320 and row 22: remainder 12, header 34, rows (320 - 12) / 22 - 1 = 13, and 34 +
        // 13 * 22 = 320.
        final int n3 = n % n2;
        array[0] = n2 + n3;
        array[1] = (n - n3) / n2 - 1;
        return array;
    }

    private void drawHeader(final Graphics g, final int canvasHeight, final int n, final int n3, final String[] array, final int[] array2) {
        final int[] tableAreaBounds = computeLayout(this.canvasHeight, n3);
        final int n5 = tableAreaBounds[0];
        g.setColor(2631935);
        g.fillRect(0, 0, n, n5);
        g.setColor(13684944);
        g.drawRect(1, 1, n - 2, n5 - 2);
        // One stripe per full row below the header, alternating white and light grey.
        final int n7 = (canvasHeight - n5) / n3;
        for (int i = 0; i < n7; ++i) {
            if (i % 2 == 0) {
                g.setColor(255, 255, 255);
            }
            else {
                g.setColor(15790320);
            }
            g.fillRect(0, n5 + i * n3, n, n3);
            g.setColor(0, 0, 0);
            g.drawRect(0, n5 + i * n3, n, n3);
        }
        int length = array.length;
        int n2 = 0;
        // Column separators sit at the running total of widths, and each title is centred in its
        // column, e.g. widths 60 and 80 put lines at 60 and 140 and titles at 30 and 100.
        for (int j = 0; j < length; ++j) {
            n2 += array2[j];
            g.setColor(13684944);
            g.drawLine(n2, 1, n2, canvasHeight);
            g.setColor(255, 255, 255);
            g.drawString(array[j], n2 - array2[j] / 2, n5 / 2 - this.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawHighlightedRows(final Graphics g, final String[][] array, final int[] array2, final int startRow, final int n, final int n2, final int[] array3) {
        final int[] tableAreaBounds = computeLayout(n, n2);
        final int n3 = tableAreaBounds[1];
        final int n4 = tableAreaBounds[0];
        final int length = array2.length;
        final int length2 = array.length;
        final Font font = g.getFont();
        g.setColor(0, 0, 0);
        for (int i = 0; i < n3; ++i) {
            final int startRow2;
            if ((startRow2 = startRow + i) >= length2) {
                break;
            }
            final int n5 = n4 + n2 * i;
            int n6 = 0;
            // Rows whose column 11 endpoints differ from TrainTicketQuery.fromStation and toStation
            // are drawn in a different colour from exact matches.
            if (isFiltered(TrainTicketQuery.fromStation, TrainTicketQuery.toStation, array[startRow2][11])) {
                g.setColor(13369548);
            }
            else {
                g.setColor(0);
            }
            for (int j = 0; j < length; ++j) {
                final int variable;
                String trim = array[startRow2][variable = array2[j]];
                // Column 1 is shown through TrainTicketQuery.seatTypeName using its first two
                // characters, and column 11 through formatTimeRange, so both need those formats.
                if (variable == 1) {
                    trim = TrainTicketQuery.seatTypeName(trim.substring(0, 1), trim.substring(1, 2));
                }
                if (variable == 11) {
                    trim = formatTimeRange(trim);
                }
                final int stringWidth = font.stringWidth(trim);
                if (stringWidth > array3[j]) {
                    trim = truncateText(trim, font, array3[j]);
                }
                g.drawString(trim, n6 + array3[j] / 2, n5 + n2 / 2 - this.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                n6 += array3[j];
            }
        }
    }

    private void drawRows(final Graphics g, final String[][] array, final int[] array2, final int startRow, final int n, final int n2, final int[] array3) {
        final int[] tableAreaBounds = computeLayout(n, n2);
        final int n3 = tableAreaBounds[1];
        final int n4 = tableAreaBounds[0];
        final int length = array2.length;
        final int length2 = array.length;
        final Font font = g.getFont();
        g.setColor(0, 0, 0);
        for (int i = 0; i < n3; ++i) {
            final int startRow2;
            if ((startRow2 = startRow + i) >= length2) {
                break;
            }
            final int n5 = n4 + n2 * i;
            int n6 = 0;
            for (int j = 0; j < length; ++j) {
                String trim = array[startRow2][array2[j]];
                final int stringWidth = font.stringWidth(trim);
                if (stringWidth > array3[j]) {
                    trim = truncateText(trim, font, array3[j]);
                }
                g.drawString(trim, n6 + array3[j] / 2, n5 + n2 / 2 - this.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                n6 += array3[j];
            }
        }
    }

    /**
     * Drops one character at a time and appends ".." until the text fits the column less a 4-pixel
     * margin. The first try is the whole text plus "..".
     */
    private static String truncateText(final String s, final Font font, final int n) {
        String string = s;
        final String s3 = "..";
        int n2 = string.length();
        while (font.stringWidth(string) > n - 4) {
            string = s.substring(0, n2) + s3;
            --n2;
        }
        return string;
    }

    private static String joinLines(final String[] array) {
        String s = "";
        int length;
        for (int i = 0; i < (length = array.length); ++i) {
            s = s + array[i] + "\n";
        }
        return s;
    }

    private static String[][] mapStationNames(final String[][] array) {
        final int length;
        final String[][] array2 = new String[length = array.length][2];
        for (int i = 0; i < length; ++i) {
            final int int1 = Integer.parseInt(array[i][0]);
            array2[i][0] = ImageUtils.trainLabels[int1];
            array2[i][1] = array[i][1];
        }
        return array2;
    }

    /**
     * Turns a code pair such as "3-17" into Togo.getEntry(3) + "-" + Togo.getEntry(17). Both
     * halves must parse as integers.
     */
    private static String formatTimeRange(final String s) {
        final String[] splitString = Togo.splitString(s, 2, "-");
        final String entry = Togo.getEntry(Integer.parseInt(splitString[0]));
        final String entry2 = Togo.getEntry(Integer.parseInt(splitString[1]));
        return entry + "-" + entry2;
    }

    /**
     * True unless the row's two endpoints, decoded as in formatTimeRange, equal s and s2 exactly.
     */
    private static boolean isFiltered(final String s, final String s2, final String s3) {
        boolean b = true;
        final String[] splitString = Togo.splitString(s3, 2, "-");
        final String entry = Togo.getEntry(Integer.parseInt(splitString[0]));
        final String entry2 = Togo.getEntry(Integer.parseInt(splitString[1]));
        if (s.equals(entry) && s2.equals(entry2)) {
            b = false;
        }
        return b;
    }
    
    private String[][] applyFilter(final String[][] allRows) {
        System.out.println("进来了！");
        final int n = this.departTimeGroup.getSelectedIndex();
        final int n2 = this.queryModeGroup.getSelectedIndex();
        final String[][] copiedRows = ImageUtils.copyGrid(allRows);
        final int n3 = copiedRows.length;
        final Vector vector = new Vector();
        //将每一行作为向量进行处理
        for (int i = 0; i < n3; ++i) {
            final String[] array3 = ImageUtils.copyArray(copiedRows[i]);
            int excluded = 0;
            array3[1].substring(0, 1);
            // The first two characters of column 2 are read as the departure hour; a non-numeric
            // value throws NumberFormatException.
            final int int1 = Integer.parseInt(array3[2].substring(0, 2));
            // Choice 1 keeps hours 6 to 11 and choice 2 keeps hours 12 to 18; choice 0 keeps every
            // hour.
            if (n == 1 && (int1 < 6 || int1 > 11)) {
                excluded = 1;
            }
            if (n == 2 && (int1 < 12 || int1 > 18)) {
                excluded = 1;
            }
            final boolean filtered = isFiltered(TrainTicketQuery.fromStation, TrainTicketQuery.toStation, array3[11]);
            // Query mode choice 1 keeps only rows whose endpoints match the queried stations
            // exactly.
            if (n2 == 1 && filtered) {
                excluded = 1;
            }
            if (excluded == 0) {
                final Vector vector2 = new Vector();
                // Only columns 0 to 11 are carried over, so every row needs at least 12 columns.
                for (int j = 0; j < 12; ++j) {
                    vector2.addElement(array3[j]);
                }
                System.out.println("分组后" + "i");
                vector.addElement(vector2);
                System.out.println("准备插入大地方");
            }
        }
        //将向量转换为数组
        final String[][] result = ImageUtils.vectorToGrid(vector);
        System.out.println("准备返回！");
        return result;
    }

    private void showFilterForm() {
        this.filterForm = new Form("车次筛选");

        // Type 4 is Choice.POPUP, and the saved index restores the last confirmed choice.
        this.departTimeGroup = new ChoiceGroup("发车时间", 4);
        this.departTimeGroup.append("出发时间不限制", null);
        this.departTimeGroup.append("仅限上午", null);
        this.departTimeGroup.append("仅限下午", null);
        this.departTimeGroup.setSelectedIndex(this.filterSettings[0], true);
        this.filterForm.append(this.departTimeGroup);

        this.queryModeGroup = new ChoiceGroup("查询方式", 4);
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
