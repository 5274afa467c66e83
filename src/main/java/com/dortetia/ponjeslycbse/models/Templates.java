/*
 * Holds one template as plain fields with getters and setters and no logic.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One SMS template: its id, its title (name) and its text.
 */
public class Templates {

    private int bulk_template_id;
    private String name;
    /**
     * template is the message text, kept as given with no placeholder handling here.
     */
    private String template;

    public int getBulk_template_id() {
        return bulk_template_id;
    }

    public void setBulk_template_id(int bulk_template_id) {
        this.bulk_template_id = bulk_template_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
