/*
 * Parses a dotted IPv4 string into four octets and lists the other hosts of its segment for
 * scanning; a static helper finds the device's first non-loopback IPv4 address. An invalid string
 * leaves getIp null and the octets zero.
 */
package com.melnofen.easytv.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class IP {
	private int[] IpAddr = new int[4];
	private String ip = null;

	public IP(String ip) {
		if (!CheckIPAddress(ip)) {
			IpAddr[0] = IpAddr[1] = IpAddr[2] = IpAddr[3] = 0;
		} else {
			this.ip = ip;
		}
	}
	
	/***
	 * parses the ip address into IpAddr; returns whether it has four parts, each 0 to 255
	 */
	public boolean CheckIPAddress(String ip) {
		StringTokenizer st = null;
		int sz = 0, value = 0;
		boolean check = false;
		try {
			st = new StringTokenizer(ip, ".");
		} catch (Exception ex) {
			return check;
		}
		// A null string makes the tokenizer throw, which returns false, and any count other than
		// four also returns false. An out-of-range part returns at once, leaving earlier octets
		// written, which the constructor then zeroes.
		sz = st.countTokens();
		if (sz == 4) {
			for (int i = 0; i < sz; i++) {
				value = Integer.valueOf(st.nextToken());
				if (value > 255 || value < 0)
					return false;
				IpAddr[i] = value;
			}
			check = true;
		}
		return check;
	}
	
	public String getIp(){
		return ip;		
	}
	
	/***
	 * get the net segment of the ip address
	 */
	public List<String> getSegmentIps(){
		List<String> sIps = new ArrayList<String>();
		String strTemp = null;
		for (int i = 2; i < 255; i++) {
			if (i != IpAddr[3]) {	
				strTemp = Integer.toString(IpAddr[0]) + "."
						+ Integer.toString(IpAddr[1]) + "."
						+ Integer.toString(IpAddr[2]) + "."
						+ Integer.toString(i);
				sIps.add(strTemp);
			}
		}
		return sIps;
	}
    
	/***
	 * get the local ip address
	 */
	public static String getLocalIpAddress() {  
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en  
                    .hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    // Returns the first match in interface order; returns null when none exists or
                    // listing the interfaces fails.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {  
                        return inetAddress.getHostAddress();  
                    }  
                }  
            }  
        } catch (SocketException ex) {  
            ex.printStackTrace();  
        }  
        return null;  
    }  
	
}
