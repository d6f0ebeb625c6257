import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tables larger than the sample data, whose ranges cross from one file into the next: the readers
 * run on files made here, which their class finds before the shipped ones.
 */
public class FileBoundaryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes /data/NAME: the byte order mark, then the records. */
	private void table(String name, String records) throws Exception {
		File data = new File(folder.getRoot(), "data");
		data.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(data, name));
		out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		out.write(records.getBytes("US-ASCII"));
		out.close();
	}

	/** cctk record r: train r, km r, arrival and departure 0800, station r % 10. */
	private static String cctk(int from, int to) {
		StringBuffer sb = new StringBuffer();
		for (int r = from; r < to; r++) {
			sb.append(pad(r % 10000, 4)).append(pad(r % 10000, 4)).append("08000800").append(pad(r % 10, 4));
		}
		return sb.toString();
	}

	private static String pad(int n, int width) {
		String s = String.valueOf(n);
		while (s.length() < width) {
			s = "0" + s;
		}
		return s;
	}

	/** An instance of the reader class, loaded so that its resources come from the folder first. */
	private Object reader(final String className, Class<?>[] types, Object[] args) throws Exception {
		final ClassLoader parent = getClass().getClassLoader();
		ClassLoader loader = new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() }, parent) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(className)) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						try {
							InputStream in = parent.getResourceAsStream(name + ".class");
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							for (int b; (b = in.read()) != -1;) {
								bytes.write(b);
							}
							c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
						} catch (java.io.IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}

			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		};
		Constructor<?> c = loader.loadClass(className).getConstructor(types);
		return c.newInstance(args);
	}

	private static Object call(Object target, String method, int a, int b) throws Exception {
		Method m = target.getClass().getDeclaredMethod(method, int.class, int.class);
		m.setAccessible(true);
		return m.invoke(target, a, b);
	}

	@Test
	public void aStationsTrainsAcrossTwoTrainStopFilesAreAllRead() throws Exception {
		table("cctk0.txt", cctk(0, 500));
		table("cctk1.txt", cctk(500, 530));
		Object query = reader("TrainQuery", new Class[] { String.class, javax.microedition.lcdui.Display.class,
				javax.microedition.lcdui.Displayable.class }, new Object[] { "", null, null });
		Vector[] trains = (Vector[]) call(query, "readTrainRange", 490, 513);
		assertEquals(24, trains[0].size());
		assertEquals("0490", trains[0].firstElement());
		assertEquals("0513", trains[0].lastElement());
		assertEquals("0513080008000003", trains[1].lastElement());
	}

	@Test
	public void stopsAcrossTwoStopFilesAreNumberedOn() throws Exception {
		table("cctk0.txt", cctk(0, 500));
		StringBuffer stops = new StringBuffer();
		for (int i = 0; i < 1012; i++) {
			stops.append(pad(i % 500, 5));
		}
		table("cctksy0.txt", stops.substring(0, 5000));
		table("cctksy1.txt", stops.substring(5000));
		Togo.entries = new Vector();
		for (int i = 0; i < 10; i++) {
			Togo.entries.addElement("站" + i);
		}
		Object query = reader("TrainQuery2", new Class[] { String.class, javax.microedition.lcdui.Displayable.class,
				javax.microedition.lcdui.Display.class, int.class }, new Object[] { "T61", null, null, 3 });
		call(query, "loadSchedule", 990, 1002);
		Vector schedule = (Vector) query.getClass().getField("schedule").get(query);
		assertEquals(13, schedule.size());
		for (int i = 0; i < 13; i++) {
			Vector stop = (Vector) schedule.elementAt(i);
			assertEquals(String.valueOf(i + 1), stop.elementAt(0));
			assertEquals("站" + ((990 + i) % 500 % 10), stop.elementAt(1));
		}
	}
}
