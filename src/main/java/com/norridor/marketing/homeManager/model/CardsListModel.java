package com.norridor.marketing.homeManager.model;

import java.util.List;

/**
 * One page of the user's card folder. An empty data list on status 1 means there are no more
 * pages.
 */
public class CardsListModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * opimg is a path relative to the server prefix, starting with "/". id is the card id.
     */
    public static class DataBean {

        private String id;
        private String opimg;
        private String opname;
        private String opmobile;
        private String oppost;
        private String opcompany;

        public String getId() {
            return id;
        }

        public String getOpimg() {
            return opimg;
        }

        public String getOpname() {
            return opname;
        }

        public String getOpmobile() {
            return opmobile;
        }

        public String getOppost() {
            return oppost;
        }

        public String getOpcompany() {
            return opcompany;
        }
    }
}
