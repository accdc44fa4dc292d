package com.lorritia.smartnotice.bean;

/**
 * user_count is a string, so parse it before doing arithmetic.
 */
public class Dept {

	/** 부서 코드 */
	public String dept_cd;
	/** 부서명 */
	public String dept_fnm;
	/** 사용자 수 */
	public String user_count;
}
