/*
 * Public-field holder for a course entry; cls_dday is its only int field.
 */
package com.lorritia.smartnotice.bean;

public class Course {
	public String aply_title;
	public String aply_cnt;
	public String acad_cd;
	public String online_aply_seq;
	public int cls_dday;
	public String area;
	public String acad_nm;
	public String cls_dt;
}
