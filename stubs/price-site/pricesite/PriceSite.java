// Stand-in for the fuel price site (http://oil.usd-cny.com/), which can't be reached here: an HTTP
// server on 127.0.0.1 that serves each requested page from a folder of .htm files, bytes as they are
// (GBK), and answers 404 for a page the folder lacks. A run reaches it through the JVM's proxy
// settings http.proxyHost and http.proxyPort, so the app's URL stays as it is.
package pricesite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PriceSite {
	private final HttpServer server;

	public PriceSite(Path pages) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path page = pages.resolve(exchange.getRequestURI().getPath().substring(1));
			boolean found = Files.isRegularFile(page);
			byte[] body = found ? Files.readAllBytes(page) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
