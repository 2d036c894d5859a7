package com.fentavo.zjsxwremotevideo.network.Param;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

/**
 * Detainee terminal login.
 */
public class CriminalLoginInfoParam extends BaseParam {
    private String userno;
    private String password;
    private String cid;
    private String loginIp;

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }
}
