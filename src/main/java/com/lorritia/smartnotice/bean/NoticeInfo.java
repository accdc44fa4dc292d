/*
 * Carries one notice article's text, author, dates, flags and optional image and file attachment
 * details, all as strings. It implements Serializable, so whole instances can be put into an
 * Intent or a Bundle.
 */
package com.lorritia.smartnotice.bean;

import java.io.Serializable;

/**
 * 공지사항 항목 정보 class
 */
public class NoticeInfo implements Serializable{

	/**
	 * Explicit version id. Changing the fields without updating it can make older serialized data
	 * fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	
	public String title;
	public String contents;
	public String disp_date;
	public String editable_yn;
	public String my_yn;
	public String comment_count;
	public String member_name;
	public String reg_date;
	public String article_type;
	public String article_id;
	public String image_url;
	public String image_name;
	public String image_size;
	public String image_url_t;
	public String file_name;
	public String file_url;
	public String file_size;
	public String dept_list;
}
