/*
 * Jobs of the SmartNotice server stand-in (stubs/server) for app start and push: version and banner
 * (sn1001), push registration (sn2001), push message lookup (sn2002), new notice count (sn2011),
 * login check (sn4001) and release (sn4015).
 */
package stubserver;

import org.json.simple.JSONObject;

import java.util.Map;

public class StartJobs {

	static void register(Map<String, Server.Job> jobs) {
		jobs.put("sn1001", StartJobs::version);
		jobs.put("sn2001", StartJobs::pushRegister);
		jobs.put("sn2002", StartJobs::pushReceive);
		jobs.put("sn2011", StartJobs::newMessage);
		jobs.put("sn4001", StartJobs::loginCheck);
		jobs.put("sn4015", StartJobs::release);
	}

	/** sn1001: the current version, whether the client's is older, and the banner. */
	static Object version(Data data, Server.Request req) {
		JSONObject app = data.obj("app");
		String version = Data.str(app, "version");
		JSONObject answer = Data.result("0000", "");
		answer.put("version", version);
		answer.put("update_yn", older(req.str("$version"), version) ? "Y" : "N");
		answer.put("force_yn", Data.str(app, "force_yn").equals("Y") ? "Y" : "N");
		answer.put("install_url", Data.str(app, "install_url"));
		JSONObject banner = (JSONObject) app.get("banner");
		if (banner != null) {
			JSONObject b = new JSONObject();
			b.put("image_url", data.url(Data.str(banner, "image")));
			b.put("link_url", data.url(Data.str(banner, "link")));
			answer.put("banner", b);
		}
		return answer;
	}

	/** Whether dotted version a is below b; an unknown version ("") is not. */
	static boolean older(String a, String b) {
		if (a.isEmpty()) {
			return false;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** sn2001: a device's push token gets a recipient id (the one sent, the one it had, or a new one). */
	static Object pushRegister(Data data, Server.Request req) {
		String token = req.str("token_id");
		if (token.isEmpty()) {
			return Data.result("9999", "token_id가 없습니다.");
		}
		String recipientId = req.str("recipient_id");
		if (recipientId.isEmpty()) {
			for (Map.Entry<String, String> e : data.recipients.entrySet()) {
				if (e.getValue().equals(token)) {
					recipientId = e.getKey();
				}
			}
		}
		if (recipientId.isEmpty()) {
			recipientId = data.newRecipientId();
		}
		data.recipients.put(recipientId, token);
		JSONObject answer = Data.result("0000", "");
		answer.put("recipient_id", recipientId);
		return answer;
	}

	/** sn2002: the article a push message is about; a reply push (type 91) carries the reply's article. */
	static Object pushReceive(Data data, Server.Request req) {
		JSONObject message = data.find("messages", "message_id", req.str("message_id"));
		JSONObject notice = message == null ? null : data.find("notices", "article_id", Data.str(message, "article_id"));
		if (notice == null) {
			return Data.result("9999", "메시지를 찾을 수 없습니다.");
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("article_id", Data.str(notice, "article_id"));
		answer.put("title", Data.str(notice, "title"));
		String commentId = Data.str(message, "comment_id");
		if (commentId.isEmpty()) {
			answer.put("article_type", Data.str(notice, "article_type"));
		} else {
			JSONObject comment = null;
			for (Object c : Data.array(notice, "comments")) {
				if (Data.str((JSONObject) c, "comment_id").equals(commentId)) {
					comment = (JSONObject) c;
				}
			}
			JSONObject commentData = new JSONObject();
			commentData.put("article_id", Data.str(notice, "article_id"));
			commentData.put("article_type", Data.str(notice, "article_type"));
			commentData.put("comment_photo_url", comment == null ? "" : data.url(Data.str(data.member(Data.str(comment, "member")), "photo")));
			answer.put("article_type", "91");
			answer.put("comment_data", commentData);
		}
		return answer;
	}

	/** sn2011: how many notices were shown after max_disp. */
	static Object newMessage(Data data, Server.Request req) {
		String max = req.str("max_disp");
		int count = 0;
		for (Object n : data.list("notices")) {
			if (Data.str((JSONObject) n, "disp_date").compareTo(max) > 0) {
				count++;
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("new_count", String.valueOf(count));
		return answer;
	}

	/** sn4001: the login of recipient_id + login_token still holds: a new secure token. */
	static Object loginCheck(Data data, Server.Request req) {
		Data.Login login = data.logins.get(req.str("login_token"));
		if (login == null || !login.recipientId.equals(req.str("recipient_id"))) {
			return Data.result("4001", "로그인 정보가 만료되었습니다. 다시 인증해 주세요.");
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("secure_token", data.newSecureToken(login));
		answer.put("user_info", MemberJobs.userInfo(data, data.member(login.memberId)));
		return answer;
	}

	/** sn4015: ends the login named by $secure_token; the device gets a new recipient id. */
	static Object release(Data data, Server.Request req) {
		Data.Login login = data.login(req);
		if (login == null) {
			return Data.noLogin();
		}
		data.endLogin(login);
		String token = data.recipients.remove(login.recipientId);
		String recipientId = data.newRecipientId();
		data.recipients.put(recipientId, token == null ? "" : token);
		JSONObject answer = Data.result("0000", "권한이 해제되었습니다.");
		answer.put("recipient_id", recipientId);
		return answer;
	}
}
