package com.lorritia.smartnotice.bean;

/**
 * Student record; all fields, including std_no and tel_no, are strings.
 */
public class std_info {
    /** 전화번호 */
    public String tel_no;
    /** 상태 */
    public String std_sts;
    /** 과정코드 */
    public String acad_cd;
    /** 학생명 */
    public String std_name;
    /** 학생 번호 */
    public String std_no;
    /** 과정명 */
    public String acad_name;
}
