/*
 * Models a three-layer result: msg, success and code at the top, then a DataBeanX carrying orderNo
 * and an inner DataBean, which holds many String fields such as CompanyName and CreditNo plus
 * nested IndustryBean and ContactsBean objects. ContactsBean keeps lists of AddressBean,
 * PhoneNumberBean and WebsiteBean, each a Note and Value pair. Nothing is computed; reaching a
 * value means walking the chain, for example
 * getData().getData().getContacts().getPhoneNumber().get(0).getValue(), where any link may be null
 * or the list empty. Every class implements Serializable, so the whole graph can be written with
 * Java serialization when its Object and List values are serializable too.
 */
package com.norridor.marketing.homeManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID, the JVM derives one from each class's members, so changing any field
 * in a nested class breaks reading back graphs containing that class that were serialized earlier.
 */
public class CompanyResultModel implements Serializable {

    private String msg;
    /**
     * Primitive, so an instance never given setSuccess reads as false and code as 0; only msg and
     * data start null.
     */
    private boolean success;
    private int code;
    /**
     * Null until set; getData returns this exact DataBeanX, so edits through it change this
     * result.
     */
    private DataBeanX data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Its nested class is also named DataBean, and the package has two other DataBean types, in
     * CompanyDetailsModel and CityListModel, so imports must use the full nesting
     * CompanyResultModel.DataBeanX.DataBean.
     */
    public static class DataBeanX implements Serializable {

        private String orderNo;
        /**
         * getData on DataBeanX and getData on the outer model return different types, so reaching
         * this record takes both calls in turn.
         */
        private DataBean data;

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Holds its fields mostly as Strings with no parsing or validation; the getters and
         * setters are declared in an order unrelated to the fields, so look members up by name.
         */
        public static class DataBean implements Serializable {

            private String Authority;
            private String BusinessScope;
            private String Capital;
            private String City;
            private String CityCode;
            private String CompanyAddress;
            private String CompanyCode;
            private String CompanyName;
            private String CompanyStatus;
            private String CompanyType;
            private String CreditNo;
            private String District;
            private String DistrictCode;
            private String EstablishDate;
            /**
             * Typed Object, so whatever value is set is held without checks and callers must test
             * its runtime type before casting; for serialization it must itself be serializable.
             */
            private Object HistoryNames;
            /**
             * A nested IndustryBean, whose own Industry field is a String; the two share a name
             * but not a type, so getIndustry returns IndustryBean here and String there.
             */
            private IndustryBean Industry;
            private String IssueDate;
            private String LastUpdatedTime;
            private String LegalPerson;
            private String LegalPersonType;
            private String OperationEndDate;
            private String OperationStartDate;
            private String OrgCode;
            private String Province;
            private String ProvinceCode;
            /**
             * Also Object, unlike Capital which is a String, so the two may hold values of
             * different kinds; the same casting and serialization rules as HistoryNames apply.
             */
            private Object RealCapital;
            /**
             * Null until setContacts; it is the only path to the address, phone number and website
             * lists.
             */
            private ContactsBean Contacts;

            public String getCityCode() {
                return CityCode;
            }

            /**
             * The parameter cityCode differs from the field CityCode only by case, so the bare
             * assignment writes the field; renaming the parameter to CityCode without adding this.
             * would assign it to itself and leave the field null.
             */
            public void setCityCode(String cityCode) {
                CityCode = cityCode;
            }

            public Object getRealCapital() {
                return RealCapital;
            }

            /**
             * Same pattern as setCityCode: realCapital versus RealCapital keeps the unqualified
             * assignment pointing at the field.
             */
            public void setRealCapital(Object realCapital) {
                RealCapital = realCapital;
            }

            public String getLegalPersonType() {
                return LegalPersonType;
            }

            /**
             * Here the parameter has the field's exact name, so this. is needed; every other
             * setter in this class follows the same rule apart from setCityCode and
             * setRealCapital.
             */
            public void setLegalPersonType(String LegalPersonType) {
                this.LegalPersonType = LegalPersonType;
            }

            public String getAuthority() {
                return Authority;
            }

            public void setAuthority(String Authority) {
                this.Authority = Authority;
            }

            public String getCompanyAddress() {
                return CompanyAddress;
            }

            public void setCompanyAddress(String CompanyAddress) {
                this.CompanyAddress = CompanyAddress;
            }

            public IndustryBean getIndustry() {
                return Industry;
            }

            public void setIndustry(IndustryBean Industry) {
                this.Industry = Industry;
            }

            public String getCompanyName() {
                return CompanyName;
            }

            public void setCompanyName(String CompanyName) {
                this.CompanyName = CompanyName;
            }

            public Object getHistoryNames() {
                return HistoryNames;
            }

            public void setHistoryNames(Object HistoryNames) {
                this.HistoryNames = HistoryNames;
            }

            public String getOperationEndDate() {
                return OperationEndDate;
            }

            public void setOperationEndDate(String OperationEndDate) {
                this.OperationEndDate = OperationEndDate;
            }

            public String getDistrictCode() {
                return DistrictCode;
            }

            public void setDistrictCode(String DistrictCode) {
                this.DistrictCode = DistrictCode;
            }

            public String getCompanyStatus() {
                return CompanyStatus;
            }

            public void setCompanyStatus(String CompanyStatus) {
                this.CompanyStatus = CompanyStatus;
            }

            public String getBusinessScope() {
                return BusinessScope;
            }

            public void setBusinessScope(String BusinessScope) {
                this.BusinessScope = BusinessScope;
            }

            public String getLastUpdatedTime() {
                return LastUpdatedTime;
            }

            public void setLastUpdatedTime(String LastUpdatedTime) {
                this.LastUpdatedTime = LastUpdatedTime;
            }

            public String getIssueDate() {
                return IssueDate;
            }

            public void setIssueDate(String IssueDate) {
                this.IssueDate = IssueDate;
            }

            public String getCity() {
                return City;
            }

            public void setCity(String City) {
                this.City = City;
            }

            public String getCapital() {
                return Capital;
            }

            public void setCapital(String Capital) {
                this.Capital = Capital;
            }

            public String getCompanyType() {
                return CompanyType;
            }

            public void setCompanyType(String CompanyType) {
                this.CompanyType = CompanyType;
            }

            public String getLegalPerson() {
                return LegalPerson;
            }

            public void setLegalPerson(String LegalPerson) {
                this.LegalPerson = LegalPerson;
            }

            public String getProvince() {
                return Province;
            }

            public void setProvince(String Province) {
                this.Province = Province;
            }

            public String getEstablishDate() {
                return EstablishDate;
            }

            public void setEstablishDate(String EstablishDate) {
                this.EstablishDate = EstablishDate;
            }

            public String getOrgCode() {
                return OrgCode;
            }

            public void setOrgCode(String OrgCode) {
                this.OrgCode = OrgCode;
            }

            public ContactsBean getContacts() {
                return Contacts;
            }

            public void setContacts(ContactsBean Contacts) {
                this.Contacts = Contacts;
            }

            public String getProvinceCode() {
                return ProvinceCode;
            }

            public void setProvinceCode(String ProvinceCode) {
                this.ProvinceCode = ProvinceCode;
            }

            public String getCreditNo() {
                return CreditNo;
            }

            public void setCreditNo(String CreditNo) {
                this.CreditNo = CreditNo;
            }

            public String getOperationStartDate() {
                return OperationStartDate;
            }

            public void setOperationStartDate(String OperationStartDate) {
                this.OperationStartDate = OperationStartDate;
            }

            public String getDistrict() {
                return District;
            }

            public void setDistrict(String District) {
                this.District = District;
            }

            public String getCompanyCode() {
                return CompanyCode;
            }

            public void setCompanyCode(String CompanyCode) {
                this.CompanyCode = CompanyCode;
            }

            /**
             * Groups contact data: Email as a single Object, and addresses, phone numbers and
             * websites as lists, each list null until its setter runs.
             */
            public static class ContactsBean implements Serializable {

                /**
                 * Object like HistoryNames, so its runtime type is unknown here; cast only after
                 * an instanceof check, and for serialization it must be serializable.
                 */
                private Object Email;
                /**
                 * The stored list is returned and replaced by reference; an empty list and a null
                 * list are different states, and callers can meet either.
                 */
                private List<AddressBean> Address;
                private List<PhoneNumberBean> PhoneNumber;
                private List<WebsiteBean> Website;

                public Object getEmail() {
                    return Email;
                }

                public void setEmail(Object Email) {
                    this.Email = Email;
                }

                public List<AddressBean> getAddress() {
                    return Address;
                }

                public void setAddress(List<AddressBean> Address) {
                    this.Address = Address;
                }

                public List<PhoneNumberBean> getPhoneNumber() {
                    return PhoneNumber;
                }

                public void setPhoneNumber(List<PhoneNumberBean> PhoneNumber) {
                    this.PhoneNumber = PhoneNumber;
                }

                public List<WebsiteBean> getWebsite() {
                    return Website;
                }

                public void setWebsite(List<WebsiteBean> Website) {
                    this.Website = Website;
                }

                /**
                 * AddressBean, PhoneNumberBean and WebsiteBean have the same two String fields,
                 * Note and Value, but are separate types, so a List of one cannot be passed where
                 * a List of another is expected and code handling all three must be written for
                 * each.
                 */
                public static class AddressBean implements Serializable {

                    private String Note;
                    private String Value;

                    public String getNote() {
                        return Note;
                    }

                    public void setNote(String Note) {
                        this.Note = Note;
                    }

                    public String getValue() {
                        return Value;
                    }

                    public void setValue(String Value) {
                        this.Value = Value;
                    }
                }

                public static class PhoneNumberBean implements Serializable {

                    private String Note;
                    private String Value;

                    public String getNote() {
                        return Note;
                    }

                    public void setNote(String Note) {
                        this.Note = Note;
                    }

                    public String getValue() {
                        return Value;
                    }

                    public void setValue(String Value) {
                        this.Value = Value;
                    }
                }

                public static class WebsiteBean implements Serializable {

                    private String Note;
                    private String Value;

                    public String getNote() {
                        return Note;
                    }

                    public void setNote(String Note) {
                        this.Note = Note;
                    }

                    public String getValue() {
                        return Value;
                    }

                    public void setValue(String Value) {
                        this.Value = Value;
                    }
                }
            }

            /**
             * Four name and code pairs, Industry, MiddleCategory, SmallCategory and SubIndustry,
             * each stored as two independent Strings; nothing keeps a name and its code in step,
             * so setting one does not update the other.
             */
            public static class IndustryBean implements Serializable {

                private String Industry;
                private String IndustryCode;
                private String MiddleCategory;
                private String MiddleCategoryCode;
                private String SmallCategory;
                private String SmallCategoryCode;
                private String SubIndustry;
                private String SubIndustryCode;

                /**
                 * Accessors here are in a different order from the fields, with code getters
                 * interleaved with name getters; each still maps one to one to the field of the
                 * same name.
                 */
                public String getIndustry() {
                    return Industry;
                }

                public void setIndustry(String Industry) {
                    this.Industry = Industry;
                }

                public String getSubIndustryCode() {
                    return SubIndustryCode;
                }

                public void setSubIndustryCode(String SubIndustryCode) {
                    this.SubIndustryCode = SubIndustryCode;
                }

                public String getIndustryCode() {
                    return IndustryCode;
                }

                public void setIndustryCode(String IndustryCode) {
                    this.IndustryCode = IndustryCode;
                }

                public String getMiddleCategory() {
                    return MiddleCategory;
                }

                public void setMiddleCategory(String MiddleCategory) {
                    this.MiddleCategory = MiddleCategory;
                }

                public String getSmallCategoryCode() {
                    return SmallCategoryCode;
                }

                public void setSmallCategoryCode(String SmallCategoryCode) {
                    this.SmallCategoryCode = SmallCategoryCode;
                }

                public String getSmallCategory() {
                    return SmallCategory;
                }

                public void setSmallCategory(String SmallCategory) {
                    this.SmallCategory = SmallCategory;
                }

                public String getSubIndustry() {
                    return SubIndustry;
                }

                public void setSubIndustry(String SubIndustry) {
                    this.SubIndustry = SubIndustry;
                }

                public String getMiddleCategoryCode() {
                    return MiddleCategoryCode;
                }

                public void setMiddleCategoryCode(String MiddleCategoryCode) {
                    this.MiddleCategoryCode = MiddleCategoryCode;
                }
            }
        }
    }
}
