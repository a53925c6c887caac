/*
 * Holds a three-level tree of names under a status and a message: a list of DataBean entries, each
 * with a shengName and a list of ShiListBean entries, each of which has a shiName and a list of
 * QuListBean entries carrying a quName. Each accessor reads or writes one field directly, with no
 * checks or copies, so reference fields stay null and status stays 0 until set.
 */
package com.norridor.marketing.homeManager.model;

import java.util.List;

public class CityListModel {

    private int status;
    private String message;
    /**
     * Null until setData is called, and getData hands back this same list object, so changes made
     * through it show up in this model.
     */
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so it can be built without an outer CityListModel; other models in this package also
     * declare a nested DataBean, so code importing more than one must write
     * CityListModel.DataBean.
     */
    public static class DataBean {

        private String shengName;
        private List<ShiListBean> shiList;

        public String getShengName() {
            return shengName;
        }

        public void setShengName(String shengName) {
            this.shengName = shengName;
        }

        public List<ShiListBean> getShiList() {
            return shiList;
        }

        public void setShiList(List<ShiListBean> shiList) {
            this.shiList = shiList;
        }

        public static class ShiListBean {

            private String shiName;
            private List<QuListBean> quList;

            public String getShiName() {
                return shiName;
            }

            public void setShiName(String shiName) {
                this.shiName = shiName;
            }

            public List<QuListBean> getQuList() {
                return quList;
            }

            public void setQuList(List<QuListBean> quList) {
                this.quList = quList;
            }

            public static class QuListBean {

                private String quName;

                public String getQuName() {
                    return quName;
                }

                public void setQuName(String quName) {
                    this.quName = quName;
                }
            }
        }
    }
}
