/*
 * Runs one 北京→石家庄 query and checks the result canvas that shows it. The tests cover paging, the
 * filter form, the train detail and its sending by SMS, and the stop list of a train. Each test
 * starts from query, which goes through the menu and the form and waits until the list has
 * measured its rows. SMS sending is watched through what is printed to System.out, so the test
 * swaps that stream while it sends.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ResultListTest {
	private Togo togo;

	/** 北京→石家庄: 4401 from 北京 at 13:10, T61 from 北京西 at 08:30, K61 from 北京西 at 15:20. */
	private BusQueryCanvas query() throws Exception {
		togo = Phone.open(0);
		Form form = Phone.waitFor(Form.class);
		togo.departureField.setString("北京");
		togo.arrivalField.setString("石家庄");
		Phone.press(form, togo.forwardQueryCommand);
		BusQueryCanvas list = Phone.waitFor(BusQueryCanvas.class);
		assertEquals("北京→石家庄(3)", list.getTitle());
		while (list.rowsPerPage == 0) {
			Thread.sleep(20);
		}
		return list;
	}

	private static String trains(BusQueryCanvas list) {
		StringBuffer sb = new StringBuffer();
		// Joins the first column, the train, of every row with spaces.
		for (int i = 0; i < list.rows.length; i++) {
			sb.append(i == 0 ? "" : " ").append(list.rows[i][0]);
		}
		return sb.toString();
	}

	/**
	 * time and names are indexes of the two choice groups. The filter is confirmed, and the test
	 * waits for the list to come back.
	 */
	private void filter(BusQueryCanvas list, int time, int names) throws Exception {
		Phone.press(list, list.filterCommand);
		Phone.waitFor(list.filterForm);
		list.departTimeGroup.setSelectedIndex(time, true);
		list.queryModeGroup.setSelectedIndex(names, true);
		Phone.press(list.filterForm, list.confirmFilterCommand);
		Phone.waitFor(list);
	}

	@Test
	public void pagesAndFilters() throws Exception {
		BusQueryCanvas list = query();
		assertEquals("4401 T61 K61", trains(list));
		// The small device shows two rows per page, so three trains take two pages.
		assertEquals(2, list.rowsPerPage);
		Phone.key(list, Canvas.DOWN);
		// From row 1, next page moves to row 2 at the top of the page (cursorRow 0). A second next
		// page stays there, because row 2 starts the last page.
		Phone.press(list, list.nextPageCommand);
		assertEquals(2, list.startRow);
		assertEquals(2, list.selectedIndex);
		assertEquals(0, list.cursorRow);
		Phone.press(list, list.nextPageCommand);
		assertEquals(2, list.startRow);
		Phone.press(list, list.prevPageCommand);
		assertEquals(0, list.startRow);
		assertEquals(0, list.selectedIndex);

		// Departure time 1 keeps only T61 at 08:30, and time 2 keeps 4401 at 13:10 and K61 at
		// 15:20. Names 1 keeps only 4401, the one leaving from 北京 itself. Time 1 with names 1
		// leaves no rows and a count of 0.
		filter(list, 1, 0);
		assertEquals("T61", trains(list));
		assertEquals("筛选模式|1", list.getTitle());
		filter(list, 2, 0);
		assertEquals("4401 K61", trains(list));
		filter(list, 0, 1);
		assertEquals("4401", trains(list));
		filter(list, 1, 1);
		assertEquals("筛选模式|0", list.getTitle());
		Phone.key(list, Canvas.DOWN);
		// With no rows, DOWN leaves the selection at 0.
		assertEquals(0, list.selectedIndex);
		Phone.press(list, list.filterCommand);
		Phone.waitFor(list.filterForm);
		// Cancel keeps the choices on the form but brings back the whole list and its title.
		assertEquals(1, list.queryModeGroup.getSelectedIndex());
		Phone.press(list.filterForm, list.cancelFilterCommand);
		Phone.waitFor(list);
		assertEquals("4401 T61 K61", trains(list));
		assertEquals("北京→石家庄(3)", list.getTitle());
	}

	@Test
	public void detailIsSentBySmsToEachElevenDigitNumber() throws Exception {
		BusQueryCanvas list = query();
		// DOWN selects T61, the second row.
		Phone.key(list, Canvas.DOWN);
		Phone.press(list, list.detailCommand);
		TrainDetailCanvas detail = Phone.waitFor(TrainDetailCanvas.class);
		String[] expected = { "车次：T61", "等级：新空特快", "发时：08:30(北京西)", "到时：10:52(石家庄)", "历程：277 Km",
				"硬座：25", "软座：39", "二等/一等:/", "硬卧上/中/下:59/62/64", "软卧上/下:88/92" };
		assertArrayEquals(expected, TrainDetailCanvas.details);
		Phone.press(detail, list.backCommand);
		Phone.waitFor(list);
		// FIRE is expected to open the detail just as the detail command does.
		Phone.key(list, Canvas.FIRE);
		detail = Phone.waitFor(TrainDetailCanvas.class);

		Phone.press(detail, list.sendCommand);
		Phone.waitFor(list.sendForm);
		list.recipientField1.setString("13800138000");
		// This number has ten digits and must get no message.
		list.recipientField2.setString("1380013800");
		list.recipientField3.setString("13900139000");
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The SMS text printed to System.out is captured as UTF-8 and the console is restored in
		// finally. The test waits until "发送至" appears twice, which makes split return three parts.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Phone.press(list.sendForm, list.submitCommand);
			long end = System.currentTimeMillis() + 10000;
			while (printed.toString("UTF-8").split("发送至").length < 3 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
		} finally {
			System.setOut(console);
		}
		String sms = printed.toString("UTF-8");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < expected.length; i++) {
			text.append(expected[i]).append('\n');
		}
		// Each message is expected to carry every detail line ended by a newline, and to go to the
		// number with +86 in front.
		assertTrue(sms, sms.indexOf("[短信] 发送至 +8613800138000:\n" + text) >= 0);
		assertTrue(sms, sms.indexOf("[短信] 发送至 +8613900139000:\n" + text) >= 0);
		assertTrue(sms, sms.indexOf("1380013800:") < 0);
		assertTrue(Phone.alertText().startsWith("已经成功发送至：13"));
		// each sender shows its own alert: let both end, or one may come over the next test's menu
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SmsSender) {
				t.join(10000);
			}
		}
		// one OK brings back the send form, whichever sender finished last
		Phone.press(Phone.waitFor(Alert.class), Alert.DISMISS_COMMAND);
		Phone.waitFor(list.sendForm);
	}

	@Test
	public void stopListOfTheSelectedTrain() throws Exception {
		BusQueryCanvas list = query();
		// Two DOWNs select K61, the third row.
		Phone.key(list, Canvas.DOWN);
		Phone.key(list, Canvas.DOWN);
		Phone.press(list, list.stopInfoCommand);
		BusQueryCanvas stops = Phone.waitForNext(BusQueryCanvas.class, list);
		assertEquals("K61|北京西-武汉", stops.getTitle());
		// Mode 2 shows the stop list, with 10 stops and their distances.
		assertEquals(2, stops.mode);
		assertEquals(10, stops.rows.length);
		assertEquals("1|北京西|15:20|15:20|0", Phone.row(stops.rows[0]));
		assertEquals("5|邢台|19:40|19:43|400", Phone.row(stops.rows[4]));
		assertEquals("10|武汉|05:50|05:50|1225", Phone.row(stops.rows[9]));

		// the last page is full: 下一页 stays on it
		while (stops.rowsPerPage == 0) {
			Thread.sleep(20);
		}
		// With 10 rows and two per page, the start row goes 2, 4, 6 and 8, and the fifth and sixth
		// presses stay at 8.
		for (int i = 0; i < 6; i++) {
			Phone.press(stops, stops.nextPageCommand);
		}
		assertEquals(8, stops.startRow);
		assertEquals(8, stops.selectedIndex);
		Phone.press(stops, stops.backCommand);
		Phone.waitFor(list);
	}
}
