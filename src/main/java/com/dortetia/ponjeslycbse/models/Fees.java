/*
 * Holds one fee payment as four text fields with getters and setters and no logic.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One fee payment: amount, description, payment mode and time, all as text.
 */
public class Fees {

    /**
     * The amount is text, so totals need parsing first; this class does no arithmetic.
     */
    private String amount;
    private String description;
    /**
     * mode is free text here; nothing restricts its values.
     */
    private String mode;
    private String timestamp;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
