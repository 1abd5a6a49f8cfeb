/*
 * FM player and recorder calls of the stand-in backend (runs and tests only).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

class Fm {
	private final StubBackend backend;

	Fm(StubBackend backend) {
		this.backend = backend;
	}

	/** Answers this part's calls; null for a call that is not one of them. */
	Object route(String call, Map<String, String> p) {
		switch (call) {
		case "FM/getSourceList":
			return sourceList(p);
		case "Source/getTopSource":
			return topSource();
		default:
			return null;
		}
	}

	/**
	 * FM/getSourceList: a channel's programmes in order, as a bare array; with a uid, is_collection
	 * tells which of them that user collected. An unknown channel answers null.
	 */
	private Object sourceList(Map<String, String> p) {
		String id = p.get("id");
		for (JSONObject channel : backend.list("fm")) {
			if (!channel.optString("id").equals(id)) {
				continue;
			}
			Set<String> collected = backend.users.collectedBy(p);
			JSONArray out = new JSONArray();
			JSONArray programmes = channel.optJSONArray("programmes");
			for (int i = 0; programmes != null && i < programmes.length(); i++) {
				JSONObject programme = programmes.optJSONObject(i);
				String articleId = programme.optString("article_id");
				out.put(StubBackend.obj("article_id", articleId, "file_url", programme.optString("file_url"),
						"title", programme.optString("title"), "ftitle", channel.optString("name"),
						"mp3word", programme.optString("mp3word"),
						"is_collection", collected.contains(articleId) ? 1 : 0));
			}
			return out;
		}
		return JSONObject.NULL;
	}


	/** Source/getTopSource: the recommended stories, {"data":[{"name","word"}, ...]}. */
	private JSONObject topSource() {
		JSONArray data = new JSONArray();
		for (JSONObject story : backend.list("stories")) {
			data.put(StubBackend.pick(story, "name", "word"));
		}
		return StubBackend.obj("data", data);
	}
}
