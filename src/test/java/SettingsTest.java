/*
 * Drives the settings list through the Phone helpers. openSettings brings the list up, and select
 * moves the cursor with UP and DOWN keys until selectedIndex matches. columns and saved flatten
 * the in-memory ImageUtils.columnSettings table and the SysSetting record store into "field:width"
 * strings so they can be compared. The column test adds, edits, moves and deletes columns, finds
 * the last one can't be removed, then clears the in-memory table and restarts to read it back. The
 * font test saves a face and size to the ifont store and waits for the list to draw with them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SettingsTest {
	/**
	 * Set by openSettings and used by every other helper, so openSettings has to run first in each
	 * test.
	 */
	private Togo togo;
	private BusQueryCanvas list;

	private void openSettings() throws Exception {
		togo = Phone.open(3);
		list = Phone.waitFor(BusQueryCanvas.class);
		assertEquals("设置选项", list.getTitle());
	}

	/**
	 * Joins each [field, width] pair in table order, so the starting table reads "0:44 2:44 3:44
	 * 5:44": four fields, each 44 wide.
	 */
	private String columns() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ImageUtils.columnSettings.length; i++) {
			sb.append(ImageUtils.columnSettings[i][0]).append(':').append(ImageUtils.columnSettings[i][1]).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Builds the same "field:width" form from the first two entries of each SysSetting row, so the
	 * stored table can be checked against columns().
	 */
	private String saved() throws Exception {
		String[][] rows = Phone.records("SysSetting", 2);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			sb.append(rows[i][0]).append(':').append(rows[i][1]).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Presses one key at a time until selectedIndex reaches row, so each press must move the
	 * selection by exactly one or the loop never ends; going from row 4 to row 1 takes three UP
	 * presses.
	 */
	private void select(int row) throws Exception {
		while (list.selectedIndex > row) {
			Phone.key(list, Canvas.UP);
		}
		while (list.selectedIndex < row) {
			Phone.key(list, Canvas.DOWN);
		}
	}

	@Test
	public void columnsAreEditedSavedAndReadBackOnTheNextLaunch() throws Exception {
		openSettings();
		assertEquals("0:44 2:44 3:44 5:44", columns());

		// 添加 a column that is shown already
		Phone.press(list, togo.addCommand);
		Form form = Phone.waitFor(Form.class);
		// Field 2 is already in the table, so confirm is refused with an alert and the form stays
		// up for the next choice.
		togo.fieldChoice.setSelectedIndex(2, true);
		Phone.press(form, togo.confirmCommand);
		assertEquals("已存在该字段,不能重复添加!", Phone.alertText());
		// 添加 里程, 50 wide
		togo.fieldChoice.setSelectedIndex(4, true);
		togo.widthField.setString("50");
		Phone.press(form, togo.confirmCommand);
		Phone.waitFor(list);
		// A valid add appends the new pair at the end rather than sorting by field number.
		assertEquals("0:44 2:44 3:44 5:44 4:50", columns());

		// 修改 it into 硬卧, 70 wide
		select(4);
		Phone.press(list, togo.editCommand);
		form = Phone.waitFor(Form.class);
		// The edit form opens on the selected row's own field and width, here field 4 at "50".
		assertEquals(4, togo.fieldChoice.getSelectedIndex());
		assertEquals("50", togo.widthField.getString());
		togo.fieldChoice.setSelectedIndex(9, true);
		togo.widthField.setString("70");
		Phone.press(form, togo.updateCommand);
		Phone.waitFor(list);
		assertEquals("0:44 2:44 3:44 5:44 9:70", columns());

		// 上移 and 下移 move the selected column and the cursor with it
		assertEquals(list.rowsPerPage - 1, list.cursorRow);
		Phone.press(list, togo.moveUpCommand);
		assertEquals("0:44 2:44 3:44 9:70 5:44", columns());
		assertEquals(3, list.selectedIndex);
		Phone.press(list, togo.moveDownCommand);
		assertEquals("0:44 2:44 3:44 5:44 9:70", columns());
		assertEquals(4, list.selectedIndex);
		// Moving keeps the rule selectedIndex == startRow + cursorRow, which later steps check
		// again.
		assertEquals(list.selectedIndex, list.startRow + list.cursorRow);
		// on the top line of the screen 上移 scrolls the list
		select(list.startRow);
		int top = list.startRow;
		Phone.press(list, togo.moveUpCommand);
		assertEquals(top - 1, list.selectedIndex);
		assertEquals(top - 1, list.startRow);
		assertEquals(0, list.cursorRow);
		// Moving back down restores the order seen before the scroll.
		Phone.press(list, togo.moveDownCommand);
		assertEquals("0:44 2:44 3:44 5:44 9:70", columns());
		assertEquals(list.selectedIndex, list.startRow + list.cursorRow);

		// 删除 asks first; the last column stays
		select(1);
		// Row 1 holds field 2, which the confirmation names; cancelling leaves the table unchanged
		// and the selection still on row 1.
		Phone.press(list, togo.deleteCommand);
		Alert confirm = Phone.waitFor(Alert.class);
		assertEquals("确实要禁止显示：[发时]字段吗?", confirm.getString());
		Phone.press(confirm, togo.cancelCommand);
		Phone.waitFor(list);
		assertEquals("0:44 2:44 3:44 5:44 9:70", columns());
		// The selection is still on row 1 after the cancel, so this delete removes field 2.
		Phone.press(list, togo.deleteCommand);
		Phone.press(Phone.waitFor(Alert.class), togo.confirmCommand);
		Phone.waitFor(list);
		assertEquals("0:44 3:44 5:44 9:70", columns());
		// the bottom one goes: the selection moves onto the new bottom row, where 修改 opens
		select(3);
		Phone.press(list, togo.deleteCommand);
		Phone.press(Phone.waitFor(Alert.class), togo.confirmCommand);
		Phone.waitFor(list);
		// Deleting the bottom of four rows leaves three, and selectedIndex falls from 3 to 2
		// instead of pointing past the end.
		assertEquals("0:44 3:44 5:44", columns());
		assertEquals(2, list.selectedIndex);
		assertEquals(list.selectedIndex, list.startRow + list.cursorRow);
		Phone.press(list, togo.editCommand);
		form = Phone.waitFor(Form.class);
		assertEquals(5, togo.fieldChoice.getSelectedIndex());
		Phone.press(form, togo.backCommand);
		Phone.waitFor(list);
		// the first column goes too, down to the last one
		select(0);
		// Two deletes at row 0 remove fields 0 and 3, leaving 5:44.
		for (int i = 0; i < 2; i++) {
			Phone.press(list, togo.deleteCommand);
			Phone.press(Phone.waitFor(Alert.class), togo.confirmCommand);
			Phone.waitFor(list);
		}
		Phone.press(list, togo.deleteCommand);
		Phone.press(Phone.waitFor(Alert.class), togo.confirmCommand);
		assertEquals("不能删除,至少要保留一项！", Phone.alertText());
		// The store holds the same single column as memory, so each delete is written through.
		assertEquals("5:44", saved());

		// the next launch reads them back
		ImageUtils.columnSettings = null;
		togo.startApp();
		// The launch notice has to be skipped before the main menu appears.
		Phone.press(Phone.waitFor(Form.class), togo.skipCommand);
		Phone.waitFor(togo.mainMenu);
		assertEquals("5:44", columns());
	}

	@Test
	public void fontIsSavedAndListsDrawWithIt() throws Exception {
		openSettings();
		Phone.press(list, togo.fontCommand);
		Form form = Phone.waitFor(Form.class);
		assertEquals("字体设置", form.getTitle());
		// 大号 MONOSPACE
		togo.fontSizeChoice.setSelectedIndex(0, true);
		togo.fontNameChoice.setSelectedIndex(0, true);
		Phone.press(form, togo.confirmCommand);
		Phone.waitFor(list);
		// One record stores the face and the size as decimal strings.
		String[][] font = Phone.records("ifont", 2);
		assertEquals(1, font.length);
		assertEquals(String.valueOf(Font.FACE_MONOSPACE), font[0][0]);
		assertEquals(String.valueOf(Font.SIZE_LARGE), font[0][1]);

		// Drawing happens asynchronously, so the loop polls list.font for up to 5000 ms before the
		// assertions.
		list.repaint();
		long end = System.currentTimeMillis() + 5000;
		while (list.font.getSize() != Font.SIZE_LARGE && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(Font.SIZE_LARGE, list.font.getSize());
		assertEquals(Font.FACE_MONOSPACE, list.font.getFace());

		// the form opens on the saved font
		Phone.press(list, togo.fontCommand);
		Phone.waitFor(Form.class);
		// The form preselects the stored face and size.
		assertEquals(0, togo.fontSizeChoice.getSelectedIndex());
		assertEquals(0, togo.fontNameChoice.getSelectedIndex());
	}
}
