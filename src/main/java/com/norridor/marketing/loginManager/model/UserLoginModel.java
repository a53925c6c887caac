package com.norridor.marketing.loginManager.model;

import java.util.List;

/**
 * Reply of the password and SMS-code sign-in. On status 1 the first element of data is the user
 * that signed in.
 */
public class UserLoginModel {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * headimg is a path relative to the server prefix, starting with "/".
     */
    public static class DataBean {

        private String id;
        private String username;
        private String nickname;
        private String headimg;
        private String companyname;
        private String post;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getCompanyname() {
            return companyname;
        }

        public String getPost() {
            return post;
        }
    }
}
