/*
 * Carries a status code and a list of DataBean records, where each record is a flat set of String
 * fields in two groups, those prefixed Op and those prefixed QY, each with a plain getter and
 * setter. Accessors store and return references as given, so every String and the list stay null
 * until set, and status stays 0. Both classes implement Serializable, so an instance can be
 * written with Java object serialization, which also needs the list passed to setData to be
 * serializable.
 */
package com.norridor.marketing.homeManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's members; adding,
 * removing or retyping a field changes it, and bytes written before the change then fail to read
 * back with InvalidClassException.
 */
public class CompanyDetailsModel implements Serializable {

    private int status;
    /**
     * Serialization writes this through its runtime type, so the List given to setData must be a
     * serializable implementation or writing throws NotSerializableException; getData returns the
     * same list, not a copy.
     */
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static and Serializable on its own, so records can be created and serialized without an
     * outer model; it shares its simple name with the nested DataBean types in CityListModel and
     * CompanyResultModel, so code importing more than one must qualify it.
     */
    public static class DataBean implements Serializable {

        /**
         * Fields start with a capital letter while accessors use get or set plus the same text; by
         * JavaBeans naming, getOpName gives the property opName, whereas getOPAddress and
         * getQYName keep their capitals because their first two letters are upper case.
         */
        private String OpName;
        private String OpImg;
        private String OpCompany;
        private String OpDepartment;
        private String OpPost;
        private String OpEmail;
        private String OpTelPhone;
        private String OpWebSite;
        /**
         * Spelled OPAddress, unlike the other Op fields, and its accessors follow that spelling,
         * so code looking for getOpAddress will not find it.
         */
        private String OPAddress;
        private String OpMobile;
        private String QYName;
        private String QYType;
        private String QYLegalOP;
        /**
         * QYRegisterMoney and QYRealityRegisterMoney are Strings, so any numeric use needs parsing
         * by the caller, and a malformed value only fails there.
         */
        private String QYRegisterMoney;
        private String QYRegisterNo;
        private String QYCreditCode;
        private String QYScope;
        private String QYRegistrar;
        private String QYOperationStatus;
        /**
         * QYEstablishDate and QYApprovalDate are plain Strings with no format check, so ordering
         * or comparing them needs parsing by the caller.
         */
        private String QYEstablishDate;
        private String QYStartTimeLimit;
        private String QYEndTimeLimit;
        private String QYApprovalDate;
        private String QYRegisterAddress;
        private String QYIndustry;
        /**
         * The lowercase l after QY is matched by getQYlegalOPType and setQYlegalOPType; renaming
         * the field alone leaves those accessors naming a field that no longer exists, and the
         * class stops compiling.
         */
        private String QYlegalOPType;
        private String QYRealityRegisterMoney;
        private String QYOrganizationCode;

        public String getOpName() {
            return OpName;
        }

        /**
         * Each setter parameter has the field's exact name, so the this. qualifier is what writes
         * the field; without it the parameter would be assigned to itself and the field would stay
         * null.
         */
        public void setOpName(String OpName) {
            this.OpName = OpName;
        }

        public String getOpImg() {
            return OpImg;
        }

        public void setOpImg(String OpImg) {
            this.OpImg = OpImg;
        }

        public String getOpCompany() {
            return OpCompany;
        }

        public void setOpCompany(String OpCompany) {
            this.OpCompany = OpCompany;
        }

        public String getOpDepartment() {
            return OpDepartment;
        }

        public void setOpDepartment(String OpDepartment) {
            this.OpDepartment = OpDepartment;
        }

        public String getOpPost() {
            return OpPost;
        }

        public void setOpPost(String OpPost) {
            this.OpPost = OpPost;
        }

        public String getOpEmail() {
            return OpEmail;
        }

        public void setOpEmail(String OpEmail) {
            this.OpEmail = OpEmail;
        }

        public String getOpTelPhone() {
            return OpTelPhone;
        }

        public void setOpTelPhone(String OpTelPhone) {
            this.OpTelPhone = OpTelPhone;
        }

        public String getOpWebSite() {
            return OpWebSite;
        }

        public void setOpWebSite(String OpWebSite) {
            this.OpWebSite = OpWebSite;
        }

        public String getOPAddress() {
            return OPAddress;
        }

        public void setOPAddress(String OPAddress) {
            this.OPAddress = OPAddress;
        }

        public String getOpMobile() {
            return OpMobile;
        }

        public void setOpMobile(String OpMobile) {
            this.OpMobile = OpMobile;
        }

        public String getQYName() {
            return QYName;
        }

        public void setQYName(String QYName) {
            this.QYName = QYName;
        }

        public String getQYType() {
            return QYType;
        }

        public void setQYType(String QYType) {
            this.QYType = QYType;
        }

        public String getQYLegalOP() {
            return QYLegalOP;
        }

        public void setQYLegalOP(String QYLegalOP) {
            this.QYLegalOP = QYLegalOP;
        }

        public String getQYRegisterMoney() {
            return QYRegisterMoney;
        }

        public void setQYRegisterMoney(String QYRegisterMoney) {
            this.QYRegisterMoney = QYRegisterMoney;
        }

        public String getQYRegisterNo() {
            return QYRegisterNo;
        }

        public void setQYRegisterNo(String QYRegisterNo) {
            this.QYRegisterNo = QYRegisterNo;
        }

        public String getQYCreditCode() {
            return QYCreditCode;
        }

        public void setQYCreditCode(String QYCreditCode) {
            this.QYCreditCode = QYCreditCode;
        }

        public String getQYScope() {
            return QYScope;
        }

        public void setQYScope(String QYScope) {
            this.QYScope = QYScope;
        }

        public String getQYRegistrar() {
            return QYRegistrar;
        }

        public void setQYRegistrar(String QYRegistrar) {
            this.QYRegistrar = QYRegistrar;
        }

        public String getQYOperationStatus() {
            return QYOperationStatus;
        }

        public void setQYOperationStatus(String QYOperationStatus) {
            this.QYOperationStatus = QYOperationStatus;
        }

        public String getQYEstablishDate() {
            return QYEstablishDate;
        }

        public void setQYEstablishDate(String QYEstablishDate) {
            this.QYEstablishDate = QYEstablishDate;
        }

        public String getQYStartTimeLimit() {
            return QYStartTimeLimit;
        }

        public void setQYStartTimeLimit(String QYStartTimeLimit) {
            this.QYStartTimeLimit = QYStartTimeLimit;
        }

        public String getQYEndTimeLimit() {
            return QYEndTimeLimit;
        }

        public void setQYEndTimeLimit(String QYEndTimeLimit) {
            this.QYEndTimeLimit = QYEndTimeLimit;
        }

        public String getQYApprovalDate() {
            return QYApprovalDate;
        }

        public void setQYApprovalDate(String QYApprovalDate) {
            this.QYApprovalDate = QYApprovalDate;
        }

        public String getQYRegisterAddress() {
            return QYRegisterAddress;
        }

        public void setQYRegisterAddress(String QYRegisterAddress) {
            this.QYRegisterAddress = QYRegisterAddress;
        }

        public String getQYIndustry() {
            return QYIndustry;
        }

        public void setQYIndustry(String QYIndustry) {
            this.QYIndustry = QYIndustry;
        }

        public String getQYlegalOPType() {
            return QYlegalOPType;
        }

        public void setQYlegalOPType(String QYlegalOPType) {
            this.QYlegalOPType = QYlegalOPType;
        }

        public String getQYRealityRegisterMoney() {
            return QYRealityRegisterMoney;
        }

        public void setQYRealityRegisterMoney(String QYRealityRegisterMoney) {
            this.QYRealityRegisterMoney = QYRealityRegisterMoney;
        }

        public String getQYOrganizationCode() {
            return QYOrganizationCode;
        }

        public void setQYOrganizationCode(String QYOrganizationCode) {
            this.QYOrganizationCode = QYOrganizationCode;
        }
    }
}
