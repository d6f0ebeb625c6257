/*
 * Opens the station form, enters a name and presses query, giving a list of trains stopping there
 * with times. Selecting one opens its stop list. A city name matches several stations; an unknown
 * name raises an alert.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StationQueryTest {
	private Togo togo;
	private Form form;

	private BusQueryCanvas query(String station) throws Exception {
		togo = Phone.open(2);
		form = Phone.waitFor(Form.class);
		togo.queryField.setString(station);
		Phone.press(form, togo.queryCommand);
		return Phone.waitForNext(BusQueryCanvas.class, null);
	}

	@Test
	public void listsTheTrainsThatStopAtAStationAndTheirStops() throws Exception {
		BusQueryCanvas trains = query("石家庄");
		assertEquals("石家庄 共(3)", trains.getTitle());
		// Station lists use mode 3; a single train's stop list uses mode 2.
		assertEquals(3, trains.mode);
		assertEquals("T61|10:52|10:58|空调特快", Phone.row(trains.rows[0]));
		assertEquals("K61|18:30|18:38|空调快速", Phone.row(trains.rows[1]));
		assertEquals("4401|17:50|17:50|普客", Phone.row(trains.rows[2]));

		// Two DOWN presses move the selection to the third row, 4401, so the stop list opens on
		// that train's route.
		Phone.key(trains, Canvas.DOWN);
		Phone.key(trains, Canvas.DOWN);
		Phone.press(trains, trains.stopInfoCommand);
		BusQueryCanvas stops = Phone.waitForNext(BusQueryCanvas.class, trains);
		assertEquals("4401|北京-石家庄", stops.getTitle());
		assertEquals("2|涿州|14:22|14:26|62", Phone.row(stops.rows[1]));
		Phone.press(stops, stops.backCommand);
		Phone.waitFor(trains);
		Phone.press(trains, trains.backCommand);
		Phone.waitFor(togo.mainMenu);
	}

	@Test
	public void aCityNameCoversItsStations() throws Exception {
		BusQueryCanvas trains = query("北京");
		// The city name gathers seven trains, K61 among them, against three for 石家庄.
		assertEquals("北京 共(7)", trains.getTitle());
		assertEquals("K61", trains.rows[6][0]);

		// The form is still current after the first query, so its field can be refilled and
		// queried again.
		togo.queryField.setString("长沙");
		assertEquals("对不起,没有您查询的车站名。", Phone.alertAfter(form, togo.queryCommand));
	}
}
