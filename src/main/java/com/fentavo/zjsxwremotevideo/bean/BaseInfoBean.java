package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Common reply: errorCode ("401" = log in again), msg and isSuccess. Also read with Gson.
 */
@JsonObject
public class BaseInfoBean {

    @JsonField
    private String errorCode;
    @JsonField
    private String msg;
    @JsonField
    private boolean isSuccess;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
