package com.norridor.marketing.homeManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the business-card OCR service. It is passed in an Intent to CardsResultActivity, so it
 * is Serializable. Every list must be present (possibly empty) and hold no null entries, since
 * the reader calls size() and trim() on them.
 */
public class BusinessCardModel implements Serializable {

    private boolean success;
    private String name;
    private List<String> title;
    private List<String> tel_cell;
    private List<String> tel_work;
    private List<String> email;
    private List<String> company;
    private List<String> addr;

    public boolean isSuccess() {
        return success;
    }

    public String getName() {
        return name;
    }

    public List<String> getTitle() {
        return title;
    }

    public List<String> getTel_cell() {
        return tel_cell;
    }

    public List<String> getTel_work() {
        return tel_work;
    }

    public List<String> getEmail() {
        return email;
    }

    public List<String> getCompany() {
        return company;
    }

    public List<String> getAddr() {
        return addr;
    }
}
