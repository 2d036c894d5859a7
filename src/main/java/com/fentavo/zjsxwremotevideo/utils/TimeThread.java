package com.fentavo.zjsxwremotevideo.utils;

/**
 * A worker thread of the call-booking screen (declared there, not started).
 */
public class TimeThread extends Thread {
}
