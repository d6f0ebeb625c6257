/*
 * Enters a train number on the number form and queries. A number with its letter opens that
 * train's stop list directly; a bare number lists every lettered train sharing it, and either
 * detailCommand or FIRE opens the selected one's stops. Each failed lookup has its own alert text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TrainNumberTest {
	private Togo togo;
	private Form form;

	/**
	 * Waits for the form to be current first, so a query can follow a back press from a stop list.
	 */
	private BusQueryCanvas query(String number) throws Exception {
		Phone.waitFor(form);
		togo.queryField.setString(number);
		Phone.press(form, togo.queryCommand);
		return Phone.waitForNext(BusQueryCanvas.class, null);
	}

	private void open() throws Exception {
		togo = Phone.open(1);
		form = Phone.waitFor(Form.class);
		assertEquals("车次查询", form.getTitle());
	}

	@Test
	public void aLetteredNumberOpensItsStops() throws Exception {
		open();
		// Lowercase letters and a trailing space still find T61.
		BusQueryCanvas stops = query("t61 ");
		assertEquals("T61|北京西-武汉", stops.getTitle());
		assertEquals(2, stops.mode);
		assertEquals(6, stops.rows.length);
		assertEquals("4|邯郸|12:20|12:24|456", Phone.row(stops.rows[3]));
		Phone.press(stops, stops.backCommand);

		stops = query("1461");
		assertEquals("1461|北京-上海", stops.getTitle());
		assertEquals(6, stops.rows.length);
	}

	@Test
	public void aNumberWithoutItsLetterListsEveryTrainOfIt() throws Exception {
		open();
		BusQueryCanvas trains = query("61");
		assertEquals("61相关车次", trains.getTitle());
		// A bare number gives a mode 4 list of the matching trains with their end stations.
		assertEquals(4, trains.mode);
		assertEquals(2, trains.rows.length);
		assertEquals("T61|北京西|武汉", Phone.row(trains.rows[0]));
		assertEquals("K61|北京西|武汉", Phone.row(trains.rows[1]));

		Phone.key(trains, Canvas.DOWN);
		Phone.press(trains, trains.detailCommand);
		BusQueryCanvas stops = Phone.waitForNext(BusQueryCanvas.class, trains);
		assertEquals("K61|北京西-武汉", stops.getTitle());
		Phone.press(stops, stops.backCommand);
		Phone.waitFor(trains);
		Phone.key(trains, Canvas.UP);
		Phone.key(trains, Canvas.FIRE);
		// FIRE on the first row opens the same stop list as detailCommand would.
		assertEquals("T61|北京西-武汉", Phone.waitForNext(BusQueryCanvas.class, trains).getTitle());
	}

	@Test
	public void unknownOrEmptyNumbersGiveAnAlert() throws Exception {
		open();
		togo.queryField.setString("K99");
		// Each failure path has its own alert text, so the message shows which branch rejected the
		// input.
		assertEquals("查无此车2!", Phone.alertAfter(form, togo.queryCommand));
		togo.queryField.setString("99");
		assertEquals("查无此车3!", Phone.alertAfter(form, togo.queryCommand));
		// a direction letter alone
		togo.queryField.setString("A");
		assertEquals("查无此车!", Phone.alertAfter(form, togo.queryCommand));
		togo.queryField.setString("B");
		assertEquals("查无此车1!", Phone.alertAfter(form, togo.queryCommand));
		togo.queryField.setString(" ");
		assertEquals("你还没有输入车次!", Phone.alertAfter(form, togo.queryCommand));
	}
}
