/*
 * Callback pair notified when a PopupCourse is selected or removed.
 */
package com.lorritia.smartnotice.interfaces;

import com.lorritia.smartnotice.bean.PopupCourse;

public interface CourseSelectListener {
    void selectCourse(PopupCourse name);
    void removeCourse(PopupCourse name);
}
