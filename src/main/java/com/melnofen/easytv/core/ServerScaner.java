/*
 * Discovers servers over UDP. One datagram socket serves both directions: UdpIpsend sends a JSON
 * probe to port 7007 of an address, and start spawns a thread that probes every other host of the
 * local segment. A receive thread started in the constructor turns each reply into a Server for
 * the listener.
 */
package com.melnofen.easytv.core;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

public class ServerScaner {
	final static int UDP_PORT = 7007;
	final static int UDP_BUFFER_SIZE = 1024;
	Context context;
	DatagramSocket udpClient;
	DatagramPacket scanPkg;
	ScanServerListener listener;
	ScanThread scanThread;
	ReceiveThread receiveThread;
	
	public ServerScaner(Context context, ScanServerListener listener){
		this.context = context;
		this.listener = listener;
		try {
			udpClient = new DatagramSocket();
			udpClient.setReuseAddress(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// The probe payload is the same for every address; only its destination changes per send.
		byte[] bytes = Command.objsToJsonString(new Object[]{"android", "1.1"}).getBytes();
		scanPkg = new DatagramPacket(bytes, bytes.length);
		scanPkg.setPort(UDP_PORT);
		receiveThread = new ReceiveThread();
		receiveThread.start();
	}
	
	public void start(){
		scanThread = new ScanThread();
		scanThread.start();
	}
	
	public void UdpIpsend(String ip){
		try {
			scanPkg.setAddress(InetAddress.getByName(ip));
			udpClient.send(scanPkg);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	class ScanThread extends Thread{
		boolean stop = false;
		public void close(){
			stop = true;
			interrupt();
		}
		
		@Override
		public void run() { 
			List<String> netSegmentIPs = new IP(IP.getLocalIpAddress()).getSegmentIps();
			for (String str_Ip : netSegmentIPs) {
				UdpIpsend(str_Ip);
			}
		}
	}
	
	class ReceiveThread extends Thread{
		boolean stop = false;
		public void close(){
			stop = true;
			interrupt();
		}
		
		Server createServerJsonStr(String ip, String strJsonFiles) {
			List<String> strs = Command.getStringListByJson(strJsonFiles);
			Server server = new Server(context);
			server.ip = ip;
			// The reply is a JSON list of width, height and version, in that order; a shorter or
			// non-numeric list throws, and the run loop handles it.
			server.width = Integer.valueOf(strs.get(0));
			server.height = Integer.valueOf(strs.get(1));
			server.version = strs.get(2);			
			return server;
		}
		
		@Override
		public void run() {
			while (!stop) {
				try {
					// Replies longer than 1024 bytes are cut to the buffer; the sender's address
					// becomes the server's ip.
					byte[] buffer = new byte[UDP_BUFFER_SIZE];
					DatagramPacket dataPkg = new DatagramPacket(buffer,	buffer.length);
					udpClient.receive(dataPkg);
					Server server = createServerJsonStr(dataPkg.getAddress().getHostAddress(), new String(dataPkg.getData(), dataPkg.getOffset(), dataPkg.getLength()));
					if (listener != null)
						listener.foundServer(server);
				} catch (Exception e) {
					// Any failure, such as a bad reply, is logged and followed by a 100 ms pause
					// before the next receive.
					e.printStackTrace();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
	
	
	
	public interface ScanServerListener{
		public void foundServer(Server server);
	}
}
