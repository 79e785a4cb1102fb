/*
 * Stand-in for the app's server, which can't be had here. Run: java stubs/ServerStandIn.java [port]
 * (default 8080, the port AppConfig.baseUrl names). It serves the icon files in stubs/icons/.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServerStandIn {

	static final Path ICONS = Paths.get("stubs", "icons");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("server stand-in on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/icons/", new Icons());
		server.start();
		return server;
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static class Icons implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			Path file = ICONS.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(file)) {
				reply(exchange, 200, Files.readAllBytes(file));
			} else {
				reply(exchange, 404, "no such icon".getBytes());
			}
		}
	}

}
