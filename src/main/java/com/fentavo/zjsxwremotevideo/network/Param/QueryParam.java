/*
 * Request parameter object holding a familyname and an idCard string, both stored and returned
 * unchanged, with map and JSON output inherited from BaseParam's getParams and getJsonParams.
 */
package com.fentavo.zjsxwremotevideo.network.Param;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

public class QueryParam extends BaseParam {
    private String familyname;
    private String idCard;

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
