package com.dortetia.ponjeslycbse.models;

import java.util.List;

/**
 * One group of top students (for example one class) with its list of students. expanded is
 * the row's open state and starts false.
 */
public class Topmarks {

    private String name;
    private List<Topmarks1> studentslist;
    private Boolean expanded = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Topmarks1> getStudentslist() {
        return studentslist;
    }

    public void setStudentslist(List<Topmarks1> studentslist) {
        this.studentslist = studentslist;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
}
