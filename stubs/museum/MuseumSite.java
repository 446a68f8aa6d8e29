/*
 * Stand-in for the museum site that Welcome reads its news from (NEWS_URL).
 * A small HTTP server on this machine that serves the files of a folder
 * (stubs/site by default) by the request's path, and 404 for what isn't there.
 * Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<its port>.
 */
package museum;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class MuseumSite {
	public static HttpServer start (int port, Path root) throws IOException {
		HttpServer server = HttpServer.create (new InetSocketAddress ("127.0.0.1", port), 0);
		server.createContext ("/", exchange -> {
			Path file = root.resolve (exchange.getRequestURI ().getPath ().substring (1));
			if (Files.isRegularFile (file)) {
				byte[] body = Files.readAllBytes (file);
				exchange.sendResponseHeaders (200, body.length);
				exchange.getResponseBody ().write (body);
			} else exchange.sendResponseHeaders (404, -1);
			exchange.close ();
		});
		server.start ();
		return server;
	}

	public static void main (String[] args) throws IOException {
		HttpServer server = start (args.length > 0 ? Integer.parseInt (args[0]) : 8080, Path.of ("stubs/site"));
		System.out.println ("museum site stand-in at http://127.0.0.1:" + server.getAddress ().getPort () + "/");
	}
}
