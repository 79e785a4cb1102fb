/*
 * Stand-in for the app's server, which can't be had here. Run: java stubs/ServerStandIn.java [port]
 * (default 8080, the port AppConfig.baseUrl names). It prints each applist report and answers
 * "ok" when wp and imei are given; resourcelist lists the icon files in stubs/icons/, each named
 * <id>-<name>.png, and icons/<file> serves them.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerStandIn {

	static final Path ICONS = Paths.get("stubs", "icons");
	/** Each applist report received, as printed. */
	public static final List<String> reports = new CopyOnWriteArrayList<String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("server stand-in on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/applist", new AppList());
		server.createContext("/resourcelist", new ResourceList());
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

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return params;
	}

	static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("null");
	}

	static class AppList implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> p = query(exchange);
			String report = "applist wp=" + p.get("wp") + " imei=" + p.get("imei") + " channelId="
					+ p.get("channelId") + " datastatus=" + p.get("datastatus");
			reports.add(report);
			System.out.println(report);
			boolean ok = given(p.get("wp")) && given(p.get("imei"));
			reply(exchange, 200, (ok ? "ok" : "missing wp or imei").getBytes());
		}
	}

	static class ResourceList implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			List<String> files = new ArrayList<String>();
			for (Path file : Files.newDirectoryStream(ICONS, "*-*.png")) {
				files.add(file.getFileName().toString());
			}
			Collections.sort(files);
			StringBuilder items = new StringBuilder();
			for (String file : files) {
				String[] idName = file.substring(0, file.length() - 4).split("-", 2);
				items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(idName[0])
						.append(",\"name\":\"").append(idName[1]).append("\",\"iconurl\":\"http://")
						.append(exchange.getRequestHeaders().getFirst("Host")).append("/icons/").append(file)
						.append("\"}");
			}
			String json = "{\"title\":\"Themes\",\"error_code\":0,\"listdata\":[" + items + "]}";
			reply(exchange, 200, json.getBytes("UTF-8"));
		}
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
