package com.lorlenor.model.teacher;

import java.io.Serializable;

/**
 * A subject inside a fee row: its id and whether it is ticked ("1").
 */
public class SubjectModel implements Serializable {
    public String subject_id;
    public String isSelected;
    private String subjectName;

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
