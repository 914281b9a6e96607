/*
 * Stores one contact row (title, details, phone, email, order) and adds two display helpers: a
 * fixed drawable for its image and a tab name read from the application. Fields are plain boxed or
 * string values with unchecked getters and setters.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;

import java.io.Serializable;

/**
 * Entity mapped to table "CONTACT".
 */
public class Contact implements Serializable {

    private Long identifier;
    private String title;
    private String details;
    private String phone;
    private String email;
    /**
     * Boxed, so a contact may have no order; code that sorts on it must handle null.
     */
    private Integer order;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Contact() {
    }

    public Contact(Long identifier) {
        this.identifier = identifier;
    }

    public Contact(Long identifier, String title, String details, String phone, String email, Integer order) {
        this.identifier = identifier;
        this.title = title;
        this.details = details;
        this.phone = phone;
        this.email = email;
        this.order = order;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    // KEEP METHODS - put your custom methods here
    public int getDefaultImage() {
        // Every contact shares the same bundled drawable; no field affects the choice.
        return R.drawable.contact_default_image;
    }

    public String getDefaultName(D6CommunicatorApplication app) {
        // The keyed string "tab.contacts" wins when the application has it, and getString(String)
        // is only reached after hasString confirms the key; otherwise the bundled
        // R.string.contacts text is returned.
        if (app.hasString("tab.contacts")) {
            return app.getString("tab.contacts");
        }
        return app.getString(R.string.contacts);
    }
    // KEEP METHODS END

}
