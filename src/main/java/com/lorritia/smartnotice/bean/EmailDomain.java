/*
 * Holds one email domain's code and display name.
 */
package com.lorritia.smartnotice.bean;

public class EmailDomain {

	public String domain_cd;
	public String domain_nm;
}
