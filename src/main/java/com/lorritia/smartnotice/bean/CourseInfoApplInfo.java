/*
 * Flat string holder for one application's form data. Phone numbers are kept as three separate
 * parts (no1, no2, no3), and the email as an id plus a domain, with no joined form stored. Refund
 * and cash-receipt details sit alongside the applicant fields.
 */
package com.lorritia.smartnotice.bean;

public class CourseInfoApplInfo {
	public String nm;
	public String addr1;
	public String addr2;
	public String parent_nm;
	public String sch_cd;
	public String appl_ctel_no2;
	public String online_aply_seq;
	public String parent_ctel_no3;
	public String parent_ctel_no1;
	public String appl_ctel_no3;
	public String grd_cd;
	public String cash_recpt_pbl_div_cd;
	public String appl_email_id;
	public String appl_email_domain;
	public String appl_ctel_no1;
	public String appl_email_domain_dir;
	public String zip_no;
	public String parent_ctel_no2;
	public String refund_bankcode;
	public String cash_recpt_pbl_cd;
	public String refund_acct;
	public String refund_user;
	public String acad_cd;
	public String cash_recpt_pbl_num;
}
