/*
 * One handler serves every path and closes the exchange in its finally block; empty bodies are
 * sent with length -1, meaning no body follows. A missing or unknown category, or a page below 1,
 * gives "[]". Lookups try data/NAME first, then each subfolder in listFiles order, and return the
 * first match.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's main and apps servers, which can't be had here. Serves a data folder on
 * 127.0.0.1: /pages?category=C&page=P gives page P (from 1, 18 a page) of the sorted names of the
 * files ending "-.jpg" in data/C as a JSON array; /NAME gives the file NAME from data/ or one of
 * its category folders, else 404. The apps lists are the data files "apps" and "publicapps".
 * Run: java stubs/server/ContentServer.java DATA_FOLDER PORT
 */
public class ContentServer {
	static final int PAGE_SIZE = 18;

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}

	public static HttpServer start(File data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				String name = exchange.getRequestURI().getPath().substring(1);
				if (name.equals("pages")) {
					send(exchange, 200, pages(data, query(exchange)).getBytes(StandardCharsets.UTF_8));
				} else {
					File file = find(data, name);
					if (file == null) {
						send(exchange, 404, new byte[0]);
					} else {
						send(exchange, 200, Files.readAllBytes(file.toPath()));
					}
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int k = pair.indexOf('=');
				if (k != -1) {
					values.put(URLDecoder.decode(pair.substring(0, k), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(k + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	static String pages(File data, Map<String, String> query) {
		List<String> names = new ArrayList<>();
		String category = query.get("category");
		File[] files = category == null ? null : new File(data, category).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith("-.jpg")) {
					names.add(file.getName());
				}
			}
		}
		Collections.sort(names);
		int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
		StringBuilder json = new StringBuilder("[");
		for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, names.size()); i++) {
			json.append(i > from ? "," : "").append('"').append(names.get(i).replace("\"", "\\\"")).append('"');
		}
		return json.append(']').toString();
	}

	static File find(File data, String name) {
		File file = new File(data, name);
		if (file.isFile()) {
			return file;
		}
		File[] folders = data.listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders) {
				file = new File(folder, name);
				if (file.isFile()) {
					return file;
				}
			}
		}
		return null;
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
