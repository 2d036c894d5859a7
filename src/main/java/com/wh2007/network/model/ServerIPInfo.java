/*
 * Holds an id, IP string and port; tcp defaults to true unless the four-argument constructor sets
 * it.
 */
package com.wh2007.network.model;

public class ServerIPInfo {
	public int id = 0;
	public String ip = "";
	public int port = 0;
	public boolean tcp = true;
	
	public ServerIPInfo(int a_id, String a_ip, int a_port) {
		id = a_id;
		ip = a_ip;
		port = a_port;
	}
	
	public ServerIPInfo(int a_id, String a_ip, int a_port, boolean a_tcp) {
		id = a_id;
		ip = a_ip;
		port = a_port;
		tcp = a_tcp;
	}
}
