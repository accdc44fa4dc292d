/*
 * Pairs an untyped appl_info object with a list of PopupCourse entries.
 */
package com.lorritia.smartnotice.bean;

import java.util.ArrayList;

public class CourseInfo {

	public Object appl_info;
	public ArrayList<PopupCourse> class_list;
}
