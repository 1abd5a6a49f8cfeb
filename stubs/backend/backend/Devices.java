/*
 * Device, song-book and shop calls of the stand-in backend (runs and tests only): playing devices
 * ("machines" of the data file) bound to users, each with its album and baby; the user's collected
 * tracks; the shop's goods.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Devices {
	private final StubBackend backend;

	/** A bound device: its owner, the album it plays and the baby it is set for. */
	private static class Binding {
		String uid, deviceId, albumId, birthday = "";
		int sex = 0;
	}

	/** device code -> binding; a device not in here is not bound */
	private final Map<String, Binding> bindings = new LinkedHashMap<>();

	Devices(StubBackend backend) {
		this.backend = backend;
	}

	/** Answers this part's calls; null for a call that is not one of them. */
	Object route(String call, Map<String, String> p) {
		switch (call) {
		case "Story/getJqList":
			return deviceList(p);
		case "Login/bunding":
			return bind(p);
		case "Story/getDefaultAlbum":
			return restoreAlbum(p);
		case "Story/get_my_storys":
			return myAlbums(p);
		case "Story/setJq":
			return setDevice(p);
		case "Source/getCollection":
			return collection(p);
		case "Goods/getList":
			return goods();
		default:
			return null;
		}
	}

	/** Story/getJqList: the user's devices; a row without album_id (only "message") when there is none. */
	synchronized JSONArray deviceList(Map<String, String> p) {
		JSONArray out = new JSONArray();
		Users.User u;
		try {
			u = user(p);
		} catch (Users.Refused e) {
			return out.put(StubBackend.obj("message", e.getMessage()));
		}
		for (Map.Entry<String, Binding> e : bindings.entrySet()) {
			Binding b = e.getValue();
			if (!b.uid.equals(u.uid)) {
				continue;
			}
			JSONObject album = album(b.albumId);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("album_id", album == null ? 0 : Integer.parseInt(b.albumId));
			if (album != null) {
				row.put("album", StubBackend.obj("album_name", album.optString("name"), "id", b.albumId));
			}
			row.put("code", e.getKey());
			row.put("yzcode", machine(e.getKey()).optString("check_code"));
			row.put("birthday", b.birthday);
			row.put("sex", b.sex);
			out.put(new JSONObject(row));
		}
		if (out.length() == 0) {
			out.put(StubBackend.obj("message", "暂无绑定的设备"));
		}
		return out;
	}

	/**
	 * Login/bunding: binds a device of the data file whose check code (yzcode) is right. A device
	 * bound by another user moves to this one, starting again from its default album.
	 */
	synchronized JSONObject bind(Map<String, String> p) {
		Users.User u;
		try {
			u = user(p);
		} catch (Users.Refused e) {
			return StubBackend.obj("code", "10005", "msg", e.getMessage());
		}
		String code = text(p.get("code"));
		JSONObject machine = machine(code);
		if (machine == null) {
			return StubBackend.obj("code", "10001", "msg", "设备号不存在");
		}
		if (!machine.optString("check_code").equals(text(p.get("yzcode")))) {
			return StubBackend.obj("code", "10002", "msg", "设备验证码错误");
		}
		Binding b = bindings.get(code);
		if (b != null && b.uid.equals(u.uid)) {
			return StubBackend.obj("code", "10003", "msg", "您已绑定该设备");
		}
		b = new Binding();
		b.uid = u.uid;
		b.deviceId = text(p.get("token"));
		b.albumId = machine.optString("default_album");
		bindings.put(code, b);
		System.out.println("[stub] device " + code + " bound to uid " + u.uid + " from phone " + b.deviceId);
		return StubBackend.obj("code", "10000", "msg", "绑定成功");
	}

	/** Story/getDefaultAlbum: the user's device "code" goes back to its default album, which is answered. */
	synchronized JSONObject restoreAlbum(Map<String, String> p) {
		Users.User u = user(p);
		String code = text(p.get("code"));
		Binding b = owned(u, code);
		if (b == null) {
			throw new Users.Refused("不存在的用户机器号");
		}
		b.albumId = machine(code).optString("default_album");
		JSONObject album = album(b.albumId);
		return StubBackend.obj("album_name", album == null ? "" : album.optString("name"), "id", b.albumId);
	}

	/**
	 * Story/get_my_storys (the user by OAuth token only): the albums holding the tracks the user
	 * collected, in the order first collected; an empty list for a refused call.
	 */
	synchronized JSONArray myAlbums(Map<String, String> p) {
		JSONArray out = new JSONArray();
		Users.User u;
		try {
			u = auth(p);
		} catch (Users.Refused e) {
			return out;
		}
		Map<String, JSONObject> albums = new LinkedHashMap<>();
		for (String id : collected(u)) {
			JSONObject album = albumOfTrack(id);
			if (album != null) {
				albums.put(album.optString("id"), album);
			}
		}
		for (JSONObject a : albums.values()) {
			out.put(StubBackend.obj("id", Integer.parseInt(a.optString("id")), "cover", a.optString("icon"),
					"intro", a.optString("description"), "album_name", a.optString("name"), "bid", a.optString("bid"),
					"user_info", StubBackend.obj("album_count", String.valueOf(a.optJSONArray("tracks").length()))));
		}
		return out;
	}

	/**
	 * Story/setJq: sets the album (album_id, with the device's yzcode) or the baby (sex 0 boy / 1
	 * girl, birthday Y-M-D) of the user's device "code". Plain text: "1" done, "-1" not the user's
	 * device (or a wrong yzcode), "0" refused.
	 */
	synchronized String setDevice(Map<String, String> p) {
		Users.User u;
		try {
			u = user(p);
		} catch (Users.Refused e) {
			return "0";
		}
		String code = text(p.get("code"));
		Binding b = owned(u, code);
		if (b == null || (p.containsKey("yzcode")
				&& !machine(code).optString("check_code").equals(text(p.get("yzcode"))))) {
			return "-1";
		}
		if (p.containsKey("album_id")) {
			String albumId = text(p.get("album_id"));
			if (album(albumId) == null) {
				return "0";
			}
			b.albumId = albumId;
			return "1";
		}
		String sex = text(p.get("sex"));
		LocalDate birthday = date(p.get("birthday"));
		if (!(sex.equals("0") || sex.equals("1")) || birthday == null || birthday.isAfter(LocalDate.now())) {
			return "0";
		}
		b.sex = Integer.parseInt(sex);
		b.birthday = birthday.getYear() + "-" + birthday.getMonthValue() + "-" + birthday.getDayOfMonth();
		return "1";
	}

	/** Source/getCollection: the tracks the user ("uid") collected, in order. */
	synchronized JSONObject collection(Map<String, String> p) {
		Users.User u;
		try {
			u = auth(p);
		} catch (Users.Refused e) {
			return StubBackend.obj("code", 0, "message", e.getMessage());
		}
		JSONArray data = new JSONArray();
		for (String id : collected(u)) {
			JSONObject album = albumOfTrack(id);
			if (album == null) {
				continue;
			}
			JSONObject t = track(album, id);
			data.put(StubBackend.obj("article_id", id, "title", t.optString("title"), "ftitle", album.optString("name"),
					"ping_count", String.valueOf(t.optInt("weekhit")), "file_img", t.optString("file_img"),
					"file_url", t.optString("file_url")));
		}
		return StubBackend.obj("code", 1, "data", data);
	}

	/** Goods/getList: every product of the data file. */
	JSONObject goods() {
		JSONArray data = new JSONArray();
		for (JSONObject g : backend.list("goods")) {
			data.put(StubBackend.pick(g, "id", "name", "price", "hot", "images", "buy_jingdong", "buy_taobao"));
		}
		return StubBackend.obj("data", data);
	}

	// ---- helpers ----

	/** The caller of a newapi call: "user_id" (the app sends "null" when logged out) and the OAuth token. */
	private Users.User user(Map<String, String> p) {
		Map<String, String> q = new HashMap<>(p);
		String id = text(p.get("user_id"));
		q.put("uid", id.equals("null") ? "" : id);
		return auth(q);
	}

	/** Users.auth under the lock Users changes its users with. */
	private Users.User auth(Map<String, String> p) {
		synchronized (backend.users) {
			return backend.users.auth(p);
		}
	}

	/** A copy of the user's collected ids, taken under the Users lock. */
	private List<String> collected(Users.User u) {
		synchronized (backend.users) {
			return new ArrayList<>(u.collected);
		}
	}

	private Binding owned(Users.User u, String code) {
		Binding b = bindings.get(code);
		return b != null && b.uid.equals(u.uid) ? b : null;
	}

	private JSONObject machine(String code) {
		for (JSONObject m : backend.list("machines")) {
			if (m.optString("code").equals(code)) {
				return m;
			}
		}
		return null;
	}

	private JSONObject album(String id) {
		for (JSONObject a : backend.list("albums")) {
			if (a.optString("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject albumOfTrack(String articleId) {
		for (JSONObject a : backend.list("albums")) {
			if (track(a, articleId) != null) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject track(JSONObject album, String articleId) {
		JSONArray array = album.optJSONArray("tracks");
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i).optString("article_id").equals(articleId)) {
				return array.optJSONObject(i);
			}
		}
		return null;
	}

	/** "Y-M-D" with or without zero padding, or null. */
	private static LocalDate date(String s) {
		try {
			String[] f = s.trim().split("-");
			return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}
}
