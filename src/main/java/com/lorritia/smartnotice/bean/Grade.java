/*
 * Holds one grade's code and name, both strings.
 */
package com.lorritia.smartnotice.bean;

public class Grade {

	public String grd_cd;
	public String grd_nm;
}
