package com.fentavo.zjsxwremotevideo.network.Param;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

/**
 * An SMS code check.
 */
public class CodeInfoParam extends BaseParam {
    private String tel;
    private String code;
    private String s_time;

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

    public String getS_time() {
        return s_time;
    }

    public void setS_time(String s_time) {
        this.s_time = s_time;
    }
}
