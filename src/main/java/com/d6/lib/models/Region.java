package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "REGION".
 */
public class Region implements Serializable {

    private Long id;
    private String name;
    private Long countryId;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Region() {
    }

    public Region(Long id) {
        this.id = id;
    }

    public Region(Long id, String name, Long countryId) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
