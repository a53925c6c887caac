package com.norridor.marketing.mineManager.model;

import java.util.List;

/**
 * The service introductions listed under "业务介绍".
 */
public class IntroductionListModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * maintitle must not be null; it becomes the web page title, and a fixed title such as
     * "业务介绍" selects a known page regardless of urlpath.
     */
    public static class DataBean {

        private String maintitle;
        private String urlpath;

        public String getMaintitle() {
            return maintitle;
        }

        public String getUrlpath() {
            return urlpath;
        }
    }
}
