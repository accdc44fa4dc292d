package com.lorritia.smartnotice.bean;

/**
 * time_cnt_basi_cd decides whether time counts as periods or hours.
 */
public class Attend_Job {
    /** 과정코드 */
    public String acad_cd;
    /** 분반코드(스케줄코드) */
    public String class_cd;
    /** 분반명(스케줄명) */
    public String class_nm;
    /** 스케줄코드 */
    public String schd_cd;
    /** 시간수징수기준코드 1:교시 2:시간 */
    public String time_cnt_basi_cd;
}
