/*
 * Holds one ranked student as five text fields with getters and setters.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One top student within a Topmarks group. image is "yes" when the student has a photo.
 */
public class Topmarks1 {

    private String name;
    /**
     * image is text, not a flag, so checking it means comparing strings with "yes".
     */
    private String image;
    /**
     * rank is text, so "10" sorts before "2" when ranks are compared as strings.
     */
    private String rank;
    private String classname;
    /**
     * student_id is a String here, unlike the int student_id of Student.
     */
    private String student_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }
}
