/*
 * On a start that shows the notice form, OK must ask the platform to open the download page and
 * then destroy the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class NoticeOkTest {
	@Test
	public void okAsksForTheDownloadPageAndExits() throws Exception {
		Togo togo = Phone.start();
		Form notice = Phone.waitFor(Form.class);
		Phone.press(notice, togo.okCommand);
		assertEquals("http://updates.example/ucweb/javauc.htm", Phone.request());
		Phone.waitForExit();
	}
}
