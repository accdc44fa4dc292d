/*
 * Login jobs of the SmartNotice server stand-in (stubs/server): student (sn4011), parent (sn4012) and
 * teacher (sn4013) by name + phone number, teacher by login id + password (sn4013b). A match starts a
 * login on the device's recipient id and answers its tokens, the member's photo and rows.
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Map;

/**
 * Logs a member in by matching a request against the data's members list, either by member type,
 * name and normalised phone number, or, for teachers (type "E"), by login id and password. The
 * first matching member gets a login started on the request's recipient id, and a new recipient id
 * is issued when the request has none. The answer carries the login and secure tokens, the photo
 * URL and the member's rows. With no match the answer has result code 4011. MyJobs.myInfo reuses
 * rows.
 */
public class MemberJobs {

	static void register(Map<String, Server.Job> jobs) {
		jobs.put("sn4011", (data, req) -> loginByPhone(data, req, "S"));
		jobs.put("sn4012", (data, req) -> loginByPhone(data, req, "F"));
		jobs.put("sn4013", (data, req) -> loginByPhone(data, req, "E"));
		jobs.put("sn4013b", MemberJobs::loginByAccount);
	}

	/** Digits only, with the country code 82 turned into the leading 0: "+82 10-1234-5678" -> "01012345678". */
	static String phone(String number) {
		String digits = number.replaceAll("\\D", "");
		// The length test keeps short local numbers: "821012345678" (12 digits) becomes
		// "01012345678", but a 10-digit "8212345678" stays as it is.
		return digits.startsWith("82") && digits.length() > 10 ? "0" + digits.substring(2) : digits;
	}

	static Object loginByPhone(Data data, Server.Request req, String type) {
		String name = req.str("name").trim();
		String tel = phone(req.str("tel_number"));
		for (Object m : data.list("members")) {
			JSONObject member = (JSONObject) m;
			// Only the request's name is trimmed, so a stored name with extra spaces never
			// matches.
			if (Data.str(member, "type").equals(type) && Data.str(member, "name").equals(name)
					&& !tel.isEmpty() && phone(Data.str(member, "tel")).equals(tel)) {
				return login(data, req, member);
			}
		}
		return Data.result("4011", "입력하신 이름과 전화번호로 등록된 회원이 없습니다.");
	}

	static Object loginByAccount(Data data, Server.Request req) {
		String id = req.str("login_id").trim();
		for (Object m : data.list("members")) {
			JSONObject member = (JSONObject) m;
			// The empty-id check keeps a teacher with no login_id from matching an empty login_id.
			// The password is compared untrimmed and exactly.
			if (Data.str(member, "type").equals("E") && !id.isEmpty() && Data.str(member, "login_id").equals(id)
					&& Data.str(member, "login_pwd").equals(req.str("login_pwd"))) {
				return login(data, req, member);
			}
		}
		return Data.result("4011", "아이디 또는 비밀번호가 일치하지 않습니다.");
	}

	private static Object login(Data data, Server.Request req, JSONObject member) {
		String recipientId = req.str("recipient_id");
		if (recipientId.isEmpty()) {
			recipientId = data.newRecipientId();
		}
		// startLogin first ends any other login on this recipient, so that login's secure tokens
		// stop resolving.
		Data.Login login = data.startLogin(recipientId, Data.str(member, "id"));
		JSONObject answer = Data.result("0000", "");
		answer.put("recipient_id", recipientId);
		answer.put("login_token", login.loginToken);
		// The secure token must be issued after startLogin, because it is tied to the new login.
		answer.put("secure_token", data.newSecureToken(login));
		answer.put("name", Data.str(member, "name"));
		answer.put("user_info", userInfo(data, member));
		answer.put("list", rows(data, member));
		return answer;
	}

	static JSONObject userInfo(Data data, JSONObject member) {
		JSONObject info = new JSONObject();
		info.put("photo_url", data.url(Data.str(member, "photo")));
		return info;
	}

	/**
	 * A member's rows: a student's academies {acad_name, std_sts, tel_no}, a parent's children's academies
	 * (with std_name), a teacher's departments {dept_fnm}.
	 */
	static JSONArray rows(Data data, JSONObject member) {
		JSONArray rows = new JSONArray();
		String type = Data.str(member, "type");
		if (type.equals("E")) {
			for (Object dept : Data.array(member, "depts")) {
				JSONObject row = new JSONObject();
				row.put("dept_fnm", Data.str(data.find("depts", "dept_cd", dept.toString()), "dept_fnm"));
				rows.add(row);
			}
		} else if (type.equals("F")) {
			for (Object child : Data.array(member, "children")) {
				JSONObject student = data.member(child.toString());
				// A child's rows come from the student branch below. An unknown child id gives a
				// null student, whose empty type and empty acads add no rows.
				for (Object row : rows(data, student)) {
					((JSONObject) row).put("std_name", Data.str(student, "name"));
					rows.add(row);
				}
			}
		} else {
			// Any type other than "E" or "F", including an empty one, is treated as a student.
			for (Object a : Data.array(member, "acads")) {
				JSONObject academy = data.academy(Data.str((JSONObject) a, "acad_cd"));
				JSONObject row = new JSONObject();
				row.put("acad_name", Data.str(academy, "acad_name"));
				row.put("std_sts", Data.str((JSONObject) a, "std_sts"));
				row.put("tel_no", Data.str(academy, "tel_no"));
				rows.add(row);
			}
		}
		return rows;
	}
}
