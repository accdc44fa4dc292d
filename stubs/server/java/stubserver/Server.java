/*
 * Stand-in for the SmartNotice server (stubs/server), written from the app's callers: an HTTP server on
 * 127.0.0.1 that answers POST <base><jobId> with one JSON object computed from data.json and the request,
 * and GET <base>files/<name> with the images (small solid-colour PNGs) and text files the data names.
 * Job handlers live in the *Jobs classes and are registered by job id in the constructor.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Server {

	/** One job: gets the shared data and the request, returns a JSONObject or a Page. */
	public interface Job {
		Object answer(Data data, Request req) throws Exception;
	}

	/** A request's fields: JSON body, form fields or multipart text parts; the multipart `file` part. */
	public static class Request {
		public final String jobId;
		public final JSONObject body = new JSONObject();
		public byte[] file;
		public String fileName = "";

		Request(String jobId) {
			this.jobId = jobId;
		}

		/** A field as text, "" when absent. */
		public String str(String key) {
			Object value = body.get(key);
			return value == null ? "" : value.toString();
		}
	}

	/** An answer that is not JSON (a web page, a file). */
	public static class Page {
		public final String type;
		public final byte[] bytes;

		public Page(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	public static final String PATH = "/smartnotice/";

	private final Data data;
	private final Map<String, Job> jobs = new HashMap<String, Job>();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private Server(int port) throws Exception {
		data = Data.load();
		StartJobs.register(jobs);
		MemberJobs.register(jobs);
		NoticeJobs.register(jobs);
		MyJobs.register(jobs);
		PayJobs.register(jobs);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext(PATH, this::handle);
		http.setExecutor(executor);
		http.start();
		data.baseUrl = baseUrl();
	}

	public static Server start(int port) {
		try {
			return new Server(port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + PATH;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring(PATH.length());
			Object answer;
			if (name.startsWith("files/")) {
				answer = file(name.substring("files/".length()));
			} else {
				Job job = jobs.get(name);
				if (job == null) {
					answer = null;
				} else {
					Request req = read(name, ex);
					synchronized (data) {
						answer = job.answer(data, req);
					}
				}
			}
			if (answer == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if (answer instanceof Page) {
				send(ex, 200, ((Page) answer).type, ((Page) answer).bytes);
			} else {
				send(ex, 200, "application/json; charset=UTF-8", ((JSONObject) answer).toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static Request read(String jobId, HttpExchange ex) throws Exception {
		Request req = new Request(jobId);
		byte[] bytes;
		try (InputStream in = ex.getRequestBody()) {
			bytes = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(bytes, m.group(1), req);
			}
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			// The app's web pages post hand-built bodies that are not URL-encoded: values are kept as sent.
			for (String pair : new String(bytes, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					req.body.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		} else {
			String text = new String(bytes, StandardCharsets.UTF_8).trim();
			if (!text.isEmpty()) {
				req.body.putAll((JSONObject) new JSONParser().parse(text));
			}
		}
		return req;
	}

	private static void multipart(byte[] bytes, String boundary, Request req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(bytes, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(bytes, delimiter, start);
			int bodyStart = indexOf(bytes, headEnd, start);
			if (next < 0 || bodyStart < 0 || bodyStart > next) {
				break;
			}
			String head = new String(bytes, start, bodyStart - start, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(bytes, bodyStart + 4, next - 2);
			String name = headParam(head, "name");
			String fileName = headParam(head, "filename");
			if (fileName != null) {
				req.file = part;
				req.fileName = fileName;
			} else if (name != null) {
				req.body.put(name, new String(part, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headParam(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] bytes, byte[] find, int from) {
		for (int i = Math.max(from, 0); i <= bytes.length - find.length; i++) {
			int j = 0;
			while (j < find.length && bytes[i + j] == find[j]) {
				j++;
			}
			if (j == find.length) {
				return i;
			}
		}
		return -1;
	}

	/** A file under files/: an upload kept in memory, an image of the data (drawn now) or a text of the data. */
	private Page file(String name) throws IOException {
		synchronized (data) {
			byte[] upload = data.uploads.get(name);
			if (upload != null) {
				return new Page(name.matches("(?i).*\\.jpe?g") ? "image/jpeg" : name.matches("(?i).*\\.png") ? "image/png" : "application/octet-stream", upload);
			}
			String colour = Data.str(data.obj("images"), name);
			if (!colour.isEmpty()) {
				System.setProperty("java.awt.headless", "true");
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.decode(colour).getRGB();
				for (int y = 0; y < 64; y++) {
					for (int x = 0; x < 64; x++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return new Page("image/png", out.toByteArray());
			}
			String text = Data.str(data.obj("texts"), name);
			if (!text.isEmpty()) {
				return new Page(name.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			}
			return null;
		}
	}
}
