package com.norridor.marketing.homeManager.model;

import java.util.List;

/**
 * One page of the user's enterprise folder. An empty data list on status 1 means there are no
 * more pages. Not the same class as loginManager.model.CompanyListModel.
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

    /**
     * id is the enterprise id that the enterprise detail request accepts.
     */
    public static class DataBean {

        private String id;
        private String qyname;
        private String qyindustry;
        private String qylegalop;
        private String opname;
        private String qyregisteraddress;

        public String getId() {
            return id;
        }

        public String getQyname() {
            return qyname;
        }

        public String getQyindustry() {
            return qyindustry;
        }

        public String getQylegalop() {
            return qylegalop;
        }

        public String getOpname() {
            return opname;
        }

        public String getQyregisteraddress() {
            return qyregisteraddress;
        }
    }
}
