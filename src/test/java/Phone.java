import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs Togo in MicroEmulator without a window, one emulator per JVM, on a phone with a small
 * screen (so that lists take more than a page), and plays the user: waits for screens, selects
 * commands and presses keys on them.
 */
public final class Phone {
	private static Togo togo;
	/** The URLs the MIDlet asked the platform to open, in order. */
	public static final Vector requests = new Vector();

	public static synchronized Togo start() throws Exception {
		if (togo == null) {
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable e) {
					if (text.indexOf("following URL: ") > 0) {
						requests.addElement(text.substring(text.indexOf("following URL: ") + 15));
					}
				}
			});
			Thread emulator = new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--device",
							"org/microemu/device/default/small.xml", "--appclassloader", "system", "Togo" });
				}
			});
			emulator.setDaemon(true);
			emulator.start();
			long end = System.currentTimeMillis() + 30000;
			while (!(MIDletBridge.getCurrentMIDlet() instanceof Togo)) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("Togo did not start");
				}
				Thread.sleep(50);
			}
			togo = (Togo) MIDletBridge.getCurrentMIDlet();
		}
		return togo;
	}

	/** The MIDlet past the logo and, on the first launches, the notice: at the main menu. */
	public static Togo atMenu() throws Exception {
		Togo t = start();
		if (t.mainMenu != null) {
			show(t.mainMenu);
		}
		Displayable d = waitFor(Displayable.class, new Class[] { ThumbnailGrid.class, javax.microedition.lcdui.Form.class });
		if (d == t.warningForm) {
			press(d, t.skipCommand);
		}
		waitFor(ThumbnailGrid.class);
		return t;
	}

	/** Selects the menu cell and 确定. */
	public static Togo open(int cell) throws Exception {
		Togo t = atMenu();
		t.mainMenu.selectedIndex = cell;
		press(t.mainMenu, t.confirmCommand);
		return t;
	}

	public static Displayable current() {
		return togo.display.getCurrent();
	}

	public static <T> T waitFor(Class<T> type) throws Exception {
		return type.cast(waitFor(type, new Class[] { type }));
	}

	/** Waits for a new screen of the type, other than the one shown before. */
	public static <T> T waitForNext(Class<T> type, Displayable before) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!type.isInstance(current()) || current() == before) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no new " + type.getSimpleName() + " shown, but " + current());
			}
			Thread.sleep(50);
		}
		return type.cast(current());
	}

	private static Displayable waitFor(Class<?> what, Class<?>[] types) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			for (int i = 0; i < types.length; i++) {
				if (types[i].isInstance(d)) {
					return d;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + what.getSimpleName() + " shown, but " + current());
	}

	/**
	 * Shows the screen d and waits until the emulator's event thread has done so, and every other
	 * screen asked for before it: a screen still queued would replace an alert shown later.
	 */
	public static void show(Displayable d) throws Exception {
		togo.display.setCurrent(d);
		final CountDownLatch shown = new CountDownLatch(1);
		togo.display.callSerially(new Runnable() {
			public void run() {
				shown.countDown();
			}
		});
		assertTrue("the event thread is stuck", shown.await(20, TimeUnit.SECONDS));
		waitFor(d);
	}

	/** Waits for the screen d, e.g. one that a command brought back. */
	public static void waitFor(Displayable d) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (current() != d) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected " + d + ", but " + current());
			}
			Thread.sleep(50);
		}
	}

	/** Waits for an alert and returns its text. */
	public static String alertText() throws Exception {
		return waitFor(Alert.class).getString();
	}

	/**
	 * Selects the command c on the screen d and returns the text of the alert that it brings.
	 * MicroEmulator queues setCurrent(Displayable) on its event thread but shows
	 * setCurrent(Alert, next) at once, so a query that fails fast can have its own loading screen
	 * shown over its alert. Where that happens the command is selected again from d.
	 */
	public static String alertAfter(final Displayable d, final Command c) throws Exception {
		return alertAfter(d, new Step() {
			public void run() throws Exception {
				press(d, c);
			}
		});
	}

	/** A user's step on a screen. */
	public interface Step {
		void run() throws Exception;
	}

	/** Takes the step from the screen d and returns the text of the alert it brings; see above. */
	public static String alertAfter(Displayable d, Step step) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			show(d);
			step.run();
			long stuck = 0;
			while (System.currentTimeMillis() < end) {
				Displayable now = current();
				if (now instanceof Alert) {
					return ((Alert) now).getString();
				}
				if (now instanceof LoadingCanvas && ((LoadingCanvas) now).timer == null) {
					if (stuck == 0) {
						stuck = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - stuck > 300) {
						break;
					}
				}
				Thread.sleep(10);
			}
		}
		throw new AssertionError("no alert shown, but " + current());
	}

	/** Selects the command c on the screen d, as the emulator does for a soft key. */
	public static void press(final Displayable d, final Command c) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		final CommandListener listener = (CommandListener) m.invoke(d);
		onEventThread(new Step() {
			public void run() {
				listener.commandAction(c, d);
			}
		});
	}

	/**
	 * Takes the step on the emulator's event thread, as the emulator does with keys and soft keys,
	 * so that it comes between paints and not within one, and waits for it.
	 */
	private static void onEventThread(final Step step) throws Exception {
		final Exception[] failed = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		togo.display.callSerially(new Runnable() {
			public void run() {
				try {
					step.run();
				} catch (Exception e) {
					failed[0] = e;
				} finally {
					done.countDown();
				}
			}
		});
		assertTrue("the event thread is stuck", done.await(20, TimeUnit.SECONDS));
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	private static HttpServer server;

	/**
	 * Starts the stand-in server on the folder (none for null, after stopping the last one) and
	 * points the emulator's HTTP at it, as the start script does.
	 */
	public static void serve(File folder) throws Exception {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		if (folder == null) {
			ServerSocket free = new ServerSocket(0);
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
			free.close();
			return;
		}
		server = StandInServer.start(folder, 0);
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** A row of a result list, its columns joined by '|'. */
	public static String row(String[] r) {
		StringBuffer sb = new StringBuffer(r[0]);
		for (int i = 1; i < r.length; i++) {
			sb.append('|').append(r[i]);
		}
		return sb.toString();
	}

	/** Each record of a record store, as StringArrayCodec wrote it with n strings. */
	public static String[][] records(String store, int n) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		String[][] rows = new String[rs.getNumRecords()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = StringArrayCodec.decodeStrings(rs.getRecord(i + 1), n);
		}
		rs.closeRecordStore();
		return rows;
	}

	/** Waits for the next URL that the MIDlet asks the platform to open. */
	public static String request() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (requests.isEmpty()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no platform request");
			}
			Thread.sleep(50);
		}
		return (String) requests.remove(0);
	}

	/** Waits until the emulator's launcher has taken over from the destroyed Togo. */
	public static void waitForExit() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == togo) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Togo was not destroyed");
			}
			Thread.sleep(50);
		}
	}

	/** The timers running: a loading screen runs one for its animation until it stops. */
	public static int timers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				n++;
			}
		}
		return n;
	}

	/** Waits until no more timers run than n, the count before a step whose loading screen stops. */
	public static void timersBackTo(int n) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (timers() > n) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(timers() + " timers run, " + n + " before");
			}
			Thread.sleep(50);
		}
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, FIRE ...) on the canvas. */
	public static void key(final Canvas canvas, int gameAction) throws Exception {
		final Method m = Canvas.class.getDeclaredMethod("keyPressed", int.class);
		m.setAccessible(true);
		final Integer code = Integer.valueOf(canvas.getKeyCode(gameAction));
		onEventThread(new Step() {
			public void run() throws Exception {
				m.invoke(canvas, code);
			}
		});
	}
}
