/*
 * Holds a success flag, an error code and a Total_money amount, which LoganSquare maps through
 * PayStateBean$$JsonObjectMapper under those same field names.
 */
package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PayStateBean {
    @JsonField
    private double Total_money;
    @JsonField
    private String errorCode;
    @JsonField
    private boolean isSuccess;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public double getTotal_money() {
        return Total_money;
    }

    public void setTotal_money(double Total_money) {
        this.Total_money = Total_money;
    }

    /**
     * The mapper reads and writes isSuccess only through this getter and setIsSuccess.
     */
    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
