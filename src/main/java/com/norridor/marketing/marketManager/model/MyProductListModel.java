package com.norridor.marketing.marketManager.model;

import java.util.List;

/**
 * Product names of one layer-1 business type. Built locally, from CommonCode.getMyProductList or
 * from the raw reply of GetStaticPageContentTitle, not parsed by Gson.
 */
public class MyProductListModel {

    private String typeName;
    private List<DataBean> subList;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<DataBean> getSubList() {
        return subList;
    }

    public void setSubList(List<DataBean> subList) {
        this.subList = subList;
    }

    public static class DataBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
