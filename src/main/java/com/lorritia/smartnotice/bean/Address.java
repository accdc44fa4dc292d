package com.lorritia.smartnotice.bean;

/**
 * Zip code is kept as two string parts, zip1 then zip2.
 */
public class Address {

	/** 우편번호 앞 지번 */
	public String zip1;
	/** 우편번호 뒤 지번 */
	public String zip2;
	/** 주소 */
	public String road_addr;
	/** 상세주소 */
	public String bunji_addr;
}
