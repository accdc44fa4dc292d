package com.lorritia.smartnotice.bean;

/**
 * time_cnt_basi_cd has the same meaning as in Attend_Job: 1 for periods, 2 for hours.
 */
public class Attend_Schedule {
    /** 스케줄코드 */
    public String schd_cd;
    /** 스케줄명 */
    public String schd_nm;
    /** 시간수징수기준코드 1:교시 2:시간 */
    public String time_cnt_basi_cd;
    /** 과정코드 */
    public String acad_cd;
}
