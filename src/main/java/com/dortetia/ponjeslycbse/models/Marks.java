package com.dortetia.ponjeslycbse.models;

/**
 * One student's mark for an exam subject. marks holds the text form that is shown, stored and
 * sent; marks_f holds the number a mark sheet is loaded with, and stands in for marks until
 * marks is set.
 */
public class Marks {

    private int marks_id;
    private int student_id;
    private int rollnum;
    private double marks_f;
    private String full_mark;
    private int absent;
    private String name;
    private String sex;
    private int have_image;
    private String marks;
    private String passmark;
    private String grade;
    private String subject;

    public int getMarks_id() {
        return marks_id;
    }

    public void setMarks_id(int marks_id) {
        this.marks_id = marks_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public void setRollnum(int rollnum) {
        this.rollnum = rollnum;
    }

    public void setMarks_f(double marks_f) {
        this.marks_f = marks_f;
    }

    public String getFull_mark() {
        return full_mark;
    }

    public void setFull_mark(String full_mark) {
        this.full_mark = full_mark;
    }

    public int getAbsent() {
        return absent;
    }

    public void setAbsent(int absent) {
        this.absent = absent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHave_image() {
        return have_image;
    }

    public void setHave_image(int have_image) {
        this.have_image = have_image;
    }

    /**
     * Until a text mark is set, gives the loaded number as text, so 45 gives "45.0". The mark
     * sheets load only marks_f, while the local marks table, the mark field and the save all read
     * this text.
     */
    public String getMarks() {
        if (marks == null) {
            return String.valueOf(marks_f);
        }
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getPassmark() {
        return passmark;
    }

    public void setPassmark(String passmark) {
        this.passmark = passmark;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
