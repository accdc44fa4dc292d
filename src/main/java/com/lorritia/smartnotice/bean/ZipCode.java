package com.lorritia.smartnotice.bean;

public class ZipCode {

	/** 우편번호 앞 지번 */
	public String zip1;
	/** 우편번호 뒤 지번 */
	public String zip2;
	/** 도로명 주소 */
	public String road_addr;
	/** 지번상세주소 */
	public String bunji_addr;

	/**
	 * Stores the arguments as given, with no checks or trimming.
	 */
	public ZipCode(String zip1, String zip2, String road_addr, String bunji_addr) {
		this.zip1 = zip1;
		this.zip2 = zip2;
		this.road_addr = road_addr;
		this.bunji_addr = bunji_addr;
	}
}
