/*
 * Plain holder of a code, its name and an upper_cd value.
 */
package com.lorritia.smartnotice.bean;

public class Attend {
    public String upper_cd;
    public String cd;
    public String cd_nm;
}
