package com.fentavo.zjsxwremotevideo.network.Param;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

/**
 * A companion relative to add; the photos go as file parts.
 */
public class AddRelationParam extends BaseParam {
    private String createby;
    private String idcard;
    private String name;
    private String relation;
    private String userno;

    public String getCreateby() {
        return createby;
    }

    public void setCreateby(String createby) {
        this.createby = createby;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }
}
