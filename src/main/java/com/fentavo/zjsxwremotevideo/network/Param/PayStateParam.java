/*
 * Request parameter object carrying a single Order_number string, turned into a map or JSON text
 * through BaseParam's getParams and getJsonParams.
 */
package com.fentavo.zjsxwremotevideo.network.Param;

import com.fentavo.zjsxwremotevideo.network.base.BaseParam;

public class PayStateParam extends BaseParam {
    private String Order_number;

    public String getOrder_number() {
        return Order_number;
    }

    public void setOrder_number(String order_number) {
        Order_number = order_number;
    }
}
