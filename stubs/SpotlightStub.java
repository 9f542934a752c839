/*
 * Stand-in for the DBpedia Spotlight annotate service, for runs and tests on this machine; it is
 * not the real service. JDK only, one file:
 *
 *     java stubs/SpotlightStub.java PORT stubs/spotlight-lexicon.tsv
 *
 * It answers a form POST (fields "text" and "confidence", decoded in the charset that the
 * Content-Type names, ISO-8859-1 when none) with {"Resources":[{"@URI":"..."},...]}: one entry for
 * each surface form of the lexicon found in the text as a whole word, in the order they first
 * appear, leaving out entries whose score is under the confidence asked. "Resources" is left out
 * when nothing is found. Non-ASCII characters are written as backslash-u escapes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpotlightStub {

	/** One lexicon line: surface form, resource URI and score, separated by tabs. */
	private static List<String[]> lexicon = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			String[] entry = line.split("\t");
			if (entry.length == 3) {
				lexicon.add(entry);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", SpotlightStub::annotate);
		server.start();
		System.out.println("Spotlight stand-in listening on port " + args[0]);
	}

	private static void annotate(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String charset = "ISO-8859-1";
		if (contentType != null && contentType.contains("charset=")) {
			charset = contentType.split("charset=")[1].split(";")[0].trim();
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], charset), URLDecoder.decode(keyValue[1], charset));
			}
		}
		String text = form.getOrDefault("text", "");
		double confidence = Double.parseDouble(form.getOrDefault("confidence", "0"));

		// first position in the text -> URI
		Map<Integer, String> found = new TreeMap<>();
		for (String[] entry : lexicon) {
			if (Double.parseDouble(entry[2]) < confidence) {
				continue;
			}
			Matcher m = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(entry[0]) + "(?![\\p{L}\\p{N}])")
					.matcher(text);
			if (m.find()) {
				found.putIfAbsent(m.start(), entry[1]);
			}
		}

		StringBuilder json = new StringBuilder("{");
		if (!found.isEmpty()) {
			json.append("\"Resources\":[");
			String separator = "";
			for (String uri : found.values()) {
				json.append(separator).append("{\"@URI\":").append(quote(uri)).append("}");
				separator = ",";
			}
			json.append("]");
		}
		json.append("}");

		byte[] answer = json.toString().getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** A JSON string with quotes, backslashes, control and non-ASCII characters escaped. */
	private static String quote(String value) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}
}
