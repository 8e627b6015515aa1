package com.lorlenor.model;

import java.io.Serializable;

/**
 * One row of a notification, online-teacher or testimonial list.
 */
public class GetNotification implements Serializable {
    public String id;
    public String name;
    public String image;
    public String latitude;
    public String longitude;
    public String privacyRadius;
    public String message;
    public String created_at;
    public String testimonial;
}
