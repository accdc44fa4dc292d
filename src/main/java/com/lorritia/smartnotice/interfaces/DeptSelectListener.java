/*
 * Callback pair reporting a department, by code and name, selected or removed.
 */
package com.lorritia.smartnotice.interfaces;

public interface DeptSelectListener {
    void selectDept(String code, String name);
    void removeDept(String code, String name);
}
