/*
 * Holds one teacher's details as plain fields with no logic.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One teacher of the school.
 */
public class Teachers {

    private int teacher_id;
    private String name;
    /**
     * Phone, qualification and email are kept as text as received, with no format check here.
     */
    private String phone;
    private String qualification;
    private String email;
    /**
     * sex is free text; nothing here limits its values.
     */
    private String sex;
    /**
     * have_image is an int flag, 0 until set.
     */
    private int have_image;

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setEmail(String email) {
        this.email = email;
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
}
