/*
 * Payment and course-registration jobs of the SmartNotice server stand-in (stubs/server).
 * Fees: unpaid items with points, virtual accounts or the academy phone (sn6003) and the payment history
 * (sn6011). Billing stand-ins that never take money: paying by points (sn6005) is refused, and the payment
 * web pages the app opens in its WebView (sn6004 for fees, sn7004 for a course registration) hand "not
 * paid" to the app's JavaScript bridge (window.SmartNotice); a virtual-account request is given an account
 * and a deadline and its registration stays unpaid.
 * Course registration: areas (sn7006), courses (sn7001), course guide (sn7002), e-mail domains, grades and
 * banks (sn7008), schools (sn7005), classes (sn7003), my applications (sn7011) and their detail (sn7012),
 * a cancel auth number (sn7013, recorded in the data's sms list, not sent) and the cancel (sn7014).
 */
package stubserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PayJobs {


	static final String NOT_PAID = "결제 대행 대체 서버이므로 결제되지 않았습니다.";

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Map<String, Server.Job> jobs) {
		jobs.put("sn6003", PayJobs::unpaid);
		jobs.put("sn6004", PayJobs::feePage);
		jobs.put("sn6005", PayJobs::pointPay);
		jobs.put("sn6011", PayJobs::history);
		jobs.put("sn7006", PayJobs::areas);
		jobs.put("sn7001", PayJobs::courses);
		jobs.put("sn7002", PayJobs::courseInfo);
		jobs.put("sn7008", PayJobs::codes);
		jobs.put("sn7005", PayJobs::schools);
		jobs.put("sn7003", PayJobs::classes);
		jobs.put("sn7004", PayJobs::coursePage);
		jobs.put("sn7011", PayJobs::applications);
		jobs.put("sn7012", PayJobs::applicationDetail);
		jobs.put("sn7013", PayJobs::cancelAuthNo);
		jobs.put("sn7014", PayJobs::cancel);
	}

	// ---- helpers

	/** A JSON object sent as text (the pages' and sn6005's `data`), or null. */
	static JSONObject parse(String text) {
		try {
			Object value = new JSONParser().parse(text);
			return value instanceof JSONObject ? (JSONObject) value : null;
		} catch (Exception e) {
			return null;
		}
	}

	static int number(String text) {
		return text.trim().matches("\\d+") ? Integer.parseInt(text.trim()) : 0;
	}

	/** The day `months` months ago, yyyyMMdd; 3 months when the period is not a number. */
	static String monthsAgo(String period) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -(period.matches("\\d+") ? Integer.parseInt(period) : 3));
		return new SimpleDateFormat("yyyyMMdd").format(from.getTime());
	}

	/** A row's day (days_ago counted from today) in the pattern. */
	static String day(JSONObject row, String pattern) {
		return Data.date(-Data.integer(row, "days_ago"), pattern);
	}

	static JSONObject copy(JSONObject from, String... keys) {
		JSONObject row = new JSONObject();
		for (String key : keys) {
			row.put(key, Data.str(from, key));
		}
		return row;
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The payment web page: what is to be paid, the outcome, and a button that hands the outcome to the
	 * app's bridge: window.SmartNotice.callAndroid(result JSON text), or callError(code, message).
	 */
	static Server.Page page(List<String[]> lines, String message, String call) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>결제</title></head>")
				.append("<body style=\"font-family:sans-serif;padding:12px\"><h3>결제</h3>")
				.append("<p style=\"color:#666\">결제 대행 대체 페이지입니다. 실제 결제는 이루어지지 않습니다.</p><table>");
		for (String[] line : lines) {
			html.append("<tr><th align=\"left\">").append(esc(line[0])).append("</th><td>").append(esc(line[1])).append("</td></tr>");
		}
		html.append("</table><p><b>").append(esc(message)).append("</b></p>")
				.append("<button style=\"width:100%;padding:12px;font-size:16px\" onclick=\"done()\">확인</button>")
				.append("<script>function done(){if(window.SmartNotice){window.SmartNotice.")
				.append(call.replace("<", "\\u003c")).append(";}}</script></body></html>");
		return new Server.Page("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Server.Page resultPage(List<String[]> lines, JSONObject result) {
		String message = Data.str(result, "P_RMESG1");
		return page(lines, message, "callAndroid(" + JSONValue.toJSONString(result.toJSONString()) + ")");
	}

	static Server.Page errorPage(String code, String message) {
		return page(new ArrayList<String[]>(), message,
				"callError(" + JSONValue.toJSONString(code) + "," + JSONValue.toJSONString(message) + ")");
	}

	/** A page result (P_* keys, all strings) with the common fields. */
	static JSONObject payResult(String status, String type, String name, int amount, String message) {
		JSONObject result = new JSONObject();
		result.put("P_STATUS", status);
		result.put("P_TYPE", type);
		result.put("P_UNAME", name);
		result.put("P_TID", "");
		result.put("P_AMT", String.valueOf(amount));
		result.put("P_RMESG1", message);
		result.put("P_RMESG2", "");
		result.put("P_CARD_NUM", "");
		result.put("P_CARD_PURCHASE_NAME", "");
		return result;
	}

	// ---- fees

	/** A student's unpaid items at an academy (only the member's own students). */
	static List<JSONObject> unpaidRows(Data data, JSONObject member, String stdNo, String acadCd) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (MyJobs.owns(data, member, stdNo)) {
			for (Object u : data.list("unpaid")) {
				JSONObject item = (JSONObject) u;
				if (Data.str(item, "std_no").equals(stdNo) && Data.str(item, "acad_cd").equals(acadCd)) {
					rows.add(item);
				}
			}
		}
		return rows;
	}

	static int due(List<JSONObject> rows) {
		int total = 0;
		for (JSONObject item : rows) {
			total += Data.integer(item, "goods_amount");
		}
		return total;
	}

	/** The student's point balance over all academies, as sn5001 counts it. */
	static int pointBalance(Data data, String stdNo) {
		int total = 0;
		for (Object p : data.list("points")) {
			if (Data.str((JSONObject) p, "std_no").equals(stdNo)) {
				total += Integer.parseInt(Data.str((JSONObject) p, "point_amt"));
			}
		}
		return total;
	}

	static boolean takesPoints(Data data, String acadCd) {
		return Data.str(data.academy(acadCd), "point_usable_yn").equalsIgnoreCase("Y");
	}

	/** Points usable for a payment: the balance, up to the amount due, where the academy takes points. */
	static int usablePoints(Data data, String stdNo, String acadCd, int due) {
		return takesPoints(data, acadCd) ? Math.max(0, Math.min(pointBalance(data, stdNo), due)) : 0;
	}

	/** sn6003: unpaid items, their total, points, and the virtual accounts (or the academy phone). */
	static Object unpaid(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String stdNo = req.str("std_no");
		String acadCd = req.str("acad_cd");
		List<JSONObject> rows = unpaidRows(data, member, stdNo, acadCd);
		JSONArray list = new JSONArray();
		for (JSONObject item : rows) {
			list.add(copy(item, "goods_type_nm", "goods_nm", "sdate", "edate", "goods_amount"));
		}
		JSONArray vbanks = new JSONArray();
		if (MyJobs.owns(data, member, stdNo)) {
			for (Object v : data.list("vbanks")) {
				JSONObject vbank = (JSONObject) v;
				if (Data.str(vbank, "std_no").equals(stdNo) && Data.str(vbank, "acad_cd").equals(acadCd)) {
					JSONObject row = copy(vbank, "bank_cd", "virtual_acno");
					row.put("bank_nm", Data.str(data.find("banks", "bank_cd", Data.str(vbank, "bank_cd")), "bank_nm"));
					vbanks.add(row);
				}
			}
		}
		int due = due(rows);
		JSONObject point = new JSONObject();
		point.put("point_amt", String.valueOf(MyJobs.owns(data, member, stdNo) ? pointBalance(data, stdNo) : 0));
		point.put("point_usable_yn", takesPoints(data, acadCd) ? "y" : "n");
		point.put("point_usable_amt", String.valueOf(usablePoints(data, stdNo, acadCd, due)));
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		answer.put("vbank_list", vbanks);
		answer.put("point_info", point);
		answer.put("tel_no", Data.str(data.academy(acadCd), "tel_no"));
		answer.put("unpaid_amt", String.valueOf(due));
		return answer;
	}

	/** sn6004 (web page, form post): card payment of the unpaid fees less the points used; answers not paid. */
	static Object feePage(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			JSONObject no = Data.noLogin();
			return errorPage(Data.str(no, "result_code"), Data.str(no, "result_message"));
		}
		JSONObject sent = parse(req.str("data"));
		Object info = sent == null ? null : sent.get("std_info");
		JSONObject std = info instanceof JSONObject ? (JSONObject) info : null;
		String stdNo = Data.str(std, "std_no");
		String acadCd = Data.str(std, "acad_cd");
		List<JSONObject> rows = unpaidRows(data, member, stdNo, acadCd);
		if (rows.isEmpty()) {
			return errorPage("9999", "결제할 미납 내역이 없습니다.");
		}
		int due = due(rows);
		int points = number(Data.str(sent, "use_point_amt"));
		if (points > usablePoints(data, stdNo, acadCd, due)) {
			return errorPage("9999", "포인트는 가용포인트 이상 사용할 수 없습니다.");
		}
		int amount = due - points;
		JSONObject student = null;
		for (Object m : data.list("members")) {
			if (Data.str((JSONObject) m, "std_no").equals(stdNo)) {
				student = (JSONObject) m;
			}
		}
		List<String[]> lines = new ArrayList<String[]>();
		lines.add(new String[] {"학생", Data.str(student, "name")});
		lines.add(new String[] {"학원", Data.str(data.academy(acadCd), "acad_name")});
		lines.add(new String[] {"미납금액", due + "원"});
		lines.add(new String[] {"사용 포인트", points + "P"});
		lines.add(new String[] {"결제금액", amount + "원"});
		lines.add(new String[] {"결제수단", "신용카드"});
		String name = Data.str(member, "name");
		return resultPage(lines, payResult("01", "CARD", name, amount, NOT_PAID));
	}

	/** sn6005: paying the whole amount due by points; refused. */
	static Object pointPay(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		JSONObject sent = parse(req.str("data"));
		Object info = sent == null ? null : sent.get("std_info");
		JSONObject std = info instanceof JSONObject ? (JSONObject) info : null;
		String stdNo = Data.str(std, "std_no");
		String acadCd = Data.str(std, "acad_cd");
		List<JSONObject> rows = unpaidRows(data, member, stdNo, acadCd);
		if (rows.isEmpty()) {
			return Data.result("9999", "결제할 미납 내역이 없습니다.");
		}
		return Data.result("9999", "포인트 결제가 승인되지 않았습니다. " + NOT_PAID);
	}

	/** sn6011: a student's payments at an academy in the last `period` months, newest first. */
	static Object history(Data data, Server.Request req) {
		JSONObject member = data.member(req);
		if (member == null) {
			return Data.noLogin();
		}
		String stdNo = req.str("std_no");
		String acadCd = req.str("acad_cd");
		String from = monthsAgo(req.str("period"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (MyJobs.owns(data, member, stdNo)) {
			for (Object p : data.list("payments")) {
				JSONObject payment = (JSONObject) p;
				if (Data.str(payment, "std_no").equals(stdNo) && Data.str(payment, "acad_cd").equals(acadCd)
						&& day(payment, "yyyyMMdd").compareTo(from) >= 0) {
					rows.add(payment);
				}
			}
		}
		rows.sort((a, b) -> Data.integer(a, "days_ago") - Data.integer(b, "days_ago"));
		JSONArray list = new JSONArray();
		for (JSONObject payment : rows) {
			JSONObject row = copy(payment, "goods_div_nm", "goods_nm", "tot_amt");
			row.put("receipt_dt", day(payment, "yyyy-MM-dd"));
			list.add(row);
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	// ---- course registration

	/** sn7006: the areas. */
	static Object areas(Data data, Server.Request req) {
		JSONArray list = new JSONArray();
		for (Object a : data.list("areas")) {
			list.add(copy((JSONObject) a, "area_cd", "area_nm"));
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	static JSONObject course(Data data, String seq) {
		return data.find("courses", "online_aply_seq", seq);
	}

	/**
	 * sn7001: open courses of academies in the area (by name; "" all, "기타" areas not in the list) whose
	 * name holds acad_nm; aply_cnt is the academy's number of courses found.
	 */
	static Object courses(Data data, Server.Request req) {
		String area = req.str("area").trim();
		String name = req.str("acad_nm").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object c : data.list("courses")) {
			JSONObject course = (JSONObject) c;
			JSONObject academy = data.academy(Data.str(course, "acad_cd"));
			String acadArea = Data.str(academy, "area");
			boolean inArea = area.isEmpty() || area.equals(acadArea)
					|| (area.equals("기타") && data.find("areas", "area_nm", acadArea) == null);
			if (Data.integer(course, "close_in_days") >= 0 && inArea && Data.str(academy, "acad_name").contains(name)) {
				found.add(course);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject course : found) {
			String acadCd = Data.str(course, "acad_cd");
			int count = 0;
			for (JSONObject other : found) {
				if (Data.str(other, "acad_cd").equals(acadCd)) {
					count++;
				}
			}
			int dday = Data.integer(course, "close_in_days");
			JSONObject row = copy(course, "acad_cd", "aply_title", "online_aply_seq");
			row.put("acad_nm", Data.str(data.academy(acadCd), "acad_name"));
			row.put("area", Data.str(data.academy(acadCd), "area"));
			row.put("aply_cnt", String.valueOf(count));
			row.put("cls_dt", Data.date(dday, "yyyy.MM.dd"));
			row.put("cls_dday", String.valueOf(dday));
			list.add(row);
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** sn7002: a course's guide, one row per group. */
	static Object courseInfo(Data data, Server.Request req) {
		JSONArray list = new JSONArray();
		for (Object i : Data.array(course(data, req.str("online_aply_seq")), "info")) {
			list.add(copy((JSONObject) i, "grd_nm", "aply_grp_nm", "aply_grp_info", "online_aply_info"));
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** sn7008: e-mail domains (the last is "직접입력", typed in), grades and refund banks. */
	static Object codes(Data data, Server.Request req) {
		JSONArray domains = new JSONArray();
		JSONObject self = null;
		for (Object d : data.list("email_domains")) {
			JSONObject domain = copy((JSONObject) d, "domain_cd", "domain_nm");
			if (Data.str(domain, "domain_nm").equals("직접입력")) {
				self = domain;
			} else {
				domains.add(domain);
			}
		}
		if (self != null) {
			domains.add(self);
		}
		JSONArray grades = new JSONArray();
		for (Object g : data.list("grades")) {
			grades.add(copy((JSONObject) g, "grd_cd", "grd_nm"));
		}
		JSONArray banks = new JSONArray();
		for (Object b : data.list("banks")) {
			banks.add(copy((JSONObject) b, "bank_cd", "bank_nm"));
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("domain_list", domains);
		answer.put("grd_list", grades);
		answer.put("bank_list", banks);
		return answer;
	}

	/** sn7005: schools whose name holds sch_nm. */
	static Object schools(Data data, Server.Request req) {
		String name = req.str("sch_nm").trim();
		JSONArray list = new JSONArray();
		for (Object s : data.list("schools")) {
			if (Data.str((JSONObject) s, "sch_nm").contains(name)) {
				list.add(copy((JSONObject) s, "sch_cd", "sch_nm", "addr"));
			}
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** Whether an application was made by the applicant of the fields (name, phone, e-mail). */
	static boolean sameApplicant(JSONObject app, JSONObject fields) {
		for (String key : new String[] {"appl_ctel_no1", "appl_ctel_no2", "appl_ctel_no3"}) {
			if (!Data.str(app, key).trim().equals(Data.str(fields, key).trim())) {
				return false;
			}
		}
		return Data.str(app, "nm").trim().equals(Data.str(fields, "nm").trim())
				&& Data.str(app, "appl_email_id").trim().equalsIgnoreCase(Data.str(fields, "appl_email_id").trim())
				&& Data.str(app, "appl_email_domain_dir").trim().equalsIgnoreCase(Data.str(fields, "appl_email_domain_dir").trim());
	}

	/** regi_sts: "1" applied, not paid (may be cancelled); "2" paid; "3" cancelled. */
	static boolean active(JSONObject app) {
		String sts = Data.str(app, "regi_sts");
		return sts.equals("1") || sts.equals("2");
	}

	static List<String> classCds(JSONObject app) {
		List<String> cds = new ArrayList<String>();
		Collections.addAll(cds, Data.str(app, "class_cd").split(","));
		return cds;
	}

	/** The active applications for a class, of one registration state ("" any) and applicant (null any). */
	static int applied(Data data, String classCd, String sts, JSONObject applicant) {
		int count = 0;
		for (Object a : data.list("applications")) {
			JSONObject app = (JSONObject) a;
			if (active(app) && classCds(app).contains(classCd) && (sts.isEmpty() || Data.str(app, "regi_sts").equals(sts))
					&& (applicant == null || sameApplicant(app, applicant))) {
				count++;
			}
		}
		return count;
	}

	/** A class as sn7003 lists it: seats taken count paid applications, waiting ones the unpaid. */
	static JSONObject classRow(Data data, JSONObject cls, JSONObject applicant) {
		String classCd = Data.str(cls, "class_cd");
		JSONObject row = copy(cls, "online_aply_seq", "online_aply_grp_seq", "online_aply_class_seq", "aply_grp_nm",
				"time_seq", "class_cd", "class_nm", "tlsn_amt", "capa");
		row.put("recpt_complt", String.valueOf(Data.integer(cls, "recpt_complt") + applied(data, classCd, "2", null)));
		row.put("recpt_stndby", String.valueOf(Data.integer(cls, "recpt_stndby") + applied(data, classCd, "1", null)));
		row.put("my_count", String.valueOf(applied(data, classCd, "", applicant)));
		return row;
	}

	/** sn7003: a course's classes grouped by aply_grp_nm, with the applicant's own count (my_count). */
	static Object classes(Data data, Server.Request req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object c : data.list("classes")) {
			if (Data.str((JSONObject) c, "online_aply_seq").equals(req.str("online_aply_seq"))) {
				rows.add(classRow(data, (JSONObject) c, req.body));
			}
		}
		rows.sort((a, b) -> Data.str(a, "aply_grp_nm").compareTo(Data.str(b, "aply_grp_nm")));
		JSONArray list = new JSONArray();
		list.addAll(rows);
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	static String newRequestNo(Data data) {
		String prefix = "RQ" + Data.date(0, "yyMM");
		for (int n = data.list("applications").size() + 1; ; n++) {
			String no = prefix + String.format("%04d", n);
			if (data.find("applications", "request_no", no) == null) {
				return no;
			}
		}
	}

	/**
	 * sn7004 (web page, form post data=<CourseInfo JSON>&paymethod=vbank|wcard): a virtual-account request
	 * records the application unpaid (regi_sts "1") with an account and a deposit deadline; a card payment
	 * answers not paid and records nothing.
	 */
	static Object coursePage(Data data, Server.Request req) {
		JSONObject sent = parse(req.str("data"));
		Object info = sent == null ? null : sent.get("appl_info");
		JSONObject appl = info instanceof JSONObject ? (JSONObject) info : null;
		List<JSONObject> classes = new ArrayList<JSONObject>();
		Object list = sent == null ? null : sent.get("class_list");
		if (list instanceof JSONArray) {
			for (Object c : (JSONArray) list) {
				JSONObject cls = c instanceof JSONObject ? data.find("classes", "class_cd", Data.str((JSONObject) c, "class_cd")) : null;
				if (cls == null) {
					return errorPage("9999", "신청 정보가 올바르지 않습니다.");
				}
				classes.add(cls);
			}
		}
		if (appl == null || classes.isEmpty() || Data.str(appl, "nm").trim().isEmpty()) {
			return errorPage("9999", "신청 정보가 올바르지 않습니다.");
		}
		JSONObject course = course(data, Data.str(classes.get(0), "online_aply_seq"));
		JSONObject academy = data.academy(Data.str(course, "acad_cd"));
		int amount = 0;
		List<String> cds = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (JSONObject cls : classes) {
			JSONObject row = classRow(data, cls, appl);
			if (Data.integer(row, "my_count") > 0) {
				return errorPage("9999", "이미 신청한 반입니다.");
			}
			if (Data.integer(row, "capa") <= Data.integer(row, "recpt_complt")) {
				return errorPage("9999", "정원이 마감된 반입니다.");
			}
			amount += Data.integer(cls, "tlsn_amt");
			cds.add(Data.str(cls, "class_cd"));
			names.add(Data.str(cls, "aply_grp_nm") + " " + Data.str(cls, "class_nm"));
		}
		boolean vbank = req.str("paymethod").equalsIgnoreCase("vbank");
		String buyer = Data.str(appl, "parent_nm").trim().isEmpty() ? Data.str(appl, "nm") : Data.str(appl, "parent_nm");
		List<String[]> lines = new ArrayList<String[]>();
		lines.add(new String[] {"학원", Data.str(academy, "acad_name")});
		lines.add(new String[] {"과정", Data.str(course, "aply_title")});
		lines.add(new String[] {"반", String.join(", ", names)});
		lines.add(new String[] {"신청자", Data.str(appl, "nm")});
		lines.add(new String[] {"결제금액", amount + "원"});
		lines.add(new String[] {"결제수단", vbank ? "가상계좌" : "신용카드"});
		if (!vbank) {
			return resultPage(lines, payResult("01", "CARD", buyer, amount, NOT_PAID));
		}

		String requestNo = newRequestNo(data);
		JSONObject app = new JSONObject();
		app.putAll(appl);
		app.put("request_no", requestNo);
		app.put("moid", "SN" + requestNo.substring(2));
		app.put("online_aply_seq", Data.str(course, "online_aply_seq"));
		app.put("acad_cd", Data.str(course, "acad_cd"));
		app.put("class_cd", String.join(",", cds));
		app.put("days_ago", 0);
		app.put("buyername", buyer);
		JSONObject bank = data.find("banks", "bank_cd", Data.str(appl, "refund_bankcode"));
		String bankCd = Data.str(bank != null ? bank : (JSONObject) data.list("banks").get(0), "bank_cd");
		StringBuilder account = new StringBuilder();
		for (int i = 0; i < 14; i++) {
			account.append(RANDOM.nextInt(10));
		}
		int daysLeft = Math.max(0, Math.min(3, Data.integer(course, "close_in_days")));
		app.put("regi_sts", "1");
		app.put("paymethod", "vbank");
		app.put("vact_bankcode", bankCd);
		app.put("vact_num", account.toString());
		app.put("vact_name", Data.str(academy, "acad_name"));
		app.put("vact_days_left", daysLeft);
		JSONObject result = payResult("00", "VBANK", buyer, amount, "가상계좌가 발급되었습니다. 입금 전까지 등록되지 않습니다.");
		result.put("P_TID", requestNo);
		result.put("P_VACT_DATE", Data.date(daysLeft, "yyyyMMdd"));
		result.put("P_VACT_NUM", account.toString());
		result.put("P_VACT_NAME", Data.str(academy, "acad_name"));
		result.put("P_VACT_BANK_CODE", bankCd);
		lines.add(new String[] {"입금은행", Data.str(data.find("banks", "bank_cd", bankCd), "bank_nm")});
		lines.add(new String[] {"계좌번호", account.toString()});
		lines.add(new String[] {"예금주", Data.str(academy, "acad_name")});
		lines.add(new String[] {"입금기한", Data.date(daysLeft, "yyyy.MM.dd")});
		data.list("applications").add(app);
		return resultPage(lines, result);
	}

	/**
	 * sn7011: the applicant's applications (name, phone, e-mail) made in the last `period` months, newest
	 * first; "7011" without a list when the applicant never applied.
	 */
	static Object applications(Data data, Server.Request req) {
		String from = monthsAgo(req.str("period"));
		boolean any = false;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object a : data.list("applications")) {
			JSONObject app = (JSONObject) a;
			if (sameApplicant(app, req.body)) {
				any = true;
				if (active(app) && day(app, "yyyyMMdd").compareTo(from) >= 0) {
					rows.add(app);
				}
			}
		}
		if (!any) {
			return Data.result("7011", "신청내역이 없습니다.");
		}
		rows.sort((a, b) -> Data.integer(a, "days_ago") - Data.integer(b, "days_ago"));
		JSONArray list = new JSONArray();
		for (JSONObject app : rows) {
			JSONObject course = course(data, Data.str(app, "online_aply_seq"));
			JSONObject row = copy(app, "request_no");
			row.put("aply_title", Data.str(course, "aply_title"));
			row.put("cls_dt", Data.date(Data.integer(course, "close_in_days"), "yyyy.MM.dd"));
			list.add(row);
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("list", list);
		return answer;
	}

	/** sn7012: an application's classes and details, with its card payment or virtual account. */
	static Object applicationDetail(Data data, Server.Request req) {
		JSONObject app = data.find("applications", "request_no", req.str("request_no"));
		if (app == null) {
			return Data.result("9999", "신청내역을 찾을 수 없습니다.");
		}
		JSONObject course = course(data, Data.str(app, "online_aply_seq"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		int total = 0;
		for (String cd : classCds(app)) {
			JSONObject cls = data.find("classes", "class_cd", cd);
			if (cls != null) {
				rows.add(copy(cls, "aply_grp_nm", "time_seq", "class_nm", "tlsn_amt"));
				total += Data.integer(cls, "tlsn_amt");
			}
		}
		rows.sort((a, b) -> Data.str(a, "aply_grp_nm").compareTo(Data.str(b, "aply_grp_nm")));
		JSONArray classList = new JSONArray();
		classList.addAll(rows);
		JSONObject info = copy(app, "request_no", "nm", "regi_sts", "buyername", "moid", "paymethod",
				"appl_ctel_no1", "appl_ctel_no2", "appl_ctel_no3");
		info.put("acad_nm", Data.str(data.academy(Data.str(course, "acad_cd")), "acad_name"));
		info.put("aply_title", Data.str(course, "aply_title"));
		info.put("date", day(app, "yyyyMMdd"));
		info.put("totprice", String.valueOf(total));
		if (Data.str(app, "paymethod").equalsIgnoreCase("vbank")) {
			info.putAll(copy(app, "vact_bankcode", "vact_num", "vact_name"));
			info.put("vact_date", Data.date(Data.integer(app, "vact_days_left"), "yyyyMMdd"));
		} else {
			info.putAll(copy(app, "card_code", "card_quota", "card_interest", "card_num"));
		}
		JSONObject answer = Data.result("0000", "");
		answer.put("class_list", classList);
		answer.put("appl_info", info);
		return answer;
	}

	/** sn7013: a 6-digit auth number for cancelling an unpaid application, recorded in the sms list; nothing is sent. */
	static Object cancelAuthNo(Data data, Server.Request req) {
		JSONObject app = data.find("applications", "request_no", req.str("request_no"));
		if (app == null || !Data.str(app, "regi_sts").equals("1")) {
			return Data.result("3000", "취소할 수 있는 신청내역이 아닙니다.");
		}
		String number = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject sms = new JSONObject();
		sms.put("job", req.jobId);
		sms.put("request_no", Data.str(app, "request_no"));
		sms.put("to", Data.str(app, "appl_ctel_no1") + Data.str(app, "appl_ctel_no2") + Data.str(app, "appl_ctel_no3"));
		sms.put("certify_no", number);
		sms.put("message", "[스마트알림] 수강신청 취소 인증번호는 [" + number + "] 입니다.");
		sms.put("sent_at", Data.date(0, "yyyyMMddHHmmss"));
		data.list("sms").add(sms);
		return Data.result("0000", "");
	}

	/** sn7014: cancels an unpaid application with the last auth number sn7013 recorded for it. */
	static Object cancel(Data data, Server.Request req) {
		JSONObject app = data.find("applications", "request_no", req.str("request_no"));
		if (app == null || !Data.str(app, "regi_sts").equals("1")) {
			return Data.result("9999", "취소할 수 있는 신청내역이 아닙니다.");
		}
		String number = null;
		for (Object s : data.list("sms")) {
			JSONObject sms = (JSONObject) s;
			if (Data.str(sms, "job").equals("sn7013") && Data.str(sms, "request_no").equals(Data.str(app, "request_no"))) {
				number = Data.str(sms, "certify_no");
			}
		}
		if (number == null || !number.equals(req.str("certify_no").trim())) {
			return Data.result("9999", "인증번호가 일치하지 않습니다.");
		}
		app.put("regi_sts", "3");
		return Data.result("0000", "수강신청이 취소되었습니다.");
	}
}
