package com.norridor.marketing.loginManager.model;

import java.util.List;

/**
 * The units a new user can belong to, listed at registration. The id of the chosen unit is sent
 * back as "company".
 */
public class CompanyListModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String fullname;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }
    }
}
