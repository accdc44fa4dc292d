/*
 * Holds a school's name, address and code as strings.
 */
package com.lorritia.smartnotice.bean;

public class School {

	public String sch_nm;
	public String sch_addr;
	public String sch_cd;
}
