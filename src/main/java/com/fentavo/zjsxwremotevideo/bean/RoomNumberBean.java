/*
 * Holds a single meetcount integer, which is 0 until set.
 */
package com.fentavo.zjsxwremotevideo.bean;

public class RoomNumberBean {

    private int meetcount;

    public int getMeetcount() {
        return meetcount;
    }

    public void setMeetcount(int meetcount) {
        this.meetcount = meetcount;
    }
}
