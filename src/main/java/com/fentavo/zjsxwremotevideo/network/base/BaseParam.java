/*
 * Base for request parameter objects. getParams hands the instance, including any subclass, to
 * ParamsUtil.toMapByField, and getJsonParams wraps that map in an org.json JSONObject to produce
 * JSON text.
 */
package com.fentavo.zjsxwremotevideo.network.base;

import com.fentavo.zjsxwremotevideo.utils.ParamsUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseParam {
    public BaseParam() {
    }

    public HashMap<String, String> getParams() {
        return ParamsUtil.toMapByField(this);
    }

    public String getJsonParams() {
        HashMap<String, String> map = getParams();
        if (map != null) {
            try {
                JSONObject jsonObject = new JSONObject(map);
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null map and an exception while building the JSON both give the empty string, so
        // callers cannot tell those two cases apart.
        return "";
    }
}
