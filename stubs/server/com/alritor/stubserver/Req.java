// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One request: the form param "data" as JSON, the session cookie, multipart parts. */
public class Req {
	public final Store store;
	public final String action;
	/** The "data" form param parsed (empty object when absent). */
	public JsonObject json = new JsonObject();
	/** JSESSIONID from the Cookie header ("" when absent). */
	public String sessionId = "";
	/** Host header. */
	public String host = "";
	/** Multipart text parts. */
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	/** Multipart file parts: name → bytes. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Multipart file parts: name → file name as sent. */
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public Req(Store store, String action) {
		this.store = store;
		this.action = action;
	}

	/** A param as text: from the JSON data, else a multipart text field; "" when absent or null. */
	public String s(String key) {
		JsonElement e = json.get(key);
		if (e != null && !e.isJsonNull()) {
			if (e.isJsonPrimitive())
				return e.getAsString();
			return e.toString();
		}
		String f = fields.get(key);
		return f == null ? "" : f;
	}

	/** A param as int; def when absent or not a number. */
	public int i(String key, int def) {
		String v = s(key).trim();
		if (v.length() == 0)
			return def;
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A param that must be there: else Fail "1001". */
	public String need(String key, String msg) {
		String v = s(key).trim();
		if (v.length() == 0)
			throw new Fail("1001", msg);
		return v;
	}

	/** The session's member, or Fail 703. */
	public Member me() {
		Member m = store.memberBySession(sessionId);
		if (m == null)
			throw new Fail("703", "登录超时");
		if (d("mapLat") != 0 && d("mapLng") != 0) {
			m.lat = d("mapLat");
			m.lng = d("mapLng");
		}
		return m;
	}

	/** A multipart file part ("file") or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public String fileName(String name) {
		return fileNames.get(name);
	}

	/** The URL of a picture kept by the store ("" for none; a full URL stays as it is). */
	public String picUrl(String name) {
		if (name == null || name.length() == 0)
			return "";
		if (name.startsWith("http://") || name.startsWith("https://"))
			return name;
		return baseUrl() + "/pic/" + name;
	}

	/** The name under /pic/ of a picture URL or name the app sends back. */
	public static String picName(String urlOrName) {
		String v = urlOrName == null ? "" : urlOrName.trim();
		int q = v.indexOf('?');
		if (q >= 0)
			v = v.substring(0, q);
		return v.substring(v.lastIndexOf('/') + 1);
	}

	/** The searchParam page (1 when absent). */
	public int page() {
		JsonElement sp = json.get("searchParam");
		if (sp != null && sp.isJsonObject()) {
			JsonElement p = sp.getAsJsonObject().get("page");
			try {
				return Math.max(1, p == null ? 1 : (int) Double.parseDouble(p.getAsString()));
			} catch (NumberFormatException e) {
				return 1;
			}
		}
		return 1;
	}

	/** The searchParam page size (10 when absent). */
	public int pageSize() {
		JsonElement sp = json.get("searchParam");
		if (sp != null && sp.isJsonObject()) {
			JsonElement p = sp.getAsJsonObject().get("pageSize");
			try {
				return Math.max(1, p == null ? 10 : (int) Double.parseDouble(p.getAsString()));
			} catch (NumberFormatException e) {
				return 10;
			}
		}
		return 10;
	}

	/** Whether searchParam was sent at all. */
	public boolean paged() {
		return json.has("searchParam");
	}

	/** The page of a list that the searchParam asks for. */
	public <T> java.util.List<T> pageOf(java.util.List<T> all) {
		int from = (page() - 1) * pageSize();
		if (from >= all.size())
			return new java.util.ArrayList<T>();
		return new java.util.ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize())));
	}

	/** The position sent as mapLat/mapLng, or the seed's centre (30.0, 120.0) when absent or 0. */
	public double lat() {
		double v = d("mapLat");
		return v == 0 ? 30.0 : v;
	}

	public double lng() {
		double v = d("mapLng");
		return v == 0 ? 120.0 : v;
	}

	private double d(String key) {
		try {
			return Double.parseDouble(s(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** http://<Host header> */
	public String baseUrl() {
		return "http://" + (host.length() > 0 ? host : "127.0.0.1:" + StubServer.DEFAULT_PORT);
	}
}
