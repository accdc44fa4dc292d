/*
 * My-page jobs of the SmartNotice server stand-in (stubs/server), for the member the request's
 * $secure_token names: learners and academies (sn5012), points (sn5001), mobile enrolment cards (sn5011),
 * my info (sn5021), coupons (sn5031) and the teacher's attendance book: codes (sn5041), schedules (sn5042),
 * periods (sn5043), students with their marks (sn5044), saving marks (sn5045, kept in memory) and a
 * message to a parent (sn5046, recorded in the data's sms list, not sent).
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MyJobs {

	static void register(Map<String, Server.Job> jobs) {
		jobs.put("sn5012", MyJobs::learners);
		jobs.put("sn5001", MyJobs::points);
		jobs.put("sn5011", MyJobs::mobileCards);
		jobs.put("sn5021", MyJobs::myInfo);
		jobs.put("sn5031", MyJobs::coupons);
		jobs.put("sn5041", MyJobs::attendCodes);
		jobs.put("sn5042", MyJobs::schedules);
		jobs.put("sn5043", MyJobs::periods);
		jobs.put("sn5044", MyJobs::students);
		jobs.put("sn5045", MyJobs::saveAttendance);
		jobs.put("sn5046", MyJobs::sendMessage);
	}

	/** The students a member stands for: a student itself, a parent's children, none for a teacher. */
	static List<JSONObject> students(Data data, JSONObject member) {
		List<JSONObject> students = new ArrayList<JSONObject>();
		String type = Data.str(member, "type");
		if (type.equals("S")) {
			students.add(member);
		} else if (type.equals("F")) {
			for (Object child : Data.array(member, "children")) {
				students.add(data.member(child.toString()));
			}
		}
		return students;
	}

	/** Whether std_no is one of the member's students. */
	static boolean owns(Data data, JSONObject member, String stdNo) {
		for (JSONObject student : students(data, member)) {
			if (!stdNo.isEmpty() && Data.str(student, "std_no").equals(stdNo)) {
				return true;
			}
		}
		return false;
	}

	/** sn5012: one row per student and academy {std_no, std_name, acad_cd, std_sts, acad_name}. */
	static Object learners(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONArray list = new JSONArray();
		for (JSONObject student : students(data, member)) {
			for (Object a : Data.array(student, "acads")) {
				String acadCd = Data.str((JSONObject) a, "acad_cd");
				JSONObject row = new JSONObject();
				row.put("std_no", Data.str(student, "std_no"));
				row.put("std_name", Data.str(student, "name"));
				row.put("acad_cd", acadCd);
				row.put("std_sts", Data.str((JSONObject) a, "std_sts"));
				row.put("acad_name", Data.str(data.academy(acadCd), "acad_name"));
				list.add(row);
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** sn5001: a student's points of the last `period` months, newest first, and the balance of all points. */
	static Object points(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String stdNo = req.str("std_no");
		String period = req.str("period");
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -(period.matches("\\d+") ? Integer.parseInt(period) : 1));
		String fromDate = new SimpleDateFormat("yyyyMMdd").format(from.getTime());

		List<JSONObject> rows = new ArrayList<JSONObject>();
		int total = 0;
		if (owns(data, member, stdNo)) {
			for (Object p : data.list("points")) {
				JSONObject point = (JSONObject) p;
				if (!Data.str(point, "std_no").equals(stdNo)) {
					continue;
				}
				total += Integer.parseInt(Data.str(point, "point_amt"));
				String pointDt = Data.date(-Data.integer(point, "days_ago"), "yyyyMMdd");
				if (pointDt.compareTo(fromDate) >= 0) {
					JSONObject row = new JSONObject();
					row.put("acad_name", Data.str(data.academy(Data.str(point, "acad_cd")), "acad_name"));
					row.put("goods_name", Data.str(point, "goods_name"));
					row.put("point_dt", pointDt);
					row.put("point_div", Data.str(point, "point_div"));
					row.put("point_amt", Data.str(point, "point_amt"));
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> Data.str(b, "point_dt").compareTo(Data.str(a, "point_dt")));
		JSONArray list = new JSONArray();
		list.addAll(rows);
		JSONObject info = new JSONObject();
		info.put("point_amt", String.valueOf(total));
		JSONObject answer = Data.result("0000", "");
		answer.put("point_info", info);
		answer.put("list", list);
		return answer;
	}

	/** sn5011: a student's enrolment cards at one academy, newest month first, with the academy's image. */
	static Object mobileCards(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String stdNo = req.str("std_no");
		String acadCd = req.str("acad_cd");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (owns(data, member, stdNo)) {
			JSONObject student = data.find("members", "std_no", stdNo);
			for (Object c : data.list("mobile_cards")) {
				JSONObject card = (JSONObject) c;
				if (Data.str(card, "std_no").equals(stdNo) && Data.str(card, "acad_cd").equals(acadCd)) {
					JSONObject row = new JSONObject();
					row.put("tlsn_yymm", Data.str(card, "tlsn_yymm"));
					row.put("goods_name", Data.str(card, "goods_name"));
					row.put("paid_yn", Data.str(card, "paid_yn").equals("Y") ? "Y" : "N");
					row.put("std_no", stdNo);
					row.put("std_name", Data.str(student, "name"));
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> Data.str(b, "tlsn_yymm").compareTo(Data.str(a, "tlsn_yymm")));
		JSONArray list = new JSONArray();
		list.addAll(rows);
		JSONObject answer = Data.result("0000", "");
		answer.put("acad_image_url", data.url(Data.str(data.academy(acadCd), "image")));
		answer.put("list", list);
		return answer;
	}

	/** sn5021: the member's photo, name, phone, type and number, and the rows of that type. */
	static Object myInfo(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("member_type", Data.str(member, "type"));
		answer.put("name", Data.str(member, "name"));
		answer.put("tel_number", Data.str(member, "tel"));
		answer.put("std_no", Data.str(member, "std_no"));
		answer.put("emp_no", Data.str(member, "emp_no"));
		answer.put("photo_url", data.url(Data.str(member, "photo")));
		answer.put("list", MemberJobs.rows(data, member));
		return answer;
	}

	/** sn5031: the member's coupons {coupon_id, coupon_type, exp_date}, expired ones left out. */
	static Object coupons(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONArray list = new JSONArray();
		for (Object c : data.list("coupons")) {
			JSONObject coupon = (JSONObject) c;
			if (Data.str(coupon, "member").equals(Data.str(member, "id")) && Data.integer(coupon, "days_left") >= 0) {
				JSONObject row = new JSONObject();
				row.put("coupon_id", Data.str(coupon, "coupon_id"));
				row.put("coupon_type", Data.str(coupon, "coupon_type"));
				row.put("exp_date", Data.date(Data.integer(coupon, "days_left"), "yyyyMMdd"));
				list.add(row);
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("coupon_list", list);
		return answer;
	}

	/** Whether the member is a teacher of the department (the app's acad_cd). */
	static boolean teaches(JSONObject member, String deptCd) {
		return Data.str(member, "type").equals("E") && Data.array(member, "depts").contains(deptCd);
	}

	/** sn5041: the attendance status codes (01 출석 .. 04 조퇴) and their detail codes, in the data's order. */
	static Object attendCodes(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONArray absn = new JSONArray();
		JSONArray detail = new JSONArray();
		if (teaches(member, req.str("acad_cd"))) {
			absn.addAll(data.list("absn_list"));
			detail.addAll(data.list("absn_detail_list"));
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("absn_list", absn);
		answer.put("absn_detail_list", detail);
		return answer;
	}

	/** sn5042: the schedules of the teacher's department (acad_cd); every schedule runs on every date. */
	static Object schedules(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String deptCd = req.str("acad_cd");
		JSONArray list = new JSONArray();
		if (teaches(member, deptCd)) {
			for (Object s : data.list("schedules")) {
				JSONObject schedule = (JSONObject) s;
				if (Data.str(schedule, "acad_cd").equals(deptCd)) {
					JSONObject row = new JSONObject();
					for (String key : new String[] {"acad_cd", "schd_cd", "schd_nm", "time_cnt_basi_cd"}) {
						row.put(key, Data.str(schedule, key));
					}
					list.add(row);
				}
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("schd_list", list);
		return answer;
	}

	private static final String[] PERIOD_KEYS = {"title", "room_full_nm", "grd_nm", "acad_grp_nm", "sch_time",
			"lecturer_seq", "lecturer_nm", "lecturer", "lec_room", "multi_cnt", "schd_cd", "lttm_cd", "lttm_nm",
			"room_cd", "upper_cors_nm", "class_cd", "class_nm", "cors_cd", "cors_nm", "sub_lec_yn", "hap_yn", "st_tm", "end_tm"};

	/** sn5043: the periods of a schedule on lsn_dt, in the data's order, with the date and its weekday. */
	static Object periods(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String deptCd = req.str("acad_cd");
		String schdCd = req.str("schd_cd");
		String lsnDt = req.str("lsn_dt");
		JSONObject schedule = data.find("schedules", "schd_cd", schdCd);
		JSONArray list = new JSONArray();
		if (teaches(member, deptCd) && Data.str(schedule, "acad_cd").equals(deptCd)) {
			String[] weekday = weekday(lsnDt);
			for (Object p : data.list("periods")) {
				JSONObject period = (JSONObject) p;
				if (Data.str(period, "schd_cd").equals(schdCd)) {
					JSONObject row = new JSONObject();
					for (String key : PERIOD_KEYS) {
						row.put(key, Data.str(period, key));
					}
					row.put("acad_cd", deptCd);
					row.put("lsn_dt", lsnDt);
					row.put("wday_cd", weekday[0]);
					row.put("wday_nm", weekday[1]);
					list.add(row);
				}
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("lttm_list", list);
		return answer;
	}

	/** A yyyyMMdd date's weekday as {code 1 (Sunday) .. 7, name}; {"", ""} for no date. */
	static String[] weekday(String yyyyMMdd) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd));
			int day = cal.get(Calendar.DAY_OF_WEEK);
			return new String[] {String.valueOf(day), "일월화수목금토".substring(day - 1, day)};
		} catch (java.text.ParseException e) {
			return new String[] {"", ""};
		}
	}

	/** The saved mark of one student in one period on one date, or null. */
	static JSONObject mark(Data data, String date, String schdCd, String lttmCd, String classCd, String stdNo) {
		for (Object a : data.list("attendance")) {
			JSONObject mark = (JSONObject) a;
			if (Data.str(mark, "attend_absn_dt").equals(date) && Data.str(mark, "schd_cd").equals(schdCd)
					&& Data.str(mark, "lttm_cd").equals(lttmCd) && Data.str(mark, "class_cd").equals(classCd)
					&& Data.str(mark, "std_no").equals(stdNo)) {
				return mark;
			}
		}
		return null;
	}

	/** sn5044: the students of a period's class on absn_dt, each with the mark saved for it (status "00", the app's "선택", when none). */
	static Object students(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String deptCd = req.str("acad_cd");
		String classCd = req.str("class_cd");
		JSONObject period = null;
		for (Object p : data.list("periods")) {
			if (Data.str((JSONObject) p, "schd_cd").equals(req.str("schd_cd")) && Data.str((JSONObject) p, "lttm_cd").equals(req.str("lttm_cd"))
					&& Data.str((JSONObject) p, "class_cd").equals(classCd)) {
				period = (JSONObject) p;
			}
		}
		JSONArray list = new JSONArray();
		if (teaches(member, deptCd) && period != null) {
			for (Object s : data.list("students")) {
				JSONObject student = (JSONObject) s;
				if (Data.str(student, "class_cd").equals(classCd)) {
					String stdNo = Data.str(student, "std_no");
					JSONObject mark = mark(data, req.str("absn_dt"), req.str("schd_cd"), req.str("lttm_cd"), classCd, stdNo);
					JSONObject row = new JSONObject();
					row.put("std_no", stdNo);
					row.put("nm", Data.str(student, "nm"));
					row.put("parent_ctel_no", Data.str(student, "parent_ctel_no"));
					row.put("acad_cd", deptCd);
					row.put("class_cd", classCd);
					row.put("class_nm", Data.str(period, "class_nm"));
					row.put("cors_cd", Data.str(period, "cors_cd"));
					row.put("attend_absn_div_cd", mark == null ? "00" : Data.str(mark, "attend_absn_div_cd"));
					row.put("attend_absn_detail_div_cd", Data.str(mark, "attend_absn_detail_div_cd"));
					row.put("absn_rsn", Data.str(mark, "rsn"));
					list.add(row);
				}
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("std_list", list);
		return answer;
	}

	/** sn5045: stores each entry's mark (an entry with an empty status code clears the student's mark). */
	static Object saveAttendance(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		Object sent = req.body.get("attend_list");
		if (!(sent instanceof JSONArray) || ((JSONArray) sent).isEmpty()) {
			return Data.result("9999", "저장할 출결 정보가 없습니다.");
		}
		for (Object e : (JSONArray) sent) {
			if (!teaches(member, Data.str((JSONObject) e, "acad_cd"))) {
				return Data.result("9999", "출결을 저장할 권한이 없습니다.");
			}
		}
		JSONArray attendance = data.list("attendance");
		for (Object e : (JSONArray) sent) {
			JSONObject entry = (JSONObject) e;
			JSONObject old = mark(data, Data.str(entry, "attend_absn_dt"), Data.str(entry, "schd_cd"),
					Data.str(entry, "lttm_cd"), Data.str(entry, "class_cd"), Data.str(entry, "std_no"));
			attendance.remove(old);
			if (!Data.str(entry, "attend_absn_div_cd").isEmpty()) {
				JSONObject mark = new JSONObject();
				mark.putAll(entry);
				mark.put("member", Data.str(member, "id"));
				attendance.add(mark);
			}
		}
		return Data.result("0000", "");
	}

	/** sn5046: records each message to a parent in the sms list; nothing is sent. */
	static Object sendMessage(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		Object sent = req.body.get("message_list");
		if (!(sent instanceof JSONArray) || ((JSONArray) sent).isEmpty()) {
			return Data.result("9999", "보낼 메시지가 없습니다.");
		}
		for (Object e : (JSONArray) sent) {
			if (MemberJobs.phone(Data.str((JSONObject) e, "ctel_no")).isEmpty()) {
				return Data.result("9999", "받는 사람의 전화번호가 없습니다.");
			}
		}
		for (Object e : (JSONArray) sent) {
			JSONObject entry = (JSONObject) e;
			JSONObject sms = new JSONObject();
			sms.put("job", req.jobId);
			sms.put("member", Data.str(member, "id"));
			sms.put("acad_cd", req.str("acad_cd"));
			sms.put("std_no", Data.str(entry, "std_no"));
			sms.put("attend_absn_div_cd", Data.str(entry, "attend_absn_div_cd"));
			sms.put("to", Data.str(entry, "ctel_no"));
			sms.put("message", Data.str(entry, "message"));
			sms.put("sent_at", Data.date(0, "yyyyMMddHHmmss"));
			data.list("sms").add(sms);
		}
		return Data.result("0000", "");
	}
}
