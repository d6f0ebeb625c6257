/*
 * Opens the station-to-station form, fills the departure and arrival fields and queries, giving a
 * mode 1 list of trains with times, distance and fares. A successful query saves the pair to
 * RstQuery, and a rebuilt form is filled from it. The reverse command swaps the fields before
 * querying. Equal, empty or blank stations give one alert, unknown ones another naming the bad
 * end, and a pair with no trains in that direction a third.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StationToStationTest {
	private Togo togo;

	private Form openForm() throws Exception {
		togo = Phone.open(0);
		Form form = Phone.waitFor(Form.class);
		assertEquals("站站查询", form.getTitle());
		return form;
	}

	@Test
	public void listsTheTrainsFromOneStationToTheOtherWithFares() throws Exception {
		Form form = openForm();
		togo.departureField.setString("北京");
		togo.arrivalField.setString("上海");
		Phone.press(form, togo.forwardQueryCommand);
		BusQueryCanvas list = Phone.waitFor(BusQueryCanvas.class);
		assertEquals("北京→上海(3)", list.getTitle());
		assertEquals(1, list.mode);
		// 车次 等级 发时 到时 里程 硬座 软座 二等 一等 硬卧 软卧 发站-到站
		assertEquals("D31|D1|10:55|19:59|1463|||451|542|//|/|0000-0011", Phone.row(list.rows[0]));
		assertEquals("Z13|11|19:34|07:30|1463|179|283|||306/317/327|478/499|0000-0011", Phone.row(list.rows[1]));
		assertEquals("1461|30|14:51|12:31|1463|88|157|||176/183/190|290/304|0000-0011", Phone.row(list.rows[2]));

		// the query is kept for the next time the form opens
		RecordStore rs = RecordStore.openRecordStore("RstQuery", false);
		// Record 1 holds the pair as "departure,arrival", which Togo.readPairValue returns.
		assertEquals("北京,上海", Togo.readPairValue(rs.getRecord(1)));
		rs.closeRecordStore();
		// as on the next launch: a new form, empty fields
		togo.stationForm.deleteAll();
		togo.stationFormCreated = false;
		togo.departureField.setString("");
		togo.arrivalField.setString("");
		Phone.press(list, list.backCommand);
		Phone.waitFor(form);
		form = openForm();
		assertEquals("北京", togo.departureField.getString());
		assertEquals("上海", togo.arrivalField.getString());
	}

	@Test
	public void reverseSwapsTheStationsFirst() throws Exception {
		Form form = openForm();
		togo.departureField.setString("石家庄");
		// The trailing space is dropped for the query, as the title shows, but the swapped field
		// keeps the raw text "北京 ".
		togo.arrivalField.setString("北京 ");
		Phone.press(form, togo.reverseQueryCommand);
		BusQueryCanvas list = Phone.waitFor(BusQueryCanvas.class);
		assertEquals("北京→石家庄(3)", list.getTitle());
		assertEquals("北京 ", togo.departureField.getString());
		assertEquals("石家庄", togo.arrivalField.getString());
		Phone.press(list, list.backCommand);
		Phone.waitFor(form);
	}

	@Test
	public void sameEmptyOrUnknownStationsGiveAnAlert() throws Exception {
		Form form = openForm();
		// Same names, an empty departure and a blank-only arrival all give the same alert.
		String[][] wrong = { { "北京", "北京" }, { "", "上海" }, { "北京", " " } };
		for (int i = 0; i < wrong.length; i++) {
			togo.departureField.setString(wrong[i][0]);
			togo.arrivalField.setString(wrong[i][1]);
			assertEquals("出发地点与终点不能是同一个地点!并且全不能为空.", Phone.alertAfter(form, togo.forwardQueryCommand));
		}
		// The third entry is the wording the alert uses for the unknown end: departure, arrival or
		// both.
		String[][] unknown = { { "长沙", "上海", "起始站" }, { "北京", "长沙", "终点站" }, { "长沙", "广州", "起始站和终点站" } };
		for (int i = 0; i < unknown.length; i++) {
			togo.departureField.setString(unknown[i][0]);
			togo.arrivalField.setString(unknown[i][1]);
			assertEquals("你输入的" + unknown[i][2] + "有误!", Phone.alertAfter(form, togo.forwardQueryCommand));
		}
		// trains run the other way only
		togo.departureField.setString("上海");
		togo.arrivalField.setString("北京");
		assertEquals("对不起,没有您查询的结果!", Phone.alertAfter(form, togo.forwardQueryCommand));
	}
}
