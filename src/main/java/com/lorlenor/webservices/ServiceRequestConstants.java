/*
 * Holds the key strings that name fields in requests to the backend; UploadIntentService sends a
 * recording's form fields under TID, SID, SUBJECT, TIME, LOCATION and SESSION_ID. Several
 * constants differ only in letter case or spelling, and each is a distinct key, so a request must
 * use the one whose exact string the server reads.
 */
package com.lorlenor.webservices;

import java.io.Serializable;

/**
 * Only static fields are declared, and static fields are not serialized, so Serializable adds no
 * state to an instance.
 */
public class ServiceRequestConstants implements Serializable {
    public static final String SUB_SUBJECT = "subSubject";
    public static final String TEACHER_ID = "teacherID";
    public static final String CUSTOM_FARE = "customFare";
    public static final String CUSTOM_SUBJECT = "custom_subject";
    public static final String TESTIMONIAL = "testimonial";
    public static final String FAVORITE = "favorite";
    public static final String USER_RATING = "user_rating";
    public static final String LOCATION_RATING = "location_rating";
    public static final String FARE = "fare";
    public static final String SESSION_TYPE = "sessiontype";
    public static final String PAGEID = "pageId";
    public static final String CARD_TYPE = "card_type";
    /**
     * USER_BIG_ID, SMALL_USER_ID and USERID are "userID", "userid" and "userId": three separate
     * keys that differ only in case.
     */
    public static final String USER_BIG_ID = "userID";
    public static final String SMALL_USER_ID = "userid";
    public static final String CUSTOMER_BIG_ID = "customerID";
    public static final String CVV = "cvv";
    public static final String NO_OF_SESSION = "noOfSession";
    public static final String TRAVEL_RADIUS = "travel_radius";
    public static final String RECEIVER_ID = "receiver_id";
    public static final String CONTENT = "content";
    public static final String SENDER_ID = "sender_id";
    public static final String IMAGE = "image";
    public static final String PASSWORD = "password";
    public static final String CONFIRM_PASSWORD = "confirm_password";
    public static final String ACTION = "action";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String NAME = "name";
    public static final String ROLE_ID = "role_id";
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * The key string is plural, subjects_id, unlike the constant's name.
     */
    public static final String SUBJECT_ID = "subjects_id";
    public static final String SUBJECT = "subject";
    public static final String GRADE_ID = "grade_id";
    public static final String GRADE = "grade";
    public static final String GRADE_LEVEL = "grade_level";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String LOCATION = "location";
    public static final String SESSION_ID = "session_id";
    public static final String ID = "id";
    /**
     * SESSION_IID is "sessionId" while SESSION_ID above is "session_id"; the upload uses
     * SESSION_ID.
     */
    public static final String SESSION_IID = "sessionId";
    public static final String USERID = "userId";
    public static final String CARD_NUMBER = "card_number";
    public static final String EXPIRATION = "expiration";
    public static final String NONCE = "nonce";
    /**
     * The upload sends the teacher id under this key and the student id under SID.
     */
    public static final String TID = "tid";
    public static final String SID = "sid";
    /**
     * Capitalised "Amount"; SMALL_AMOUNT below is the lower-case key.
     */
    public static final String AMOUNT = "Amount";
    public static final String CARD_HOLDER = "card_holder";
    public static final String SMALL_AMOUNT = "amount";
    public static final String PAYMENT_FOR = "paymentFor";
    public static final String PRICE = "price";
    public static final String SESSION_TOKEN = "sessionToken";
    public static final String UID = "uid";

    public static final String NONCE_FROM_CLIENT = "nonceFromTheClient";
    /**
     * "customerId" differs from CUSTOMER_BIG_ID's "customerID" only in the case of the final
     * letter.
     */
    public static final String CUSTOMER_ID = "customerId";
    public static final String LOGGED_IN_ID = "loggedinID";

    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
}
