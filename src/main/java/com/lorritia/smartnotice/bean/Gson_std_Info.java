package com.lorritia.smartnotice.bean;

/**
 * std_info is typed Object, so its structure is not fixed here. use_point_amt is a string.
 */
public class Gson_std_Info {
    /** 사용 포인트 금액 */
    public String use_point_amt;
    /** 학생 정보 */
    public Object std_info;
}
