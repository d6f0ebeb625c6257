/*
 * Drives the station lookup on the query forms. A test types initials ending in a dot into a
 * field, reports the change as the form would, and waits for the list of matching stations. It
 * then picks a station with OK or SELECT, or leaves with back, and checks what the field holds
 * afterwards. Unknown initials must bring an alert instead of a list.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class LookupTest {
	private Togo togo;

	/**
	 * Stores the running MIDlet in togo so that lookup can reach its listener.
	 */
	private Form open(int cell) throws Exception {
		togo = Phone.open(cell);
		return Phone.waitFor(Form.class);
	}

	private List lookup(javax.microedition.lcdui.TextField field, String typed) throws Exception {
		field.setString(typed);
		// MIDP does not notify the item state listener for changes made by the application, so the
		// test calls the listener itself.
		togo.itemStateChanged(field);
		return Phone.waitFor(List.class);
	}

	private static String items(List list) {
		// Joins the list's items with commas and no spaces, for example "涿州,郑州".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "" : ",").append(list.getString(i));
		}
		return sb.toString();
	}

	@Test
	public void initialsAndADotListTheStationsToPickFrom() throws Exception {
		// Menu cell 0 opens the station-to-station form.
		Form form = open(0);
		List list = lookup(togo.departureField, "sjz.");
		assertEquals("石家庄", items(list));
		Phone.press(list, togo.okCommand);
		Phone.waitFor(form);
		assertEquals("石家庄", togo.departureField.getString());

		// the last initials of the index, shared by two stations
		list = lookup(togo.arrivalField, "ZZ.");
		assertEquals("涿州,郑州", items(list));
		// The second item is selected and confirmed with the list's implicit SELECT_COMMAND
		// instead of OK.
		list.setSelectedIndex(1, true);
		Phone.press(list, List.SELECT_COMMAND);
		Phone.waitFor(form);
		assertEquals("郑州", togo.arrivalField.getString());

		list = lookup(togo.arrivalField, "BJ.");
		assertEquals("北京", items(list));
		// Back leaves the list and is expected to clear only the field being looked up.
		Phone.press(list, togo.backCommand);
		Phone.waitFor(form);
		assertEquals("", togo.arrivalField.getString());
		assertEquals("石家庄", togo.departureField.getString());

		// two characters and the dot are not enough
		togo.departureField.setString("B.");
		togo.itemStateChanged(togo.departureField);
		// No list is expected. The test waits 300 ms and checks that the form is still current.
		Thread.sleep(300);
		assertSame(form, Phone.current());
	}

	@Test
	public void unknownInitialsGiveAnAlert() throws Exception {
		Form form = open(0);
		// alertAfter repeats the step from the form if a loading screen covers the alert.
		assertEquals("对不起，没有此索引。", Phone.alertAfter(form, new Phone.Step() {
			public void run() throws Exception {
				togo.departureField.setString("XY.");
				togo.itemStateChanged(togo.departureField);
			}
		}));
		// the lookup's thread takes the dot off after it shows the alert
		for (int i = 0; i < 100 && togo.departureField.getString().endsWith("."); i++) {
			Thread.sleep(50);
		}
		assertEquals("XY", togo.departureField.getString());
	}

	@Test
	public void stationQueryLooksUpItsFieldToo() throws Exception {
		// Menu cell 2 opens the station query form, which has a single field.
		Form form = open(2);
		assertEquals("车站查询", form.getTitle());
		List list = lookup(togo.queryField, "BJX.");
		assertEquals("北京西", items(list));
		Phone.press(list, togo.okCommand);
		Phone.waitFor(form);
		assertEquals("北京西", togo.queryField.getString());

		list = lookup(togo.queryField, "BJX.");
		Phone.press(list, togo.backCommand);
		Phone.waitFor(form);
		assertEquals("", togo.queryField.getString());

		assertEquals("对不起，没有此索引。", Phone.alertAfter(form, new Phone.Step() {
			public void run() throws Exception {
				togo.queryField.setString("QQ.");
				togo.itemStateChanged(togo.queryField);
			}
		}));
		// Dismissing the alert is expected to return to the form.
		Phone.press(Phone.current(), Alert.DISMISS_COMMAND);
		Phone.waitFor(form);
	}
}
