package com.fentavo.zjsxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of family login, registration and profile update; body.account is the stored account.
 */
@JsonObject
public class PersonInfoBean {

    @JsonField
    private boolean isSuccess;
    @JsonField
    private String msg;
    @JsonField
    private BodyBean body;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    @JsonObject
    public static class BodyBean {

        @JsonField
        private String token;
        @JsonField
        private AccountBean account;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public AccountBean getAccount() {
            return account;
        }

        public void setAccount(AccountBean account) {
            this.account = account;
        }

        @JsonObject
        public static class AccountBean {

            @JsonField
            private int aviliable;
            @JsonField
            private int gender;
            @JsonField
            private String id;
            @JsonField
            private String idCard;
            @JsonField
            private String familyName;
            @JsonField
            private String tel;
            @JsonField
            private String password;
            @JsonField
            private String personPhoto;
            @JsonField
            private String idPhoto;
            @JsonField
            private String idPhotoContrary;
            @JsonField
            private String loginIp;

            public int getAviliable() {
                return aviliable;
            }

            public void setAviliable(int aviliable) {
                this.aviliable = aviliable;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }

            public String getFamilyName() {
                return familyName;
            }

            public void setFamilyName(String familyName) {
                this.familyName = familyName;
            }

            public String getTel() {
                return tel;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public String getPersonPhoto() {
                return personPhoto;
            }

            public void setPersonPhoto(String personPhoto) {
                this.personPhoto = personPhoto;
            }

            public String getIdPhoto() {
                return idPhoto;
            }

            public void setIdPhoto(String idPhoto) {
                this.idPhoto = idPhoto;
            }

            public String getIdPhotoContrary() {
                return idPhotoContrary;
            }

            public void setIdPhotoContrary(String idPhotoContrary) {
                this.idPhotoContrary = idPhotoContrary;
            }

            public String getLoginIp() {
                return loginIp;
            }

            public void setLoginIp(String loginIp) {
                this.loginIp = loginIp;
            }
        }
    }
}
