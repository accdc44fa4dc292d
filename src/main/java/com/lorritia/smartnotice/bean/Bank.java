package com.lorritia.smartnotice.bean;

/**
 * Bank code and name pair, both kept as strings.
 */
public class Bank {

    /** 은행 코드 */
    public String bank_cd;
    /** 은행명 */
    public String bank_nm;
}
