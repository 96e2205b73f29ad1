/*
 * Holds a discovered server's address, reported screen size and version; connect opens a fresh
 * Connection to that address, and disconnect closes and clears it.
 */
package com.melnofen.easytv.core;

import android.content.Context;

public class Server {
	public String ip;
	public String version;
	public int width, height;
	public Connection connection;
	private Context context;
	
	public Server(Context context) {
		this.context = context;
	}
	
	public void connect(){
		connection = new Connection(ip, context);
	}
	
	public void disconnect(){
		if (connection != null){
			connection.close();
			connection = null;
		}
	}
	
}
