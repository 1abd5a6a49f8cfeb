/*
 * Music player calls of the stand-in backend (runs and tests only).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Player {
	private final StubBackend backend;

	Player(StubBackend backend) {
		this.backend = backend;
	}

	/** Answers this part's calls; null for a call that is not one of them. */
	Object route(String call, Map<String, String> p) {
		switch (call) {
		case "Source/getInfo":
			return info(p);
		default:
			return null;
		}
	}

	/**
	 * Source/getInfo: the track whose article_id is "id", searched in every album, or null when
	 * there is none. With a "uid" (a known user) is_collection tells whether that user collected it.
	 * The player shows "background" as the track's image.
	 */
	private Object info(Map<String, String> p) {
		String id = p.get("id") == null ? "" : p.get("id").trim();
		for (JSONObject album : backend.list("albums")) {
			JSONArray tracks = album.optJSONArray("tracks");
			for (int i = 0; tracks != null && i < tracks.length(); i++) {
				JSONObject t = tracks.optJSONObject(i);
				if (id.equals(t.optString("article_id"))) {
					boolean collected = p.get("uid") != null && !p.get("uid").isEmpty()
							&& backend.users.auth(p).collected.contains(id);
					return StubBackend.obj("article_id", id, "title", t.optString("title"),
							"file_url", t.optString("file_url"), "mp3word", t.optString("mp3word"),
							"background", t.optString("file_img"), "is_collection", collected ? 1 : 0);
				}
			}
		}
		return JSONObject.NULL;
	}
}
