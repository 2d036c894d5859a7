/*
 * Holds an errorCode and a list of RelationInfoBean records, which LoganSquare fills and writes
 * through RelationListBean$$JsonObjectMapper; record stays null when the JSON gives no array.
 */
package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class RelationListBean {

    @JsonField
    private String errorCode;
    @JsonField
    private List<RelationInfoBean> record;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<RelationInfoBean> getRecord() {
        return record;
    }

    public void setRecord(List<RelationInfoBean> record) {
        this.record = record;
    }
}
