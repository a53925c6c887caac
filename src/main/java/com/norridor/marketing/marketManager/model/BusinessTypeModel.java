package com.norridor.marketing.marketManager.model;

import java.util.List;

/**
 * The business types of one layer (1, 2 or 3) for an enterprise or a personal customer.
 */
public class BusinessTypeModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * tagnum is the number of matching business tags as text, "0" for none. It must not be null.
     */
    public static class DataBean {

        private String id;
        private String categoryname;
        private String tagnum;

        public String getId() {
            return id;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public void setCategoryname(String categoryname) {
            this.categoryname = categoryname;
        }

        public String getTagnum() {
            return tagnum;
        }

        public void setTagnum(String tagnum) {
            this.tagnum = tagnum;
        }
    }
}
