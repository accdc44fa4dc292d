package com.lorritia.smartnotice.bean;

/**
 * One timetable slot. Every field is a String, so counts such as multi_cnt and flags such as
 * hap_yn, sub_lec_yn and cncl_lec_yn must be parsed or compared as text, e.g. "Y". The type field
 * decides which of the other fields apply: PERIOD, TIME, BREAK or SHORT.
 */
public class Attend_Period {
    /** 과정코드 */
    public String acad_cd;
    /** 분반코드 */
    public String class_cd;
    /** 분반명 */
    public String class_nm;
    /** 교사코드 */
    public String lecturer;
    /** 교사명 */
    public String lecturer_nm;
    /** 강의실 */
    public String lec_room;
    /** 강의일자 */
    public String lsn_dt;
    /** 강의요일 코드 */
    public String wday_cd;
    /** 강의요일 명 */
    public String wday_nm;
    /** 교시코드 */
    public String lttm_cd;
    /** 교시명 */
    public String lttm_nm;
    /** 교원일련번호 */
    public String lecturer_seq;
    /** 과정명 */
    public String grd_nm;
    /** 학사년도 */
    public String acad_grp_nm;
    /** 학년코드 */
    public String bd_cd;
    /** 다형성, 일반적으로 PERIOD, 시작/종료/소요시간 변경 : TIME, 휴식 시간(BREAK) 추가 : BREAK, 단축 수업(SHORT) */
    public String type;
    /** 다형성 정보 */
    public String title;
    public String crud;
    /** 게시 교시 */
    public String prt_lt;
    /** 게시 요일 */
    public String prt_wday;
    /** 교시 */
    public String rnk;
    /** 표시 요일 */
    public String rank_wday;
    /** 교실 풀네임 */
    public String room_full_nm;
    /** 강의실코드 */
    public String room_cd;
    /** 교시명 */
    public String rnk_room;
    /** 시작 교시-교시한글명-교시 tooltip내에 뿌려지는 시간정보(tooltip용) */
    public String sch_time;

    /** 다중리스트 Y/N */
    public String hap_yn;
    /**
     * 다중리스트 갯수(최소 2개) : Class 또는 Room이 두개이상이면 리스트 추가개수(ex: 2면 현재+추가 2개=총 3개)
     * ex) 300 500 / A200
     */
    public String multi_cnt;
    /** 분반과목코드 */
    public String sbjt_cd;
    /** 보강여부 */
    public String sub_lec_yn;
    /** 과목명 */
    public String cors_nm;
    /** 일자별로 통합된 수강분반에대한 상위과목명 */
    public String upper_cors_nm;
    /** 과목코드 */
    public String cors_cd;
    /** 보강강사코드 */
    public String sub_lec_psn;
    /** 보강강사명 */
    public String sub_lec_psn_nm;

    /** 강좌 휴강 여부 "Y","N" */
    public String cncl_lec_yn;

    /** 스케줄 코드 */
    public String schd_cd;
}
