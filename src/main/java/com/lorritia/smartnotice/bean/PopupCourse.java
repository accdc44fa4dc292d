/*
 * Holds one class row offered in a course popup, with its counts and amounts kept as strings.
 */
package com.lorritia.smartnotice.bean;

public class PopupCourse {

	public String aply_grp_nm;
	public String time_seq;
    public String my_count;
	public String capa;
	public String class_nm;
	public String class_cd;
	public String tlsn_amt;
	public String recpt_complt;
	public String online_aply_grp_seq;
	public String recpt_stndby;
	public String online_aply_seq;
	public String online_aply_class_seq;
	
	/**
	 * The only non-string field; as a boolean it starts false until set.
	 */
	public boolean isChecked; // check flag
}
