package com.norridor.marketing.marketManager.model;

import java.util.List;

/**
 * One page of marketing leads in one state. An empty data list on status 1 means there are no
 * more pages.
 */
public class BusinessListModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * id is the enterprise id, also accepted by the enterprise detail request. For personal
     * customers ("个人推荐") qyname holds the mobile, qyindustry the industry and qylegalop the
     * annual income in 万元.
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
