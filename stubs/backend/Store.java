/*
 * Stand-in for the album backend's database (which can't be had): one in-memory store of JSON
 * records grouped by kind (user, chapter, comment, support, concern, ...), plus the files the
 * app uploads or downloads, keyed by URL path. A fresh start loads stubs/backend-seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** The id field of each kind; other kinds use "id". */
	private static final String[][] IDS = { { "user", "uid" }, { "chapter", "chapterid" },
			{ "comment", "commentid" }, { "theme", "themeid" }, { "article", "articleid" },
			{ "reply", "replyid" }, { "group", "groupid" }, { "timeline", "timelineid" },
			{ "timepoint", "timepointid" }, { "template", "templateid" }, { "bkimg", "imgid" },
			{ "app", "fd_id" } };

	private final Map<String, List<JsonObject>> kinds = new HashMap<String, List<JsonObject>>();
	private final Map<String, Integer> seq = new HashMap<String, Integer>();
	/** Files by URL path without the leading slash, e.g. "jmcomicv2/user/1001/a.png". */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public static String idKey(String kind) {
		for (String[] p : IDS) {
			if (p[0].equals(kind)) {
				return p[1];
			}
		}
		return "id";
	}

	public synchronized List<JsonObject> all(String kind) {
		List<JsonObject> l = kinds.get(kind);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			kinds.put(kind, l);
		}
		return l;
	}

	/** Adds a record, giving it the next id of its kind when it has none. */
	public synchronized JsonObject add(String kind, JsonObject r) {
		String key = idKey(kind);
		int last = seq.containsKey(kind) ? seq.get(kind) : 1000;
		int id = r.has(key) ? r.get(key).getAsInt() : last + 1;
		r.addProperty(key, id);
		seq.put(kind, Math.max(last, id));
		all(kind).add(r);
		return r;
	}

	/** Records whose fields equal the given values (compared as strings): find("support", "uid", 3, "chapterid", 7). */
	public synchronized List<JsonObject> find(String kind, Object... kv) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : all(kind)) {
			if (matches(r, kv)) {
				out.add(r);
			}
		}
		return out;
	}

	public JsonObject one(String kind, Object... kv) {
		List<JsonObject> l = find(kind, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	public JsonObject byId(String kind, Object id) {
		return one(kind, idKey(kind), id);
	}

	public int count(String kind, Object... kv) {
		return find(kind, kv).size();
	}

	/** Removes the matching records and returns how many went. */
	public synchronized int remove(String kind, Object... kv) {
		List<JsonObject> gone = find(kind, kv);
		all(kind).removeAll(gone);
		return gone.size();
	}

	static boolean matches(JsonObject r, Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			JsonElement e = r.get((String) kv[i]);
			if (e == null || e.isJsonNull() || !e.isJsonPrimitive()
					|| !e.getAsString().equals(String.valueOf(kv[i + 1]))) {
				return false;
			}
		}
		return true;
	}

	/** The rows [start, start+num) of a list. */
	public static <T> List<T> page(List<T> l, int start, int num) {
		if (start < 0) {
			start = 0;
		}
		if (start >= l.size() || num <= 0) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(l.subList(start, Math.min(l.size(), start + num)));
	}

	/** Sorts newest (or largest) first by a numeric or text field. */
	public static List<JsonObject> sortDesc(List<JsonObject> l, final String field) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				String x = str(b, field), y = str(a, field);
				try {
					return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
				} catch (NumberFormatException e) {
					return x.compareTo(y);
				}
			}
		});
		return l;
	}

	public static String str(JsonObject r, String k) {
		JsonElement e = r == null ? null : r.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int num(JsonObject r, String k) {
		try {
			return (int) Double.parseDouble(str(r, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Loads stubs/backend-seed.json (or -Dbackend.seed): each top-level array is a kind, "files" maps paths to text. */
	public void load() {
		try {
			String path = System.getProperty("backend.seed", "stubs/backend-seed.json");
			File f = new File(path);
			InputStream in = f.exists() ? Files.newInputStream(f.toPath())
					: Store.class.getResourceAsStream("/backend-seed.json");
			if (in == null) {
				return;
			}
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			in.close();
			for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
				if (e.getKey().equals("files")) {
					for (Map.Entry<String, JsonElement> fe : e.getValue().getAsJsonObject().entrySet()) {
						files.put(fe.getKey(), fe.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
					}
				} else if (e.getValue().isJsonArray()) {
					JsonArray a = e.getValue().getAsJsonArray();
					for (JsonElement r : a) {
						add(e.getKey(), r.getAsJsonObject());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
