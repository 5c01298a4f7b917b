/*
 * Stand-in for the album backend server (which can't be had): an HTTP server on 127.0.0.1 at the
 * ports the app's URLs name (80, 8080, 8889, 8890; stubs/hosts points every host name of the app
 * at 127.0.0.1), plus the UDP chat relay (ChatRelay). It parses query strings, forms and multipart
 * bodies, hands API paths to Api and serves the stored files back on GET.
 * Start it in-process with BackendServer.start(); stop it with stop().
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {

	public static final int[] PORTS = { 80, 8080, 8889, 8890 };
	public static final int CHAT_PORT = 8891;

	private static BackendServer instance;
	/** System property naming a port a server of this JVM holds (JVM-wide, unlike instance, which is per class loader). */
	private static final String HELD = "backend.held.";

	public final Store store = new Store();
	public final Api api;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private ChatRelay relay;
	/** Ports (HTTP, then the chat port) held by a server of this JVM in another class loader: bound once it stops. */
	private final List<Integer> waiting = new ArrayList<Integer>();

	private BackendServer() {
		store.load();
		api = new Api(store);
	}

	/**
	 * Starts the server once per class loader and returns it; later calls return the same instance and
	 * bind the ports that another server of this JVM held and has since released. A port taken by
	 * another process is left to it.
	 */
	public static synchronized BackendServer start() {
		if (instance == null) {
			instance = new BackendServer();
			for (int port : PORTS) {
				instance.waiting.add(port);
			}
			instance.waiting.add(CHAT_PORT);
		}
		instance.bind();
		return instance;
	}

	private void bind() {
		for (Iterator<Integer> it = waiting.iterator(); it.hasNext();) {
			int port = it.next();
			if (System.getProperty(HELD + port) != null) {
				continue;
			}
			it.remove();
			if (port == CHAT_PORT) {
				relay = ChatRelay.start(store, CHAT_PORT);
				if (relay != null) {
					System.setProperty(HELD + port, "");
				}
				continue;
			}
			try {
				HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				h.createContext("/", this);
				h.setExecutor(Executors.newCachedThreadPool());
				h.start();
				servers.add(h);
				System.setProperty(HELD + port, "");
			} catch (BindException e) {
				System.err.println("backend: port " + port + " in use, left to its holder");
			} catch (IOException e) {
				System.err.println("backend: port " + port + ": " + e);
			}
		}
	}

	public static synchronized void stop() {
		if (instance == null) {
			return;
		}
		for (HttpServer h : instance.servers) {
			h.stop(0);
			System.clearProperty(HELD + h.getAddress().getPort());
		}
		if (instance.relay != null) {
			instance.relay.close();
			System.clearProperty(HELD + CHAT_PORT);
		}
		instance = null;
	}

	/** One request: the URL path without its leading slash, all parameters, and the uploaded files. */
	public static class Req {
		public String path;
		public String method;
		public final Map<String, String> p = new HashMap<String, String>();
		public final Map<String, Part> files = new HashMap<String, Part>();

		public String s(String... keys) {
			for (String k : keys) {
				String v = p.get(k);
				if (v != null && v.length() > 0) {
					return v;
				}
			}
			return "";
		}

		public int i(String... keys) {
			try {
				return (int) Double.parseDouble(s(keys).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public int start() {
			return i("startrow", "start_row");
		}

		public int num(int def) {
			int n = i("querynum", "show_num", "query_num");
			return n > 0 ? n : def;
		}

		public Part file() {
			return files.isEmpty() ? null : files.values().iterator().next();
		}
	}

	public static class Part {
		public String filename;
		public byte[] data;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
			r.path = URLDecoder.decode(r.path, "UTF-8");
			form(r, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				multipart(r, body, type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				form(r, new String(body, StandardCharsets.UTF_8));
			}
			Object out;
			synchronized (store) {
				out = api.handle(r);
			}
			if (out instanceof JsonObject) {
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof byte[]) {
				send(ex, 200, contentType(r.path), (byte[]) out);
			} else {
				send(ex, 404, "text/plain", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Serves a stored file, honouring "Range: bytes=n-" for resumed downloads. */
	private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*") && !type.startsWith("application/json")) {
			int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if (from < data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
				byte[] rest = new byte[data.length - from];
				System.arraycopy(data, from, rest, 0, rest.length);
				data = rest;
				status = 206;
			}
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (p.endsWith(".zip")) return "application/zip";
		if (p.endsWith(".html") || p.endsWith(".aspx")) return "text/html; charset=utf-8";
		if (p.endsWith(".so") || p.endsWith(".lrc") || p.endsWith(".cache")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	static void form(Req r, String q) throws IOException {
		if (q == null || q.length() == 0) {
			return;
		}
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			} else if (kv.length() > 0) {
				r.p.put(URLDecoder.decode(kv, "UTF-8"), "");
			}
		}
	}

	/** Splits a multipart body into text fields (into p) and file parts (into files). */
	static void multipart(Req r, byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int head = pos + sep.length + 2; // past boundary and CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = indexOf(body, sep, head);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
			int from = headEnd + 4, to = next - 2; // the part ends with CRLF before the boundary
			byte[] data = new byte[Math.max(0, to - from)];
			System.arraycopy(body, from, data, 0, data.length);
			String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.matches("(?is).*\\bfilename=\".*")) {
				Part part = new Part();
				part.filename = headers.replaceAll("(?is).*\\bfilename=\"([^\"]*)\".*", "$1");
				part.data = data;
				r.files.put(name, part);
			} else {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Starts the server from the command line (java -cp ... backend.BackendServer) and keeps it running. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend: HTTP on 127.0.0.1 ports 80, 8080, 8889, 8890; chat relay UDP " + CHAT_PORT);
		Thread.currentThread().join();
	}
}
