package com.lorritia.smartnotice.bean;

/**
 * One student's attendance entry. The codes go in the two div fields, and free text goes in rsn.
 */
public class Attend_Save {
    /** 학생 번호 */
    public String std_no;
    /** 출결구분 */
    public String attend_absn_div_cd;
    /** 출결사유구분 */
    public String attend_absn_detail_div_cd;
    /** 출결사유 */
    public String rsn;
}
