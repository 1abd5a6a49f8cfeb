/*
 * Browse and search (categories, albums, collections, search, banners) calls of the stand-in backend (runs and tests only).
 * The data is the catalogue's "categories", "ages", "albums" (each with its "tracks") and "fm"; which tracks a
 * user collected is kept by Users (User.collected, filled by Source/setCollection and unCollection there).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class Browse {
	private final StubBackend backend;

	Browse(StubBackend backend) {
		this.backend = backend;
	}

	/** Answers this part's calls; null for a call that is not one of them. */
	Object route(String call, Map<String, String> p) {
		switch (call) {
		case "Age/getList":
			return ages();
		case "Source/getGroupByCate":
			return groupsOfCategory(text(p.get("id")), text(p.get("age")));
		case "Source/getSourceByGroup":
			return tracksOfGroup(text(p.get("id")), backend.users.collectedBy(p));
		case "Source/getList":
			return search(text(p.get("word")), backend.users.collectedBy(p));
		case "Source/getGroupInfo":
			return groupInfo(text(p.get("id")));
		case "FM/getFMInfo":
			return fmInfo(text(p.get("id")));
		default:
			return null;
		}
	}

	/** Age/getList: {"state":1,"data":[{id,name}]}. */
	private JSONObject ages() {
		JSONArray data = new JSONArray();
		for (JSONObject age : backend.list("ages")) {
			data.put(StubBackend.pick(age, "id", "name"));
		}
		return StubBackend.obj("state", 1, "data", data);
	}

	/**
	 * Source/getGroupByCate: the albums of category id, and of age id when one is given, as
	 * {"list":[{id,name,icon,description,count,bid}]}; none at all is answered without "list".
	 */
	private JSONObject groupsOfCategory(String cate, String age) {
		JSONArray list = new JSONArray();
		for (JSONObject album : backend.list("albums")) {
			if (!album.optString("cat_id").equals(cate) || !(age.isEmpty() || forAge(album, age))) {
				continue;
			}
			JSONArray tracks = album.optJSONArray("tracks");
			list.put(StubBackend.obj("id", album.optString("id"), "name", album.optString("name"),
					"icon", album.optString("icon"), "description", album.optString("description"),
					"count", String.valueOf(tracks == null ? 0 : tracks.length()), "bid", album.optString("bid")));
		}
		if (list.length() == 0) {
			return StubBackend.obj("status", 0, "msg", "暂时没有合集");
		}
		return StubBackend.obj("status", 1, "list", list);
	}

	private static boolean forAge(JSONObject album, String age) {
		JSONArray ages = album.optJSONArray("ages");
		for (int i = 0; ages != null && i < ages.length(); i++) {
			if (ages.optString(i).equals(age)) {
				return true;
			}
		}
		return false;
	}

	/** Source/getSourceByGroup: the album's tracks, a bare array; is_collection for the uid sent; an unknown album is refused. */
	private JSONArray tracksOfGroup(String id, Set<String> collected) {
		JSONArray out = new JSONArray();
		JSONObject album = album(id);
		if (album == null) {
			throw new Users.Refused("合集不存在");
		}
		JSONArray tracks = album.optJSONArray("tracks");
		for (int i = 0; tracks != null && i < tracks.length(); i++) {
			out.put(track(tracks.optJSONObject(i), collected));
		}
		return out;
	}

	/**
	 * Source/getList: the tracks whose title holds the keyword (letters in any case), as
	 * {"data":[...]}; an empty "data" when nothing matches.
	 */
	private JSONObject search(String word, Set<String> collected) {
		JSONArray data = new JSONArray();
		String key = word.toLowerCase();
		for (JSONObject album : backend.list("albums")) {
			JSONArray tracks = album.optJSONArray("tracks");
			for (int i = 0; tracks != null && i < tracks.length(); i++) {
				JSONObject t = tracks.optJSONObject(i);
				if (!key.isEmpty() && t.optString("title").toLowerCase().contains(key)) {
					data.put(track(t, collected, "ping_count", "0"));
				}
			}
		}
		return StubBackend.obj("status", 1, "data", data);
	}

	/** Source/getGroupInfo: {id,name,icon,bid} of an album (a banner of type "group"). */
	private JSONObject groupInfo(String id) {
		JSONObject album = album(id);
		if (album == null) {
			throw new Users.Refused("合集不存在");
		}
		return StubBackend.pick(album, "id", "name", "icon", "bid");
	}

	/** FM/getFMInfo: {id,name,icon} of a channel (a banner of type "fm"). */
	private JSONObject fmInfo(String id) {
		for (JSONObject channel : backend.list("fm")) {
			if (channel.optString("id").equals(id)) {
				return StubBackend.pick(channel, "id", "name", "icon");
			}
		}
		throw new Users.Refused("电台不存在");
	}

	private JSONObject album(String id) {
		for (JSONObject album : backend.list("albums")) {
			if (album.optString("id").equals(id)) {
				return album;
			}
		}
		return null;
	}

	/** A track as the lists give it, with is_collection for the caller and any more key, value pairs. */
	private static JSONObject track(JSONObject t, Set<String> collected, Object... more) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : new String[] {"article_id", "title", "file_url", "file_img", "weekhit", "mp3word"}) {
			out.put(k, t.opt(k));
		}
		out.put("is_collection", collected.contains(t.optString("article_id")) ? 1 : 0);
		for (int i = 0; i < more.length; i += 2) {
			out.put((String) more[i], more[i + 1]);
		}
		return new JSONObject(out);
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}
}
