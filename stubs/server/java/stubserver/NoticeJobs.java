/*
 * Notice jobs of the SmartNotice server stand-in (stubs/server): the notice list pages (sn3011), newest
 * first by disp_date, for the home list ("all") and the three notice tabs; a notice's detail with a page
 * of its replies (sn3021); writing and deleting a reply (sn3022, sn3023); a teacher's writing, modifying
 * and deleting of an academy notice (sn3031, sn3032, sn3033) for the departments he may write to (sn4016).
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NoticeJobs {

	static void register(Map<String, Server.Job> jobs) {
		jobs.put("sn3011", NoticeJobs::list);
		jobs.put("sn3021", NoticeJobs::detail);
		jobs.put("sn3022", NoticeJobs::replyWrite);
		jobs.put("sn3023", NoticeJobs::replyDelete);
		jobs.put("sn3031", NoticeJobs::write);
		jobs.put("sn3032", NoticeJobs::modify);
		jobs.put("sn3033", NoticeJobs::delete);
		jobs.put("sn4016", NoticeJobs::deptList);
	}

	/** The article types a list shows: tab "0" notices, "2" notifications, "1" entrance info, each with its academy type. */
	static List<String> types(String listType) {
		switch (listType) {
			case "all": return Arrays.asList("0", "1", "2", "3", "4", "5");
			case "0": return Arrays.asList("0", "4");
			case "1": return Arrays.asList("1", "5");
			case "2": return Arrays.asList("2", "3");
			default: return new ArrayList<String>();
		}
	}

	/** The notices of the given types, newest disp_date first. */
	static List<JSONObject> notices(Data data, List<String> types) {
		List<JSONObject> notices = new ArrayList<JSONObject>();
		for (Object n : data.list("notices")) {
			if (types.contains(Data.str((JSONObject) n, "article_type"))) {
				notices.add((JSONObject) n);
			}
		}
		notices.sort((a, b) -> Data.str(b, "disp_date").compareTo(Data.str(a, "disp_date")));
		return notices;
	}

	/** sn3011: a page of page_size notices; "refresh" the newest, "next" those older than min_disp. */
	static Object list(Data data, Server.Request req) {
		boolean next = req.str("get_type").equals("next");
		String min = req.str("min_disp");
		int size = Data.integer(data.root, "page_size");
		JSONArray list = new JSONArray();
		for (JSONObject notice : notices(data, types(req.str("list_type")))) {
			if (list.size() < size && (!next || Data.str(notice, "disp_date").compareTo(min) < 0)) {
				list.add(row(data, notice));
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** A notice as the lists show it. */
	static JSONObject row(Data data, JSONObject notice) {
		JSONObject row = new JSONObject();
		for (String key : new String[] {"article_id", "article_type", "title", "contents", "reg_date", "disp_date", "image_name", "file_name"}) {
			row.put(key, Data.str(notice, key));
		}
		// the academy types (4, 5) are dated by day: yyyyMMdd
		if ("4".equals(row.get("article_type")) || "5".equals(row.get("article_type"))) {
			row.put("reg_date", Data.str(notice, "reg_date").substring(0, 8));
		}
		row.put("comment_count", String.valueOf(Data.array(notice, "comments").size()));
		row.put("image_url", data.url(Data.str(notice, "image")));
		row.put("image_url_t", data.url(Data.str(notice, "image_t")));
		row.put("file_url", data.url(Data.str(notice, "file")));
		return row;
	}

	// ---- detail and replies

	/** sn3021: the notice (info, unless info_yn is "N") and page_size of its replies, newest first, older than min_comment_id if given. */
	static Object detail(Data data, Server.Request req) {
		JSONObject notice = data.find("notices", "article_id", req.str("article_id"));
		if (notice == null) {
			return Data.result("9999", "게시글을 찾을 수 없습니다.");
		}
		JSONObject member = data.member(req);
		boolean mine = mine(notice, member);
		JSONObject answer = Data.result("0000", "");
		if (!req.str("info_yn").equals("N")) {
			JSONObject info = row(data, notice);
			info.put("image_size", Data.str(notice, "image_size"));
			info.put("file_size", Data.str(notice, "file_size"));
			info.put("member_name", memberName(data, notice));
			info.put("dept_list", Data.str(notice, "dept_list"));
			info.put("my_yn", mine ? "Y" : "N");
			info.put("editable_yn", mine ? "Y" : "N");
			answer.put("info", info);
		}
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (Object c : Data.array(notice, "comments")) {
			comments.add((JSONObject) c);
		}
		comments.sort((a, b) -> Data.str(b, "comment_id").compareTo(Data.str(a, "comment_id")));
		String min = req.str("min_comment_id");
		int size = Data.integer(data.root, "page_size");
		JSONArray list = new JSONArray();
		for (JSONObject comment : comments) {
			if (list.size() < size && (min.isEmpty() || Data.str(comment, "comment_id").compareTo(min) < 0)) {
				JSONObject writer = data.member(Data.str(comment, "member"));
				boolean myComment = member != null && Data.str(comment, "member").equals(Data.str(member, "id"));
				JSONObject row = new JSONObject();
				row.put("comment_id", Data.str(comment, "comment_id"));
				row.put("comment_text", Data.str(comment, "text"));
				row.put("name", Data.str(writer, "name"));
				row.put("photo_url", data.url(Data.str(writer, "photo")));
				row.put("reg_date", Data.str(comment, "reg_date"));
				row.put("my_yn", myComment ? "Y" : "N");
				row.put("editable_yn", myComment || mine ? "Y" : "N");
				list.add(row);
			}
		}
		answer.put("comment_list", list);
		return answer;
	}

	/** The writer shown for a notice: its member_name, or the name of the member who wrote it. */
	static String memberName(Data data, JSONObject notice) {
		String name = Data.str(notice, "member_name");
		return name.isEmpty() ? Data.str(data.member(Data.str(notice, "member")), "name") : name;
	}

	/** Whether the notice was written by the member. */
	static boolean mine(JSONObject notice, JSONObject member) {
		return member != null && Data.str(notice, "member").equals(Data.str(member, "id"));
	}

	/** sn3022: a reply of the logged-in member (1 to 200 characters, "name|text" when tagged; not on notifications), and its reply push message. */
	static Object replyWrite(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONObject notice = data.find("notices", "article_id", req.str("article_id"));
		if (notice == null || types("2").contains(Data.str(notice, "article_type"))) {
			return Data.result("9999", "댓글을 쓸 수 없는 게시글입니다.");
		}
		String text = req.str("comment_text").trim();
		if (text.isEmpty() || text.length() > 200) {
			return Data.result("9999", "댓글은 200자까지 쓸 수 있습니다.");
		}
		List<String> ids = new ArrayList<String>();
		for (Object n : data.list("notices")) {
			for (Object c : Data.array((JSONObject) n, "comments")) {
				ids.add(Data.str((JSONObject) c, "comment_id"));
			}
		}
		JSONObject comment = new JSONObject();
		comment.put("comment_id", nextId("C", ids));
		comment.put("member", Data.str(member, "id"));
		comment.put("text", text);
		// the replies it answers ([{"comment_id": ...}]), kept for the reply push
		comment.put("tags", req.body.get("tag_comment_list"));
		comment.put("reg_date", Data.date(0, "yyyyMMddHHmmss"));
		JSONArray comments = Data.array(notice, "comments");
		comments.add(comment);
		notice.put("comments", comments);
		JSONObject message = push(data, notice);
		message.put("comment_id", Data.str(comment, "comment_id"));
		JSONObject answer = Data.result("0000", "");
		answer.put("comment_id", Data.str(comment, "comment_id"));
		return answer;
	}

	/** sn3023: deletes a reply the logged-in member wrote, or any reply on a notice he wrote. */
	static Object replyDelete(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONObject notice = data.find("notices", "article_id", req.str("article_id"));
		for (Object c : Data.array(notice, "comments")) {
			JSONObject comment = (JSONObject) c;
			if (Data.str(comment, "comment_id").equals(req.str("comment_id"))) {
				if (!mine(notice, member) && !Data.str(comment, "member").equals(Data.str(member, "id"))) {
					return Data.result("9999", "삭제할 수 없습니다.");
				}
				Data.array(notice, "comments").remove(comment);
				return Data.result("0000", "");
			}
		}
		return Data.result("9999", "댓글을 찾을 수 없습니다.");
	}

	// ---- a teacher's notices

	/** sn4016: the departments the logged-in teacher may write to. */
	static Object deptList(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		if (!Data.str(member, "type").equals("E")) {
			return Data.result("4016", "공지를 쓸 권한이 없습니다.");
		}
		JSONArray list = new JSONArray();
		for (Object dept : Data.array(member, "depts")) {
			JSONObject row = new JSONObject();
			row.put("dept_cd", dept.toString());
			row.put("dept_fnm", Data.str(data.find("depts", "dept_cd", dept.toString()), "dept_fnm"));
			list.add(row);
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** sn3031: an academy notice (type "4") of the logged-in teacher for the departments of dept_list, with the file part as its image. */
	static Object write(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		List<String> depts = Arrays.asList(req.str("dept_list").split(","));
		if (req.str("dept_list").isEmpty() || !Data.array(member, "depts").containsAll(depts)) {
			return Data.result("9999", "공지를 쓸 수 없는 대상입니다.");
		}
		if (req.str("contents").trim().isEmpty()) {
			return Data.result("9999", "내용을 입력하세요.");
		}
		List<String> ids = new ArrayList<String>();
		for (Object n : data.list("notices")) {
			ids.add(Data.str((JSONObject) n, "article_id"));
		}
		String now = Data.date(0, "yyyyMMddHHmmss");
		JSONObject notice = new JSONObject();
		notice.put("article_id", nextId("N", ids));
		notice.put("article_type", "4");
		notice.put("acad_cd", Data.str(data.find("depts", "dept_cd", depts.get(0)), "acad_cd"));
		notice.put("dept_list", req.str("dept_list"));
		notice.put("member", Data.str(member, "id"));
		notice.put("reg_date", now);
		notice.put("disp_date", now);
		notice.put("comments", new JSONArray());
		setContents(notice, req.str("contents"));
		if (req.file != null) {
			setImage(data, notice, req);
		}
		data.list("notices").add(notice);
		push(data, notice);
		JSONObject answer = Data.result("0000", "");
		answer.put("article_id", Data.str(notice, "article_id"));
		return answer;
	}

	/** sn3032: new contents of the logged-in teacher's notice; image_del_yn / file_del_yn drop the image / file, a file part replaces the image. */
	static Object modify(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONObject notice = data.find("notices", "article_id", req.str("article_id"));
		if (notice == null || !mine(notice, member)) {
			return Data.result("9999", "수정할 수 없는 게시글입니다.");
		}
		if (req.str("contents").trim().isEmpty()) {
			return Data.result("9999", "내용을 입력하세요.");
		}
		setContents(notice, req.str("contents"));
		if (!req.str("dept_list").isEmpty()) {
			notice.put("dept_list", req.str("dept_list"));
		}
		if (req.str("image_del_yn").equals("Y")) {
			for (String key : new String[] {"image", "image_t", "image_name", "image_size"}) {
				notice.remove(key);
			}
		}
		if (req.str("file_del_yn").equals("Y")) {
			for (String key : new String[] {"file", "file_name", "file_size"}) {
				notice.remove(key);
			}
		}
		if (req.file != null) {
			setImage(data, notice, req);
		}
		return Data.result("0000", "");
	}

	/** sn3033: deletes the logged-in member's notice. */
	static Object delete(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONObject notice = data.find("notices", "article_id", req.str("article_id"));
		if (notice == null || !mine(notice, member)) {
			return Data.result("9999", "삭제할 수 없는 게시글입니다.");
		}
		data.list("notices").remove(notice);
		return Data.result("0000", "삭제되었습니다.");
	}

	/** The contents, and as title their first line (at most 30 characters). */
	static void setContents(JSONObject notice, String contents) {
		String title = contents.trim().split("\n")[0].trim();
		notice.put("title", title.length() > 30 ? title.substring(0, 30) : title);
		notice.put("contents", contents);
	}

	/** The uploaded file part becomes the notice's image (and thumbnail), served under a new name at files/. */
	static void setImage(Data data, JSONObject notice, Server.Request req) {
		int dot = req.fileName.lastIndexOf('.');
		String ext = dot < 0 ? ".jpg" : req.fileName.substring(dot).toLowerCase();
		String name;
		int n = 1;
		do {
			name = "notice_" + Data.str(notice, "article_id").toLowerCase() + "_" + n++ + ext;
		} while (data.uploads.containsKey(name));
		data.uploads.put(name, req.file);
		notice.put("image", name);
		notice.put("image_t", name);
		notice.put("image_name", req.fileName.isEmpty() ? name : req.fileName);
		notice.put("image_size", String.valueOf(req.file.length));
	}

	/** A new push message about the notice, for sn2002. */
	static JSONObject push(Data data, JSONObject notice) {
		List<String> ids = new ArrayList<String>();
		for (Object m : data.list("messages")) {
			ids.add(Data.str((JSONObject) m, "message_id"));
		}
		JSONObject message = new JSONObject();
		message.put("message_id", nextId("P", ids));
		message.put("article_id", Data.str(notice, "article_id"));
		data.list("messages").add(message);
		return message;
	}

	/** The next id after the highest of the ids: prefix and four digits, "C0006" -> "C0007". */
	static String nextId(String prefix, List<String> ids) {
		int max = 0;
		for (String id : ids) {
			String digits = id.substring(Math.min(prefix.length(), id.length())).replaceAll("\\D", "");
			if (id.startsWith(prefix) && !digits.isEmpty()) {
				max = Math.max(max, Integer.parseInt(digits));
			}
		}
		return String.format("%s%04d", prefix, max + 1);
	}
}
