/*
 * Holds five string values (voiceOrvideo, familyAccount, familyInfoIds, cid and userNo) as a
 * request parameter object, each with a plain getter and setter. getParams and getJsonParams come
 * from BaseParam, which passes this object to ParamsUtil.toMapByField.
 */
package com.fentavo.zjsxwremotevideo.network.Param;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

public class CriminalOpenParam extends BaseParam {
    private String voiceOrvideo;
    private String familyAccount;
    private String familyInfoIds;
    private String cid;
    private String userNo;

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getFamilyAccount() {
        return familyAccount;
    }

    public void setFamilyAccount(String familyAccount) {
        this.familyAccount = familyAccount;
    }

    public String getFamilyInfoIds() {
        return familyInfoIds;
    }

    /**
     * familyInfoIds is a single String, and the setter stores whatever it is given with no
     * splitting or checks.
     */
    public void setFamilyInfoIds(String familyInfoIds) {
        this.familyInfoIds = familyInfoIds;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVoiceOrvideo() {
        return voiceOrvideo;
    }

    public void setVoiceOrvideo(String voiceOrvideo) {
        this.voiceOrvideo = voiceOrvideo;
    }
}
