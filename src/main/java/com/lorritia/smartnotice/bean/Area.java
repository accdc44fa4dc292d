/*
 * Holds one area's code and name as plain strings.
 */
package com.lorritia.smartnotice.bean;

public class Area {
	// 지역번호
	public String area_cd;
	// 지역명
	public String area_nm;
}
