package com.norridor.marketing.homeManager.model;

import java.io.Serializable;

/**
 * The card as entered on CardsResultActivity, handed on to CompanyResultActivity in an Intent.
 * Not a server reply. image is the base64 JPEG of the card photo. department has no setter, so it
 * stays null.
 */
public class CardResultBean implements Serializable {

    private String name;
    private String title;
    private String tel_cell;
    private String tel_work;
    private String email;
    private String company;
    private String addr;
    private String image;
    private String department;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTel_cell() {
        return tel_cell;
    }

    public void setTel_cell(String tel_cell) {
        this.tel_cell = tel_cell;
    }

    public String getTel_work() {
        return tel_work;
    }

    public void setTel_work(String tel_work) {
        this.tel_work = tel_work;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDepartment() {
        return department;
    }
}
