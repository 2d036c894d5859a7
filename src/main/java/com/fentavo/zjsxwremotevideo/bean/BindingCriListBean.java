package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Detainees bound to the family; familyinfo.passflag "0" pending, "1" passed, "2" rejected.
 */
@JsonObject
public class BindingCriListBean {

    @JsonField
    private String errorCode;
    @JsonField
    private List<RecordBean> record;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    @JsonObject
    public static class RecordBean {

        @JsonField
        private String username;
        @JsonField
        private String userno;
        @JsonField
        private String balance;
        @JsonField
        private FamilyinfoBean familyinfo;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUserno() {
            return userno;
        }

        public void setUserno(String userno) {
            this.userno = userno;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public FamilyinfoBean getFamilyinfo() {
            return familyinfo;
        }

        public void setFamilyinfo(FamilyinfoBean familyinfo) {
            this.familyinfo = familyinfo;
        }

        @JsonObject
        public static class FamilyinfoBean {

            @JsonField
            private String passflag;

            public String getPassflag() {
                return passflag;
            }

            public void setPassflag(String passflag) {
                this.passflag = passflag;
            }
        }
    }
}
