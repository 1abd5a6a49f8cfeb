/*
 * Users of the stand-in backend (runs and tests only), kept in memory: SMS codes, sign-up, log-in,
 * issued tokens, user info and baby info, uploaded avatar and intro, password change and reset (by SMS code
 * or by a new password "mailed" to the address of an account of the data file's "accounts"), and
 * unread notices. The "SMS" and the "mail" are log lines, also kept for the tests.
 */
package backend;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Users {
	/** A refused call; answered as {"status":"0","msg":message}. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String message) {
			super(message);
		}
	}

	static class User {
		String uid, uname, phone, email = "", passwordHash, sex, nickname = "", intro = "";
		LocalDate birthday;
		String token, secret;
		/** the uploaded avatar and its Content-Type, or null */
		byte[] avatar;
		String avatarType;
		final Set<String> deliveredNotices = new HashSet<>();
		/** article ids of the tracks and programmes the user collected, in order */
		final Set<String> collected = new LinkedHashSet<>();
	}

	private final Map<String, User> byUid = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> mails = new HashMap<>();
	private boolean seeded;
	private final List<JSONObject> notices;
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;

	Users(List<JSONObject> notices) {
		this.notices = notices;
	}

	/** Answers the account calls; null for a call that is not one. */
	Object route(String call, Map<String, String> p) {
		seed();
		switch (call) {
		case "Oauth/GetTelCode":
			return sendCode(p.get("phone"));
		case "Oauth/register":
			return register(p);
		case "Oauth/authorize_new":
			return login(p);
		case "User/getUserInfo":
			return userInfo(p);
		case "User/faceUpdate":
			return faceUpdate(p);
		case "User/setBabyInfo":
			return coded(() -> setBabyInfo(p));
		case "User/setUserpasswordByPassword":
			return coded(() -> changePassword(p));
		case "Oauth/backPasswordByPhone":
			return coded(() -> resetByPhone(p));
		case "Oauth/backPasswordByEmail":
			return coded(() -> resetByEmail(p));
		case "Notifytion/get_message_count":
			return messageCount(p);
		case "Source/setCollection":
			return collect(p, true);
		case "Source/unCollection":
			return collect(p, false);
		default:
			return null;
		}
	}

	synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** The last mail the stand-in "sent" to this address, or null. */
	synchronized String mail(String email) {
		return mails.get(email);
	}

	/** The accounts of the data file ("accounts"), made once, before the first call is answered. */
	private synchronized void seed() {
		if (seeded) {
			return;
		}
		seeded = true;
		for (JSONObject a : StubBackend.start().list("accounts")) {
			User u = new User();
			u.uid = String.valueOf(nextUid++);
			u.uname = a.optString("uname");
			u.phone = a.optString("phone");
			u.email = a.optString("email");
			u.passwordHash = hash(u.uid, a.optString("password"));
			u.sex = a.optString("sex").equals("1") ? "男" : "女";
			u.birthday = parseDate(a.optString("birthday"));
			u.nickname = a.optString("nickname");
			byUid.put(u.uid, u);
		}
	}

	/** A call whose caller parses {"code", "message"}: a refusal is answered code 0. */
	private static JSONObject coded(java.util.function.Supplier<JSONObject> call) {
		try {
			return call.get();
		} catch (Refused e) {
			return StubBackend.obj("code", "0", "message", e.getMessage());
		}
	}

	private static JSONObject answer(String code, String message) {
		return StubBackend.obj("code", code, "message", message);
	}

	/** Oauth/GetTelCode: makes a 6-digit code for the phone; the log line is the "SMS". */
	synchronized JSONObject sendCode(String phone) {
		if (phone == null || !phone.matches("\\d{6,15}")) {
			throw new Refused("请输入正确的手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[stub] SMS to " + phone + ": verification code " + code);
		return StubBackend.obj("status", "1", "msg", "验证码已发送");
	}

	/** Oauth/register: uname, sex (1 boy / 0 girl), birthday Y-M-D, password, phone, verifyCode. */
	synchronized JSONObject register(Map<String, String> p) {
		String uname = decodeName(p.get("uname"));
		String phone = text(p.get("phone"));
		String password = p.get("password");
		String sex = text(p.get("sex"));
		if (uname.isEmpty()) {
			throw new Refused("用户名不能为空");
		}
		if (phone.isEmpty()) {
			throw new Refused("手机号不能为空");
		}
		String code = codes.get(phone);
		if (code == null || !code.equals(text(p.get("verifyCode")))) {
			throw new Refused("验证码错误");
		}
		if (password == null || password.isEmpty()) {
			throw new Refused("密码不能为空");
		}
		if (!sex.equals("1") && !sex.equals("0")) {
			throw new Refused("请选择宝宝性别");
		}
		LocalDate birthday = parseDate(p.get("birthday"));
		if (birthday == null || birthday.isAfter(LocalDate.now())) {
			throw new Refused("生日格式错误");
		}
		for (User other : byUid.values()) {
			if (other.uname.equals(uname)) {
				throw new Refused("用户名已存在");
			}
			if (other.phone.equals(phone)) {
				throw new Refused("该手机号已注册");
			}
		}
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.uname = uname;
		u.phone = phone;
		u.passwordHash = hash(u.uid, password);
		u.sex = sex.equals("1") ? "男" : "女";
		u.birthday = birthday;
		byUid.put(u.uid, u);
		codes.remove(phone);
		System.out.println("[stub] registered " + uname + " as uid " + u.uid);
		return issue(u, "注册成功");
	}

	/** Oauth/authorize_new: user name or phone (login, uname, username or phone) + password. */
	synchronized JSONObject login(Map<String, String> p) {
		String name = "";
		for (String key : new String[] {"login", "uname", "username", "phone"}) {
			if (name.isEmpty()) {
				name = decodeName(p.get(key));
			}
		}
		if (name.isEmpty()) {
			throw new Refused("请输入用户名");
		}
		for (User u : byUid.values()) {
			if (u.uname.equals(name) || u.phone.equals(name)) {
				if (!u.passwordHash.equals(hash(u.uid, p.get("password")))) {
					throw new Refused("密码错误");
				}
				return issue(u, "登录成功");
			}
		}
		throw new Refused("用户不存在");
	}

	/** The user whose avatar address (/img/avatar_UID_small.png or _big.png) this is, if one was uploaded. */
	synchronized User withAvatar(String path) {
		Matcher m = Pattern.compile("/img/avatar_(\\d+)_(small|big)\\.png").matcher(path);
		User u = m.matches() ? byUid.get(m.group(1)) : null;
		return u != null && u.avatar != null ? u : null;
	}

	/** User/getUserInfo by uid and/or oauth_token. */
	synchronized JSONObject userInfo(Map<String, String> p) {
		User u = auth(p);
		String avatar = "http://media.example/img/avatar_" + u.uid;
		long seconds = u.birthday.atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
		return StubBackend.obj("uid", u.uid, "uname", u.uname, "nickname", u.nickname, "sex", u.sex,
				"age", age(u.birthday), "intro", u.intro, "birthday", String.valueOf(seconds),
				"avatar_small", avatar + "_small.png", "avatar_big", avatar + "_big.png", "phone", u.phone);
	}

	/**
	 * User/faceUpdate: a new avatar (multipart "file", served from then on at the user's avatar
	 * addresses) and/or the intro ("description", sent in the query by the account screen). Answers
	 * status 1.
	 */
	synchronized JSONObject faceUpdate(Map<String, String> p) {
		User u = auth(p);
		if (p.containsKey("file")) {
			u.avatar = p.get("file").getBytes(StandardCharsets.ISO_8859_1);
			u.avatarType = p.get("file.type");
		}
		if (p.containsKey("description")) {
			u.intro = text(p.get("description"));
		}
		return StubBackend.obj("status", 1, "msg", "保存成功");
	}

	/** User/setBabyInfo: nickname, birthday Y-M-D, sex 1 boy / 0 girl. */
	synchronized JSONObject setBabyInfo(Map<String, String> p) {
		User u = auth(p);
		LocalDate birthday = parseDate(p.get("birthday"));
		String sex = text(p.get("sex"));
		if (birthday == null || birthday.isAfter(LocalDate.now())) {
			return answer("-1", "生日格式错误");
		}
		if (!sex.equals("1") && !sex.equals("0")) {
			return answer("-2", "请选择宝宝性别");
		}
		u.nickname = text(p.get("nickname"));
		u.birthday = birthday;
		u.sex = sex.equals("1") ? "男" : "女";
		return answer("1", "宝宝信息已保存");
	}

	/**
	 * User/setUserpasswordByPassword: oldpassword, newpassword. Codes as the change-password screen
	 * reads them: 0 old password empty, -4 old password wrong, -1 new password empty, -2 new
	 * password same as the old one, 1 changed.
	 */
	synchronized JSONObject changePassword(Map<String, String> p) {
		User u = auth(p);
		String oldPassword = text(p.get("oldpassword"));
		String newPassword = text(p.get("newpassword"));
		if (oldPassword.isEmpty()) {
			return answer("0", "请输入旧密码");
		}
		if (!u.passwordHash.equals(hash(u.uid, oldPassword))) {
			return answer("-4", "旧密码错误");
		}
		if (newPassword.isEmpty()) {
			return answer("-1", "请输入新密码");
		}
		if (newPassword.equals(oldPassword)) {
			return answer("-2", "新密码不能与旧密码相同");
		}
		u.passwordHash = hash(u.uid, newPassword);
		return answer("1", "密码修改成功");
	}

	/**
	 * Oauth/backPasswordByPhone: phone, code (from GetTelCode), password. Codes as the screen reads
	 * them: 0 phone empty, -1 code empty, -2 password empty, -3 phone not registered, -4 wrong code.
	 */
	synchronized JSONObject resetByPhone(Map<String, String> p) {
		String phone = text(p.get("phone"));
		String code = text(p.get("code"));
		String password = text(p.get("password"));
		if (phone.isEmpty()) {
			return answer("0", "手机号码为空");
		}
		if (code.isEmpty()) {
			return answer("-1", "验证码为空");
		}
		if (password.isEmpty()) {
			return answer("-2", "密码为空");
		}
		User u = null;
		for (User each : byUid.values()) {
			if (each.phone.equals(phone)) {
				u = each;
			}
		}
		if (u == null) {
			return answer("-3", "该手机号未注册");
		}
		if (!code.equals(codes.get(phone))) {
			return answer("-4", "验证码错误");
		}
		codes.remove(phone);
		u.passwordHash = hash(u.uid, password);
		return answer("1", "密码修改成功");
	}

	/**
	 * Oauth/backPasswordByEmail: email. Gives the account with that address a new password and
	 * "mails" it (log line, kept for mail()). 1 sent, -1 empty, -3 no account has that address.
	 */
	synchronized JSONObject resetByEmail(Map<String, String> p) {
		String email = text(p.get("email"));
		if (email.isEmpty()) {
			return answer("-1", "请填写邮箱");
		}
		for (User u : byUid.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				String password = randomHex().substring(0, 8);
				u.passwordHash = hash(u.uid, password);
				String mail = u.uname + "，您的新密码是 " + password + " ，请登录后修改。";
				mails.put(email, mail);
				System.out.println("[stub] mail to " + email + ": " + mail);
				return answer("1", "新密码已发送到您的邮箱，请查收");
			}
		}
		return answer("-3", "该邮箱未注册");
	}

	/** Notifytion/get_message_count: notices of the data file not yet delivered to the user. */
	synchronized JSONObject messageCount(Map<String, String> p) {
		User u = auth(p);
		int unread = 0;
		for (JSONObject n : notices) {
			if (!u.deliveredNotices.contains(n.optString("id"))) {
				unread++;
			}
		}
		return StubBackend.obj("status", "1", "count", unread);
	}

	/** Source/setCollection and unCollection: "ids" is one article id or a comma list. */
	synchronized JSONObject collect(Map<String, String> p, boolean add) {
		User u = auth(p);
		int changed = 0;
		for (String id : text(p.get("ids")).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			if (add ? u.collected.add(id.trim()) : u.collected.remove(id.trim())) {
				changed++;
			}
		}
		if (changed == 0) {
			return StubBackend.obj("code", 0, "message", add ? "已经收藏过了" : "没有收藏过");
		}
		return StubBackend.obj("code", 1, "message", add ? "收藏成功" : "取消收藏成功");
	}

	/** The article ids the calling user (uid, optionally with token) collected; none for a guest or an unknown uid. */
	synchronized Set<String> collectedBy(Map<String, String> p) {
		if (text(p.get("uid")).isEmpty()) {
			return Collections.emptySet();
		}
		try {
			return new HashSet<>(auth(p).collected);
		} catch (Refused e) {
			return Collections.emptySet();
		}
	}

	/**
	 * The user a call is for: by uid, by oauth_token, or both. A token (and secret) sent must be
	 * the ones last issued to that user.
	 */
	User auth(Map<String, String> p) {
		String uid = text(p.get("uid"));
		String token = text(p.get("oauth_token"));
		String secret = text(p.get("oauth_token_secret"));
		User u = null;
		if (!uid.isEmpty()) {
			u = byUid.get(uid);
			if (u == null) {
				throw new Refused("用户不存在");
			}
		}
		if (!token.isEmpty()) {
			if (u == null) {
				for (User each : byUid.values()) {
					if (token.equals(each.token)) {
						u = each;
					}
				}
			}
			if (u == null || !token.equals(u.token) || (!secret.isEmpty() && !secret.equals(u.secret))) {
				throw new Refused("登录已失效，请重新登录");
			}
		}
		if (u == null) {
			throw new Refused("请先登录");
		}
		return u;
	}

	/** New tokens for the user (older ones stop working). */
	private JSONObject issue(User u, String msg) {
		u.token = randomHex();
		u.secret = randomHex();
		return StubBackend.obj("status", "1", "msg", msg, "uid", u.uid,
				"oauth_token", u.token, "oauth_token_secret", u.secret);
	}

	private String randomHex() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static String hash(String uid, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256")
					.digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "3岁2月" style age, as the app's settings show it. */
	private static String age(LocalDate birthday) {
		Period p = Period.between(birthday, LocalDate.now());
		String s = (p.getYears() > 0 ? p.getYears() + "岁" : "") + (p.getMonths() > 0 ? p.getMonths() + "月" : "");
		return s.isEmpty() ? "0月" : s;
	}

	/** "Y-M-D" with or without zero padding, or null. */
	private static LocalDate parseDate(String s) {
		try {
			String[] f = s.trim().split("-");
			return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The sign-up screens URL-encode the name twice before the form encoding, so a name still
	 * carrying %XX escapes is decoded twice; plain names pass unchanged.
	 */
	private static String decodeName(String s) {
		s = text(s);
		if (s.matches(".*%[0-9A-Fa-f]{2}.*")) {
			try {
				s = URLDecoder.decode(URLDecoder.decode(s, "UTF-8"), "UTF-8");
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				// not an encoded name after all: keep it
			}
		}
		return s;
	}

	private static String text(String s) {
		return s == null ? "" : s.trim();
	}
}
