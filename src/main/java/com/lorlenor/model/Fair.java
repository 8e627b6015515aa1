package com.lorlenor.model;

import com.lorlenor.model.teacher.SubjectModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's fee for one grade, with the grade's subjects and which of them are ticked.
 */
public class Fair implements Serializable {
    public String grade_id;
    public String grade_name;
    public String fare;
    public List<SubjectModel> subjects = new ArrayList<>();
}
