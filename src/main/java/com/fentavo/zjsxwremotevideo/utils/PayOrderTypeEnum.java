/*
 * Payment methods, each with a numeric type code (0, 1 or 2) and a display label.
 */
package com.fentavo.zjsxwremotevideo.utils;

public enum PayOrderTypeEnum {
    // 成员名称(参数)
    Balan(0,"账号支付"),Weixn(1,"微信支付"),Alipay(2,"支付宝支付");
    // 定义变量
    public int type ;
    public String name;
    // 构造函数，枚举类型只能为私有
    private PayOrderTypeEnum(int type,String name){
        this.type= type;
        this.name= name;
    }
}
