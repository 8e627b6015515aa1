/*
 * Flat Serializable record of public String fields. Ids, dates, fares, session counts and status
 * flags all travel as text, and the record can be passed whole between screens.
 */
package com.lorlenor.model.teacher;

import java.io.Serializable;

/**
 * A session or request row, as both roles' lists and the recording upload read it.
 */
public class PendingRequestModel implements Serializable {
    public String id;
    public String session_id;
    public String teacher_id;
    public String student_id;
    public String subject_id;
    public String name;
    public String image;
    public String location;
    public String latitude;
    public String longitude;
    public String date;
    public String time;
    public String fare;
    public String fareduration;
    public String grade;
    public String grade_level;
    public String subject;
    /**
     * Unlike the other fields, this one starts as an empty string rather than null.
     */
    public String custom_subject = "";
    public String favoriteValue;
    public String student_present_status;
    public String teacher_present_status;
    public String no_of_session;
    public String status;
    public String filepath;
}
