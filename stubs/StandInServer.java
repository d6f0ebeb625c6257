// Stand-in for the MIDlet's update and recommendation servers (updates.example, www.apphost.example),
// which can't be reached here. It serves the files of a folder by the request's path, as text/plain,
// and 404 for a file it lacks. The emulator's JVM reaches it through -Dhttp.proxyHost=127.0.0.1 and
// -Dhttp.proxyPort=<port>, so the MIDlet keeps its fixed addresses.
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				exchange.sendResponseHeaders(200, file.length());
				InputStream in = new FileInputStream(file);
				OutputStream out = exchange.getResponseBody();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** StandInServer FOLDER PORT */
	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("stand-in server: " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
