package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * List of the family's appointments; state 1 pending, 3 approved, 0 rejected.
 */
@JsonObject
public class QueryInfoBean {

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
        private String familyName;
        @JsonField
        private String userName;
        @JsonField
        private int state;
        @JsonField
        private String fromWhere;
        @JsonField
        private String applyTime;
        @JsonField
        private String meetID;
        @JsonField
        private String meetFamilyID;

        public String getFamilyName() {
            return familyName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getFromWhere() {
            return fromWhere;
        }

        public void setFromWhere(String fromWhere) {
            this.fromWhere = fromWhere;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getMeetID() {
            return meetID;
        }

        public void setMeetID(String meetID) {
            this.meetID = meetID;
        }

        public String getMeetFamilyID() {
            return meetFamilyID;
        }

        public void setMeetFamilyID(String meetFamilyID) {
            this.meetFamilyID = meetFamilyID;
        }
    }
}
