/*
 * Checks that the data readers cope with tables split over two files and with files read a part at
 * a time. table writes each table under a temporary folder, and load defines the named reader
 * class anew in a child loader. That loader's resource lookups search the folder before the test's
 * class path, and no bulk read from it returns more than 512 bytes. reader builds an instance
 * through a public constructor, and call invokes a private (int, int) method on it by reflection.
 * Each test writes its tables first and only then loads the reader, so the reader sees them.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tables the sample data lacks: larger ones, whose ranges cross from one file into the next, and
 * trains named with their direction. The readers run on files made here, which their class finds
 * before the shipped ones, and which it is given a part at a time, as a phone's stream may.
 */
public class FileBoundaryTest {
	/**
	 * The rule gives each test a fresh, empty root, so tables written by one test are gone before
	 * the next test runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes /data/NAME: the byte order mark, then the records. */
	private void table(String name, String records) throws Exception {
		// The files go under data/ so that a resource path such as /data/cctk0.txt resolves
		// against the folder root, which is the URL the loader below searches.
		File data = new File(folder.getRoot(), "data");
		data.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(data, name));
		out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		// US-ASCII gives one byte per character, so a record's character offset plus the three
		// mark bytes is its byte offset in the file.
		out.write(records.getBytes("US-ASCII"));
		out.close();
	}

	/** cctk record r: train r, km r, arrival and departure 0800, station r % 10. */
	private static String cctk(int from, int to) {
		// Each record is 20 characters: 4 for the train, 4 for the km, 8 for the two times and 4
		// for the station. For example, r = 513 gives "0513" "0513" "08000800" "0003".
		StringBuffer sb = new StringBuffer();
		for (int r = from; r < to; r++) {
			// r % 10000 keeps the train and km fields to four digits, and r % 10 gives only
			// stations 0 to 9.
			sb.append(pad(r % 10000, 4)).append(pad(r % 10000, 4)).append("08000800").append(pad(r % 10, 4));
		}
		return sb.toString();
	}

	/**
	 * Left-pads n with zeros up to width, so pad(3, 4) is "0003". A number with more digits than
	 * width comes back whole, not cut.
	 */
	private static String pad(int n, int width) {
		String s = String.valueOf(n);
		while (s.length() < width) {
			s = "0" + s;
		}
		return s;
	}

	/** The reader class, loaded so that its resources come from the folder first. */
	private Class<?> load(final String className) throws Exception {
		// The test's own loader serves both as the delegation parent and as the source of the
		// reader's class bytes.
		final ClassLoader parent = getClass().getClassLoader();
		ClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() }, parent) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only the named class is defined by this loader. Every class it refers to, Togo
				// included unless Togo is the one named, resolves through the parent, so the test
				// and the reader share those classes and their statics.
				if (!name.equals(className)) {
					return super.loadClass(name, resolve);
				}
				// This is the same per-name lock that the default loadClass takes, so two threads
				// cannot both define the class; a second defineClass for one name would fail with
				// LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						try {
							// The path name + ".class" has no package folders, so this works only
							// for classes in the default package, as the readers here are.
							InputStream in = parent.getResourceAsStream(name + ".class");
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							for (int b; (b = in.read()) != -1;) {
								bytes.write(b);
							}
							// Because this loader defines the class, that class's
							// getResourceAsStream calls come to the overrides below instead of to
							// the parent.
							c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
						} catch (java.io.IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}

			public URL getResource(String name) {
				// findResource searches only the folder URL, so a table written by the test wins
				// over a shipped file of the same name; any other name falls back to the usual
				// parent-first lookup.
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}

			public InputStream getResourceAsStream(String name) {
				// URLClassLoader looks the name up through getResource above, so the folder comes
				// first here as well.
				InputStream in = super.getResourceAsStream(name);
				return in == null ? null : new FilterInputStream(in) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Each bulk read is capped at 512 bytes, so a reader that asks for a whole
						// range in one read gets only part of it and must read again. Single-byte
						// read() is not wrapped and passes straight through.
						return super.read(b, off, Math.min(len, 512));
					}
				};
			}
		};
		return loader.loadClass(className);
	}

	private Object reader(String className, Class<?>[] types, Object[] args) throws Exception {
		return load(className).getConstructor(types).newInstance(args);
	}

	private static Object call(Object target, String method, int a, int b) throws Exception {
		// getDeclaredMethod finds private methods, but only those declared on the reader's own
		// class, not inherited ones. The int arguments are boxed for invoke.
		Method m = target.getClass().getDeclaredMethod(method, int.class, int.class);
		m.setAccessible(true);
		return m.invoke(target, a, b);
	}

	@Test
	public void aStationsTrainsAcrossTwoTrainStopFilesAreAllRead() throws Exception {
		// Records 0 to 499 fill the first file and records 500 to 529 fill the second, so the
		// range 490..513 crosses the boundary after record 499.
		table("cctk0.txt", cctk(0, 500));
		table("cctk1.txt", cctk(500, 530));
		Object query = reader("TrainQuery", new Class[] { String.class, javax.microedition.lcdui.Display.class,
				javax.microedition.lcdui.Displayable.class }, new Object[] { "", null, null });
		Vector[] trains = (Vector[]) call(query, "readTrainRange", 490, 513);
		// The range is inclusive at both ends: 513 - 490 + 1 = 24 trains.
		assertEquals(24, trains[0].size());
		assertEquals("0490", trains[0].firstElement());
		assertEquals("0513", trains[0].lastElement());
		// The second vector expects each record without its km field, so record 513 gives train
		// 0513, times 08000800 and station 513 % 10 = 3.
		assertEquals("0513080008000003", trains[1].lastElement());
	}

	@Test
	public void stopsAcrossTwoStopFilesAreNumberedOn() throws Exception {
		table("cctk0.txt", cctk(0, 500));
		StringBuffer stops = new StringBuffer();
		// 1012 stops of five digits make 5060 characters. The first file gets 5000 of them, which
		// is stops 0 to 999, and the second file gets stops 1000 to 1011.
		for (int i = 0; i < 1012; i++) {
			stops.append(pad(i % 500, 5));
		}
		table("cctksy0.txt", stops.substring(0, 5000));
		table("cctksy1.txt", stops.substring(5000));
		// Togo is the parent's class here, the same one TrainQuery2 resolves, so the names set
		// here are the ones it reads. Station s is named 站s.
		Togo.entries = new Vector();
		for (int i = 0; i < 10; i++) {
			Togo.entries.addElement("站" + i);
		}
		Object query = reader("TrainQuery2", new Class[] { String.class, javax.microedition.lcdui.Displayable.class,
				javax.microedition.lcdui.Display.class, int.class }, new Object[] { "T61", null, null, 3 });
		// Stops 990 to 1002 are 13 stops, with 990..999 in the first file and 1000..1002 in the
		// second. Stop 990 holds 490, which is record 490 of cctk0 at station 0, so its name is
		// 站0.
		call(query, "loadSchedule", 990, 1002);
		Vector schedule = (Vector) query.getClass().getField("schedule").get(query);
		assertEquals(13, schedule.size());
		for (int i = 0; i < 13; i++) {
			Vector stop = (Vector) schedule.elementAt(i);
			// The stop numbers are expected to run from 1 to 13 with no restart at the file
			// boundary.
			assertEquals(String.valueOf(i + 1), stop.elementAt(0));
			assertEquals("站" + ((990 + i) % 500 % 10), stop.elementAt(1));
		}
	}

	@Test
	public void stationNamesAreReadToTheEndOfTheirFile() throws Exception {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < 300; i++) {
			// There are 300 lines, "S0" to "S299", each ended by CR LF, so the file is well over
			// one 512-byte read.
			names.append("S").append(i).append("\r\n");
		}
		table("zmhzsy1.txt", names.toString());
		// Togo as the phone has it before it starts: no screen is needed to read the names
		Class<?> unsafe = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafe.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		// Togo is loaded through load so that loadEntries finds the folder's file.
		Class<?> togo = load("Togo");
		Object midlet = unsafe.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), togo);
		togo.getMethod("loadEntries", String.class).invoke(midlet, "/data/zmhzsy1.txt");
		// entries is read from the class that load defined, whose statics are separate from those
		// of the Togo class the other tests use.
		Vector entries = (Vector) togo.getField("entries").get(null);
		assertEquals(300, entries.size());
		assertEquals("S299", entries.lastElement());
	}

	@Test
	public void aTrainNamedWithItsDirectionKeepsTheTrainsOfLaterLetters() throws Exception {
		// numbers behind digit 6 are ccdzzm records 0 and 1
		StringBuffer index = new StringBuffer();
		for (int d = 0; d < 6; d++) {
			// Six 16-character groups of zeros for digits 0 to 5 put the group for digit 6 at the
			// seventh place.
			index.append("0000000000000000");
		}
		table("ccsy.txt", index.append("0000000000000001").toString());
		// Two 9-character records: a name padded to five characters, then four digits.
		table("ccdzzm.txt", "D61  0000T61  0001");
		table("cc0.txt", "D61A               D0100000000011T61                20100000000010");
		table("cctksy0.txt", "0000000001");
		table("cctk0.txt", cctk(0, 2));
		// The full MIDlet starts on the emulator, and the test polls until it reports its data
		// loaded.
		Togo togo = Phone.start();
		while (!togo.dataLoaded) {
			Thread.sleep(20);
		}
		// The names are set only after loading, so anything the start-up load put in entries is
		// replaced by stations 0 and 1.
		Togo.entries = new Vector();
		Togo.entries.addElement("站0");
		Togo.entries.addElement("站1");
		Object query = reader("TrainQuery2", new Class[] { String.class, javax.microedition.lcdui.Displayable.class,
				javax.microedition.lcdui.Display.class, int.class }, new Object[] { "61A", null, togo.display, 2 });
		((Runnable) query).run();
		Vector results = (Vector) query.getClass().getField("results").get(query);
		// D61A matches the letter and T61 is also expected, both with the stations of their two
		// stop records.
		assertEquals("[[D61A, 站0, 站1], [T61, 站0, 站1]]", results.toString());
	}
}
