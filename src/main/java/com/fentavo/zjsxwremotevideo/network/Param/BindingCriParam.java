package com.fentavo.zjsxwremotevideo.network.Param;

import java.io.File;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

/**
 * Binding a detainee; the three relation photos go as file parts.
 */
public class BindingCriParam extends BaseParam {
    private String idcard;
    private String relation;
    private String userno;
    private String username;
    private File relationImage;
    private File relationImageTwo;
    private File relationImageThere;

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public File getRelationImage() {
        return relationImage;
    }

    public void setRelationImage(File relationImage) {
        this.relationImage = relationImage;
    }

    public File getRelationImageTwo() {
        return relationImageTwo;
    }

    public void setRelationImageTwo(File relationImageTwo) {
        this.relationImageTwo = relationImageTwo;
    }

    public File getRelationImageThere() {
        return relationImageThere;
    }

    public void setRelationImageThere(File relationImageThere) {
        this.relationImageThere = relationImageThere;
    }
}
