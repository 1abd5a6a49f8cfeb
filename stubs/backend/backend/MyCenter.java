/*
 * My-center (settings, feedback, notifications, texts) calls of the stand-in backend (runs and tests only).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MyCenter {
	/** Feedback received, oldest first; one stand-in runs per JVM, so it is kept here for tests to read. */
	private static final List<JSONObject> feedback = new ArrayList<>();

	private final StubBackend backend;

	MyCenter(StubBackend backend) {
		this.backend = backend;
	}

	/** The feedback the stand-in stored last (name, tel, content, type, uid), or null. */
	public static synchronized JSONObject lastFeedback() {
		return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1);
	}

	/** Answers this part's calls; null for a call that is not one of them. */
	Object route(String call, Map<String, String> p) {
		switch (call) {
		case "Feedback/send":
			return sendFeedback(p);
		case "Notifytion/get_system_notify":
			return systemNotify(p);
		case "ElseConfig/getByName":
			return config(p.get("name"));
		default:
			return null;
		}
	}

	/** Feedback/send: name and tel required; type says where it was sent from (userhome: app, xbdhome: product). */
	private JSONObject sendFeedback(Map<String, String> p) {
		String name = text(p.get("name"));
		String tel = text(p.get("tel"));
		String type = text(p.get("type"));
		if (name.isEmpty()) {
			return StubBackend.obj("state", 0, "message", "请填写您的姓名");
		}
		if (tel.isEmpty()) {
			return StubBackend.obj("state", 0, "message", "请填写您的联系方式");
		}
		if (type.isEmpty()) {
			return StubBackend.obj("state", 0, "message", "反馈类型错误");
		}
		JSONObject stored = StubBackend.obj("name", name, "tel", tel, "content", text(p.get("content")),
				"type", type, "uid", text(p.get("uid")));
		synchronized (MyCenter.class) {
			feedback.add(stored);
		}
		System.out.println("[stub] feedback (" + type + ") from " + name);
		return StubBackend.obj("state", 1, "message", "提交成功");
	}

	/**
	 * Notifytion/get_system_notify: the notices not yet delivered to the user, oldest first (the app
	 * puts each one on top of its list), each sent once.
	 */
	private JSONArray systemNotify(Map<String, String> p) {
		List<JSONObject> notices = backend.list("notices");
		notices.sort(Comparator.comparingLong(n -> n.optLong("ctime")));
		JSONArray out = new JSONArray();
		synchronized (backend.users) {
			Users.User u = backend.users.auth(p);
			for (JSONObject n : notices) {
				if (u.deliveredNotices.add(n.optString("id"))) {
					out.put(StubBackend.obj("name", n.optString("name"), "data", StubBackend.obj(
							"ctime", String.valueOf(n.optLong("ctime")), "title", n.optString("content"))));
				}
			}
		}
		return out;
	}

	/** ElseConfig/getByName: one HTML text of the data file. */
	private JSONObject config(String name) {
		for (JSONObject t : backend.list("texts")) {
			if (t.optString("name").equals(name)) {
				return StubBackend.obj("state", 1, "data", StubBackend.obj("config", t.optString("config")));
			}
		}
		return StubBackend.obj("state", 0, "message", "没有这项配置");
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}
}
