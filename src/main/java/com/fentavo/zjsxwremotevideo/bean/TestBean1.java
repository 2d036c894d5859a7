/*
 * Holds two strings, aaa and bbbb, each null until its setter runs.
 */
package com.fentavo.zjsxwremotevideo.bean;

public class TestBean1 {

    private String aaa;
    private String bbbb;

    public String getAaa() {
        return aaa;
    }

    public void setAaa(String aaa) {
        this.aaa = aaa;
    }

    public String getBbbb() {
        return bbbb;
    }

    public void setBbbb(String bbbb) {
        this.bbbb = bbbb;
    }
}
