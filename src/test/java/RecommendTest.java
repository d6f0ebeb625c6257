import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecommendTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Togo togo;

	/** With no server: the loader asks it, gets nothing, and the menu comes back. */
	private void openWithoutServer() throws Exception {
		// The test sets a non-null marker and then waits until the loader sets the field to null.
		Togo.serverResponse = "";
		// Timers are counted before the step, so that the loading screen's animation timer can be
		// seen ending.
		int timers = Phone.timers();
		open();
		long end = System.currentTimeMillis() + 20000;
		while (Togo.serverResponse != null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNull(Togo.serverResponse);
		Phone.waitFor(togo.mainMenu);
		// and its loading screen stops
		Phone.timersBackTo(timers);
	}

	private void open() throws Exception {
		Phone.waitFor(togo.mainMenu);
		togo.mainMenu.selectedIndex = 5;
		Phone.press(togo.mainMenu, togo.confirmCommand);
	}

	@Test
	public void recommendationsComeFromTheServerAndAreKeptTwoDays() throws Exception {
		togo = Phone.atMenu();
		// serve(null) points the HTTP proxy at a port that was just freed, so connections fail.
		Phone.serve(null);
		openWithoutServer();

		// a reply without its version: the menu comes back too
		File reply = new File(folder.getRoot(), "smskb/software.txt");
		reply.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(reply);
		// The reply is the UTF-8 byte order mark, then a softinfo entry with a name and a link but
		// no version.
		out.write("\uFEFF<softinfo><e><cn>手机地图</cn><herf>http://www.apphost.example/soft/map.jar</herf></e></softinfo>".getBytes("UTF-8"));
		out.close();
		Phone.serve(folder.getRoot());
		Togo.serverResponse = null;
		int timers = Phone.timers();
		open();
		// This waits up to 1000 × 20 ms, which is 20 seconds, for the loader to store a response.
		for (int i = 0; i < 1000 && Togo.serverResponse == null; i++) {
			Thread.sleep(20);
		}
		Phone.timersBackTo(timers);
		Phone.waitFor(togo.mainMenu);

		// The path is relative to the working directory.
		Phone.serve(new File("stubs/www"));
		open();
		List list = Phone.waitFor(List.class);
		assertEquals("精彩推荐", list.getTitle());
		assertEquals(2, list.size());
		assertEquals("手机地图", list.getString(0));
		assertEquals("公交查询", list.getString(1));
		// Each record holds two strings. Record 1 holds the month and day of the fetch and "3",
		// and record 3 holds the second program's download URL.
		String[][] kept = Phone.records("goodsoftware", 2);
		String[] today = ImageUtils.currentDate();
		assertEquals(today[1] + today[2], kept[0][0]);
		assertEquals("3", kept[0][1]);
		assertEquals("http://www.apphost.example/soft/bus.jar", kept[2][1]);
		Phone.press(list, togo.backCommand);

		// shown from the record store without the server
		Phone.serve(null);
		open();
		list = Phone.waitForNext(List.class, list);
		assertEquals(2, list.size());
		Phone.press(list, togo.backCommand);

		// kept longer than two days: asked for again
		RecordStore rs = RecordStore.openRecordStore("goodsoftware", false);
		// The stored date is moved away from today: "0101", or "1225" in January, so it is never
		// today's date or one near it.
		byte[] old = StringArrayCodec.encodeStrings(new String[] { today[1].equals("01") ? "1225" : "0101", "3" });
		rs.setRecord(1, old, 0, old.length);
		rs.closeRecordStore();
		// The old date forces a new request, which fails without a server, and the menu comes
		// back.
		openWithoutServer();

		Phone.serve(new File("stubs/www"));
		open();
		list = Phone.waitForNext(List.class, list);
		// The second program is chosen; OK must ask the platform to open its URL and then end the
		// MIDlet.
		list.setSelectedIndex(1, true);
		Phone.press(list, togo.okCommand);
		assertEquals("http://www.apphost.example/soft/bus.jar", Phone.request());
		Phone.waitForExit();
	}
}
