/*
 * Picks menu item 4 to check for an update against a local HTTP server and returns the alert text.
 * An equal or older version needs no update; no server, or a reply with a trailing newline, gives
 * a connection error; a newer one offers a download that, when accepted, requests the jar and
 * exits.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Alert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Togo togo;

	/**
	 * Selects menu item 4 and presses confirm, then returns the text of the alert that follows.
	 */
	private String check() throws Exception {
		return Phone.alertAfter(togo.mainMenu, new Phone.Step() {
			public void run() throws Exception {
				togo.mainMenu.selectedIndex = 4;
				Phone.press(togo.mainMenu, togo.confirmCommand);
			}
		});
	}

	/**
	 * Writes the version string to java/verinfo.txt under the temporary folder and serves that
	 * folder.
	 */
	private void serve(String version) throws Exception {
		File file = new File(folder.getRoot(), "java/verinfo.txt");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(version.getBytes("US-ASCII"));
		out.close();
		Phone.serve(folder.getRoot());
	}

	@Test
	public void newerVersionOffersTheDownloadOthersNeedNone() throws Exception {
		togo = Phone.atMenu();
		Phone.serve(null);
		assertEquals("由于网络原因导致连接失败.", check());

		// The reply equals the current version; the next one is older, and both need no update.
		serve("V5.020101103");
		assertEquals("不 需 要 升 级!", check());
		serve("V4.920120101");
		assertEquals("不 需 要 升 级!", check());
		// a reply that is no version number, as an editor saves it
		serve("V5.020101103\n");
		assertEquals("由于网络原因导致连接失败,请稍后再试.", check());
		// This error alert has to be dismissed before the next check can reach the menu.
		Phone.press(Phone.current(), Alert.DISMISS_COMMAND);
		Phone.waitFor(togo.mainMenu);

		// the shipped stand-in has a newer one
		Phone.serve(new File("stubs/www"));
		assertEquals("可以升级,下载？\r\n最新:V5.120110301\r\n当前:V5.020101103", check());
		Alert offer = (Alert) Phone.current();
		Phone.press(offer, togo.cancelCommand);
		Phone.waitFor(togo.mainMenu);
		// Cancelling and checking again brings the offer back; accepting requests the jar and the
		// app exits.
		check();
		Phone.press(Phone.current(), togo.okCommand);
		assertEquals("http://updates.example/java/Update/Togo512110301.jar", Phone.request());
		Phone.waitForExit();
	}
}
