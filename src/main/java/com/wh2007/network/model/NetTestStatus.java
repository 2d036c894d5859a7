/*
 * Public-field holder: handle, tcp flag, delay, count, timeout, start time, and an end time that
 * defaults to 0.
 */
package com.wh2007.network.model;

public class NetTestStatus {
	public short handle;
	public boolean tcp;
	public int delay;
	public int count;
	public int timeout;
	public long startTime;
	public long endTime = 0;
}
