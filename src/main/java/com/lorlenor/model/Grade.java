package com.lorlenor.model;

import java.io.Serializable;

/**
 * A grade of the catalogue.
 */
public class Grade implements Serializable {
    public String grade_id;
    public String grade_name;
}
