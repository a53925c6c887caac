package com.norridor.marketing.marketManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * The follow-up entries recorded for one lead.
 */
public class BusinessInformationModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Passed in an Intent to EntryInformationActivity, so it is Serializable. Every field is text;
     * complatedate is yyyy-MM-dd.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String complatedate;
        private String servicename;
        private String quantity;
        private String money;

        public String getId() {
            return id;
        }

        public String getComplatedate() {
            return complatedate;
        }

        public String getServicename() {
            return servicename;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getMoney() {
            return money;
        }
    }
}
