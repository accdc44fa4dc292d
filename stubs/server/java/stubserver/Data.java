/*
 * Data of the SmartNotice server stand-in (stubs/server): data.json as loaded at start, plus the state kept
 * in memory while it runs: push recipients, logins (recipient id, login token, secure tokens -> member)
 * and uploaded files. Every change is lost at stop; a fresh start reloads data.json.
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

	/** One login of a member on one device (recipient). */
	public static class Login {
		public final String recipientId;
		public final String loginToken;
		public final String memberId;
		public final List<String> secureTokens = new ArrayList<String>();

		Login(String recipientId, String loginToken, String memberId) {
			this.recipientId = recipientId;
			this.loginToken = loginToken;
			this.memberId = memberId;
		}
	}

	public final JSONObject root;
	public String baseUrl = "";
	/** recipient_id -> push token_id ("" before sn2001) */
	public final Map<String, String> recipients = new HashMap<String, String>();
	/** login_token -> login */
	public final Map<String, Login> logins = new HashMap<String, Login>();
	/** secure_token -> login */
	public final Map<String, Login> secureTokens = new HashMap<String, Login>();
	/** files/<name> -> bytes, for files the app uploads */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private final SecureRandom random = new SecureRandom();

	private Data(JSONObject root) {
		this.root = root;
	}

	static Data load() throws Exception {
		InputStream in = Server.class.getResourceAsStream("/data.json");
		if (in == null) {
			in = new FileInputStream("stubs/server/data.json");
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Data((JSONObject) new JSONParser().parse(reader));
		}
	}

	// ---- reading the data

	public JSONArray list(String key) {
		JSONArray list = (JSONArray) root.get(key);
		if (list == null) {
			list = new JSONArray();
			root.put(key, list);
		}
		return list;
	}

	public JSONObject obj(String key) {
		JSONObject obj = (JSONObject) root.get(key);
		return obj == null ? new JSONObject() : obj;
	}

	/** The first row of a list whose field equals value, or null. */
	public JSONObject find(String listKey, String field, String value) {
		for (Object row : list(listKey)) {
			if (str((JSONObject) row, field).equals(value)) {
				return (JSONObject) row;
			}
		}
		return null;
	}

	/** A field as text, "" when absent. */
	public static String str(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.get(key);
		return value == null ? "" : value.toString();
	}

	public static JSONArray array(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.get(key);
		return value == null ? new JSONArray() : (JSONArray) value;
	}

	public static int integer(JSONObject obj, String key) {
		String value = str(obj, key);
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	public JSONObject member(String id) {
		return find("members", "id", id);
	}

	public JSONObject academy(String acadCd) {
		return find("academies", "acad_cd", acadCd);
	}

	/** The URL the app fetches a data file by; "" for no file. */
	public String url(String name) {
		return name == null || name.isEmpty() ? "" : baseUrl + "files/" + name;
	}

	/** Today moved by days, in the given pattern (yyyyMMdd etc.). */
	public static String date(int days, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	/** An answer carrying only a result code and message. */
	public static JSONObject result(String code, String message) {
		JSONObject answer = new JSONObject();
		answer.put("result_code", code);
		answer.put("result_message", message);
		return answer;
	}

	/** The answer to a job that needs a login when `$secure_token` names none. */
	public static JSONObject noLogin() {
		return result("4001", "로그인 정보가 없습니다. 다시 인증해 주세요.");
	}

	// ---- state: recipients and logins

	public String newRecipientId() {
		String id;
		do {
			id = "R" + (100000000 + random.nextInt(900000000));
		} while (recipients.containsKey(id));
		recipients.put(id, "");
		return id;
	}

	public String newToken() {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			token.append(String.format("%02x", random.nextInt(256)));
		}
		return token.toString();
	}

	/** A new login of the member on the recipient, replacing the recipient's earlier one. */
	public Login startLogin(String recipientId, String memberId) {
		for (Login old : new ArrayList<Login>(logins.values())) {
			if (old.recipientId.equals(recipientId)) {
				endLogin(old);
			}
		}
		if (!recipients.containsKey(recipientId)) {
			recipients.put(recipientId, "");
		}
		Login login = new Login(recipientId, newToken(), memberId);
		logins.put(login.loginToken, login);
		return login;
	}

	/** A new secure token for the login; the earlier ones stay valid until the login ends. */
	public String newSecureToken(Login login) {
		String token = newToken();
		login.secureTokens.add(token);
		secureTokens.put(token, login);
		return token;
	}

	public void endLogin(Login login) {
		logins.remove(login.loginToken);
		for (String token : login.secureTokens) {
			secureTokens.remove(token);
		}
	}

	/** The login a request's $secure_token names, or null. */
	public Login login(Server.Request req) {
		return secureTokens.get(req.str("$secure_token"));
	}

	/** The member a request's $secure_token names, or null. */
	public JSONObject member(Server.Request req) {
		Login login = login(req);
		return login == null ? null : member(login.memberId);
	}
}
