package com.norridor.marketing.marketManager.model;

import java.util.List;

/**
 * The products under one layer-3 business type.
 */
public class ProductListModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * contenturl is the absolute address of the product page.
     */
    public static class DataBean {

        private String categoryname;
        private String contenturl;

        public String getCategoryname() {
            return categoryname;
        }

        public String getContenturl() {
            return contenturl;
        }
    }
}
