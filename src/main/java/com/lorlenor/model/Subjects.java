package com.lorlenor.model;

import java.io.Serializable;

/**
 * A subject of a grade; isToCheck is its tick on screen.
 */
public class Subjects implements Serializable {
    public String id;
    public String subject;
    public boolean isToCheck;
}
