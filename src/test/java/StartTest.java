/*
 * Launches five times; each launch shows the 温馨提示 notice, which is skipped, and adds a showadv
 * record. A sixth launch opens the menu directly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest {
	@Test
	public void noticeOnTheFirstFiveLaunchesThenMenuAtOnce() throws Exception {
		Togo togo = Phone.start();
		Phone.waitFor(LogoCanvas.class);
		for (int launch = 1; launch <= 5; launch++) {
			if (launch > 1) {
				togo.startApp();
			}
			Form notice = Phone.waitFor(Form.class);
			assertEquals("温馨提示", notice.getTitle());
			Phone.press(notice, togo.skipCommand);
			Phone.waitFor(togo.mainMenu);
		}
		assertEquals(5, Phone.records("showadv", 3).length);

		Form fifthNotice = togo.warningForm;
		togo.startApp();
		Phone.waitFor(togo.mainMenu);
		// warningForm remains the same object, showing no new notice form was built.
		assertSame(fifthNotice, togo.warningForm);
	}
}
