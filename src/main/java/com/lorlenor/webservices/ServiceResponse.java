/*
 * Carries one parsed backend reply. Gson fills each public field whose name matches a JSON key, so
 * the field names must keep the server's spelling, such as student_id or sessionToken.
 * UploadIntentService reads responseCode and responseMessage from it to decide whether an upload
 * succeeded.
 */
package com.lorlenor.webservices;

import com.lorlenor.model.Fair;
import com.lorlenor.model.GetNotification;
import com.lorlenor.model.Grade;
import com.lorlenor.model.MyTeacherModel;
import com.lorlenor.model.Subjects;
import com.lorlenor.model.teacher.FairChecked;
import com.lorlenor.model.teacher.PendingRequestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceResponse implements Serializable {
    public String id;
    public String subject;
    public String student_id;
    public String custom_subject;
    public String content;
    /**
     * A string, so success is tested as "200" rather than the number 200.
     */
    public String responseCode;
    public String contact;
    public String email;
    public String date;
    public String time;
    public String location;
    public String card_type;
    public String image;
    public String teacher_id;

    public String mobile;
    public String grade;
    public String name;
    public String first_name;
    public String last_name;
    public String subject_id;
    public String additional_session_id;
    public String role_id;
    public String status;

    public String teacher_present_status;
    public String student_present_status;
    public String grade_id;
    public String grade_name;
    public String questionId;
    /**
     * Text the upload service puts into the exception when responseCode is not "200".
     */
    public String responseMessage;


    public String resume;
    public String favoriteValue;
    public String fareduration;
    public String session_fare;


    public String location_rating;
    public String customer_id;
    public String sessionToken;
    public String cvv;
    public String card_number;
    public String card_holder;
    public String expiration_month;
    public String expiration_year;
    public String clientToken;
    /**
     * An int, so a reply without this key leaves it at 0.
     */
    public int isCard;
    public String no_of_session;
    public String travelRadius;
    public String rating;
    public String teacher_rating;
    public String customerID;
    /**
     * The only list given a starting value: when the key is absent it stays empty, while the other
     * lists stay null.
     */
    public List<PendingRequestModel> list = new ArrayList<>();
    public List<Fair> fare_list;
    public List<Subjects> subjects;
    public List<Grade> grades;
    public List<MyTeacherModel> teacher;
    public List<PendingRequestModel> session_history;
    public List<GetNotification> testimonial;
    public List<GetNotification> teacher_testimonial;
    public List<GetNotification> responseData;
    public List<FairChecked> fare;
}
