package com.norridor.marketing.marketManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * The products recommended for one customer, cached in the preferences by company name. Both
 * classes are Serializable so that the cache can store them.
 */
public class MyRecommendListModel implements Serializable {

    private String companyName;
    private List<DataBean> data;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String categoryname;

        public String getCategoryname() {
            return categoryname;
        }

        public void setCategoryname(String categoryname) {
            this.categoryname = categoryname;
        }
    }
}
