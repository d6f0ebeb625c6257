import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StationQueryTest {
	@Test
	public void listsTheTrainsThatStopAtAStationAndTheirStops() throws Exception {
		Togo togo = Phone.atMenu();
		togo.mainMenu.selectedIndex = 2;
		Phone.press(togo.mainMenu, togo.confirmCommand);
		Form form = Phone.waitFor(Form.class);
		togo.queryField.setString("石家庄");
		Phone.press(form, togo.queryCommand);
		BusQueryCanvas trains = Phone.waitForNext(BusQueryCanvas.class, null);
		assertEquals("石家庄 共(3)", trains.getTitle());
		assertEquals(3, trains.mode);
		assertEquals("T61|10:52|10:58|空调特快", StationToStationTest.row(trains.rows[0]));
		assertEquals("K61|18:30|18:38|空调快速", StationToStationTest.row(trains.rows[1]));
		assertEquals("4401|17:50|17:50|普客", StationToStationTest.row(trains.rows[2]));

		Phone.key(trains, Canvas.DOWN);
		Phone.key(trains, Canvas.DOWN);
		Phone.press(trains, trains.stopInfoCommand);
		BusQueryCanvas stops = Phone.waitForNext(BusQueryCanvas.class, trains);
		assertEquals("4401|北京-石家庄", stops.getTitle());
		assertEquals("2 涿州 14:22 14:26 62", StationToStationTest.row(stops.rows[1]).replace('|', ' '));
		Phone.press(stops, stops.backCommand);
		Phone.waitFor(trains);
		Phone.press(trains, trains.backCommand);
		Phone.waitFor(togo.mainMenu);
	}

	@Test
	public void aCityNameCoversItsStations() throws Exception {
		Togo togo = Phone.atMenu();
		togo.mainMenu.selectedIndex = 2;
		Phone.press(togo.mainMenu, togo.confirmCommand);
		Form form = Phone.waitFor(Form.class);
		togo.queryField.setString("北京");
		Phone.press(form, togo.queryCommand);
		BusQueryCanvas trains = Phone.waitForNext(BusQueryCanvas.class, null);
		assertEquals("北京 共(7)", trains.getTitle());
		assertEquals("K61", trains.rows[6][0]);

		togo.display.setCurrent(form);
		togo.queryField.setString("长沙");
		assertEquals("对不起,没有您查询的车站名。", Phone.alertAfter(form, togo.queryCommand));
	}
}
