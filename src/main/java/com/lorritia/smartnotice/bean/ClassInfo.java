/*
 * Plain string holder for class_nm, time_seq and tlsn_amt.
 */
package com.lorritia.smartnotice.bean;

public class ClassInfo {
	public String class_nm;
	public String time_seq;
	public String tlsn_amt;
}
