package com.lorlenor.model.teacher;

import java.io.Serializable;

/**
 * A fee shown on a teacher's profile.
 */
public class FairChecked implements Serializable {
    public String grade_name;
    public String fare;
}
