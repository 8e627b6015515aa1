package com.lorlenor.model;

import java.io.Serializable;

/**
 * One of the student's teachers.
 */
public class MyTeacherModel implements Serializable {
    public String id;
    public String name;
    public String image;
}
