package com.fentavo.zjsxwremotevideo.network.Param;

import java.io.File;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

/**
 * Family registration / profile update; the three photos go as file parts beside these fields.
 */
public class RegisterInfoParam extends BaseParam {
    private String id;
    private String familyName;
    private String idCard;
    private String gender;
    private String tel;
    private String code;
    private String loginIp;
    private String fcid;
    private File personPhotoImage;
    private File idPhotoImage;
    private File idPhotoImageContrary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getFcid() {
        return fcid;
    }

    public void setFcid(String fcid) {
        this.fcid = fcid;
    }

    public File getPersonPhotoImage() {
        return personPhotoImage;
    }

    public void setPersonPhotoImage(File personPhotoImage) {
        this.personPhotoImage = personPhotoImage;
    }

    public File getIdPhotoImage() {
        return idPhotoImage;
    }

    public void setIdPhotoImage(File idPhotoImage) {
        this.idPhotoImage = idPhotoImage;
    }

    public File getIdPhotoImageContrary() {
        return idPhotoImageContrary;
    }

    public void setIdPhotoImageContrary(File idPhotoImageContrary) {
        this.idPhotoImageContrary = idPhotoImageContrary;
    }
}
