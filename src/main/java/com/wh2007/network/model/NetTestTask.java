/*
 * Pairs start and end times, both 0 at first, with initially empty lists of ServerIPInfo and
 * NetTestResult.
 */
package com.wh2007.network.model;

import java.util.ArrayList;

public class NetTestTask {
	public long startTime = 0;
	public long endTime = 0;
	public ArrayList<ServerIPInfo> servers = new ArrayList<ServerIPInfo>();
	public ArrayList<NetTestResult> results = new ArrayList<NetTestResult>();
}
