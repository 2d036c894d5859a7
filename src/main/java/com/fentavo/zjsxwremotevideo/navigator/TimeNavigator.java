/*
 * Declares a single callback that receives a receive time as a string.
 */
package com.fentavo.zjsxwremotevideo.navigator;

public interface TimeNavigator {
    public void getReceiverTime(String time);

}
