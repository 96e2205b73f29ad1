/*
 * Singleton client that finds servers through ServerScaner, reports events to a Handler callback
 * as EVENT_* messages, and sends named commands over the current server's connection. Input
 * helpers turn characters, clicks, touches and mouse moves into keyEvent, touchEvent and moveMouse
 * commands. Static methods tagged RemoteCall handle screenshot, icon and mouse replies through the
 * static instance. Static flags keep one screenshot request and one mouse move outstanding at a
 * time.
 */
package com.melnofen.easytv.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import com.melnofen.easytv.DefaultSharedPref;
import com.melnofen.easytv.launcher.entity.Apk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.codec.binary.Base64;

public class KRemoteClient implements ServerScaner.ScanServerListener {
	public final static int EVENT_FOUND_SERVER = 800;
	public final static int EVENT_GET_SERVER_NAME = 801;
	public final static int EVENT_RETURN_SCREEN_SHOT = 802;
	public final static int EVENT_CONNECTION_CLOSE = 803;
	Handler callback;
	ServerScaner serverScaner;
	Server curServer;
	private static KRemoteClient instance = null;
	static boolean gettingScreenShot = false;
	static boolean emulating = false;
	static int totalMouseX = 0, totalMouseY = 0;
	Context context;
	List<String[]> serverNameList;
	
	private GetIconCallback getIconCallback;
	static private Queue<Apk> apks;
	
	/**
	 * Maps a character to {key code, shift needed}; one code serves both the shifted and unshifted
	 * character of a key.
	 */
	static HashMap<Character, Object[]> keyMap = new HashMap<Character, Object[]>();
	
	static
	{
		// Digits: '1' (char 49) minus 47 gives code 2, up to '9' giving 10; '0' takes 11.
		for (char i = '1'; i <= '9'; i++)
			putKey(i, i - 47, false);
		putKey('0', 11, false);
		putKey(
			  'Q', 16, true , 'W', 17, true , 'E', 18, true , 'R', 19, true , 'T', 20, true , 'Y', 21, true , 'U', 22, true , 'I', 23, true , 'O', 24, true , 'P', 25, true ,
			  'A', 30, true , 'S', 31, true , 'D', 32, true , 'F', 33, true , 'G', 34, true , 'H', 35, true , 'J', 36, true , 'K', 37, true , 'L', 38, true ,
			  'Z', 44, true , 'X', 45, true , 'C', 46, true , 'V', 47, true , 'B', 48, true , 'N', 49, true , 'M', 50, true );
		putKey(
					'q', 16, false, 'w', 17, false, 'e', 18, false, 'r', 19, false, 't', 20, false, 'y', 21, false, 'u', 22, false, 'i', 23, false, 'o', 24, false, 'p', 25, false,
					'a', 30, false, 's', 31, false, 'd', 32, false, 'f', 33, false, 'g', 34, false, 'h', 35, false, 'j', 36, false, 'k', 37, false, 'l', 38, false,
					'z', 44, false, 'x', 45, false, 'c', 46, false, 'v', 47, false, 'b', 48, false, 'n', 49, false, 'm', 50, false);
		putKey('(', 10, true , ')', 11, true , '-', 12, false, '_', 12, true , '=', 13, false, '+', 13, true ,
			 '!', 2 , true , '@', 3 , true , '#', 4 , true , '$', 5 , true , '%', 6 , true ,
			 '^', 7 , true , '&', 8 , true , '*', 9 , true , ' ', 57, false, '`', 41, false,
			 '~', 41, true , '[', 26, false, '{', 26, true , ']', 27, false, '}', 27, true ,
			 '\\', 43, false, '|', 43, true , ';', 39, false, ':', 39, true , '\'', 40, false,
			 '"', 40, true , ',', 51, false, '<', 51, true , '.', 52, false, '>', 52, true ,
			 '/', 53, false, '?', 53, true );

		
	}


	public Server getCurServer() {
		return curServer;
	}

	public void setCurServer(Server curServer) {
		this.curServer = curServer;
	}

	/**
	 * The first caller must pass an Activity, since the context is cast to one before its
	 * application context is taken.
	 */
	private KRemoteClient(Context context) {
		this.context = ((Activity) context).getApplicationContext();
		serverScaner = new ServerScaner(context, this);
	}

	/**
	 * Only the first call's context is used; every call clears the screenshot and mouse flags, so
	 * a reply that never came cannot block them.
	 */
	public static KRemoteClient getInstance(Context context) {
		if (instance == null) {
			instance = new KRemoteClient(context);
		}
		emulating = gettingScreenShot = false;
		return instance;
	}
	
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	public void ScanServer() {
		serverScaner.start();
	}

	void sendCallbackMsg(int msgWhat, Object msgObj) {
		if(callback != null)
			callback.sendMessage(callback.obtainMessage(msgWhat, msgObj));
	}

	@Override
	public void foundServer(Server server) {
		sendCallbackMsg(EVENT_FOUND_SERVER, server);
	}

	public void UdpIpsend(String ip) {
		serverScaner.UdpIpsend(ip);
	}

	public void sendCommand(String name, Object... paramsObjs) {
		Log.d("", "cmd:" + new Command(name, paramsObjs).toString(Command.Format.Json));
		curServer.connection.send(new Command(name, paramsObjs));
	}
	
	private List<String[]> getServerNames(){
		if (serverNameList == null){
			serverNameList = new ArrayList<String[]>();
			String serverNamesStr = DefaultSharedPref.getInstance(context).getString("server_names", "");
			if (!serverNamesStr.equals("")) {
				serverNamesStr = serverNamesStr.substring(0, serverNamesStr.length() - 1);
				for (String serverName : serverNamesStr.split(",(?=[0-9.]+:)")) {
					String[] strs = new String[2];
					int pos = serverName.indexOf(':');
					strs[0] = serverName.substring(0, pos);
					strs[1] = serverName.substring(pos + 1);
					serverNameList.add(strs);
				}
			}
		}
		return serverNameList;
	}
	
	public String getServerName(Server server){
		for (String[] strs : getServerNames()) {
			if (strs[0].equals(server.ip)){
				return strs[1];
			}
		}
		return "Living Room TV";
	}
	
	public void setServerName(Server server, String name) {
		List<String[]> serverNames = getServerNames();
		for (String[] strs : serverNames) {
			if(strs[0].equals(server.ip)){
				serverNames.remove(strs);
				// The break is required: removing mid-iteration would make the loop's next step
				// throw ConcurrentModificationException.
				break;
			}
		}
		serverNames.add(new String[] { server.ip, name });

		StringBuffer serverNameStrBuf = new StringBuffer();
		for (String[] strs : serverNames  ) {
			serverNameStrBuf.append(strs[0] + ":" + strs[1] + ",");
		}
		// The whole list is rewritten with the renamed entry moved to the end, and listeners then
		// get EVENT_GET_SERVER_NAME.
		DefaultSharedPref.getInstance(context).edit().putString("server_names", serverNameStrBuf.toString()).commit();
		sendCallbackMsg(EVENT_GET_SERVER_NAME, "");
	}
	

	public void sendTouchValue(int action, int x, int y) {
		sendCommand("touchEvent",x, y, action);
	}
	
	public void sendText(CharSequence text) {
		Log.d("", "sendText:" + text);
		sendCommand("controller.KeyboardController.sendText",text);
	}
	
	/**
	 * Takes flat triples of character, key code and shift flag.
	 */
	static void putKey(Object... keys)
	{
		for(int i = 0; i < keys.length; i += 3)
		{
			keyMap.put((Character)keys[i], new Object[]{keys[i+1], keys[i+2]});
		}
	}
	
	/**
	 * Unmapped characters return false and send nothing. A mapped one sends shift (42) with action
	 * 0 if needed, then the key with action 0. It pauses 50 ms on the calling thread, then sends
	 * the key with action 1 and shift with action 1.
	 */
	public boolean sendChar(char c) {
		Object[] objs = keyMap.get(c);
		if(objs != null)
		{
			int keyCode = (Integer)objs[0];
			boolean shift = (Boolean)objs[1];
			if(shift)
				keyEvent(42, 0);
			keyEvent(keyCode, 0);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			keyEvent(keyCode, 1);
			if(shift)
				keyEvent(42, 1);
			return true;
		}
		return false;
	}
	
	public void click(int keyCode){
		keyEvent(keyCode, 0);
		keyEvent(keyCode, 1);
	}
	
	public boolean isGettingScreenShot(){
		return gettingScreenShot;
	}
	
	public boolean getScreenShot(int regionLeft, int regionTop, int regionWidth, int regionHeight, int picWidth, int picHeight, int quality){
		// Returns false while a reply is pending; the flag clears when returnScreenShotBase64 runs
		// or getInstance is called.
		if (!gettingScreenShot) {
			gettingScreenShot = true;
			sendCommand("screenShotBase64", regionLeft, regionTop, regionWidth, regionHeight, picWidth, picHeight, quality);
			return true;
		}
		return false;
	}

	@RemoteCall
	public static void returnScreenShotBase64(String screenshot, int regionLeft, int regionTop, int regionWidth, int regionHeight, int picWidth, int picHeight){
		// An empty reply or a missing instance sends nothing, but the flag still clears; listeners
		// get the decoded bytes and six region and size values in one array.
		if (instance != null && screenshot.length() != 0)
			instance.sendCallbackMsg(EVENT_RETURN_SCREEN_SHOT, new Object[]{Base64.decodeBase64(screenshot.getBytes()), regionLeft, regionTop, regionWidth, regionHeight, picWidth, picHeight});
		gettingScreenShot = false;
	}

	@RemoteCall
	public static void mouseEventFinish(int cursorX, int cursorY) {
		Log.d("", "cursorX: " + cursorX + ", cursorY:" + cursorY);
		emulating = false;
		// Moves that piled up while the last one was in flight go out as one combined move, which
		// marks a move outstanding again.
		if ((totalMouseX != 0) || (totalMouseY != 0)) {
			instance.moveMouse(totalMouseX, totalMouseY);
			totalMouseX = totalMouseY = 0;
		}
	}

	public void moveMouse(int relX, int relY) {
		// Example: moveMouse(3,0) is sent at once; moveMouse(2,1) and (4,-1) then sum to (6,0)
		// until mouseEventFinish sends them together.
		if (!emulating) {
			emulating = true;
			sendCommand("moveMouse", relX, relY);
		} else {
			// cache the mouse pos
			totalMouseX += relX;
			totalMouseY += relY;
		}
	}

	public void keyEvent(int keyCode, int action) {
		sendCommand("keyEvent", keyCode, action);
	}

	public void setGetIconCallback(GetIconCallback getIconCallback){
		this.getIconCallback = getIconCallback;
	}
	
	public static void resetApks() {
		apks = new LinkedList<Apk>();
	}

	/**
	 * resetApks must have run first, since apks starts null. Requests queue in order, and
	 * returnAppIcon pairs each reply with the queue head, so replies must come back in request
	 * order.
	 */
	public void getApkIcon(Apk apk) {
		if (apk.getIcon() == null) {
			sendCommand("getAppIcon", apk.getPkg());
			apks.add(apk);
		}
	}
	
	@RemoteCall
	public static void returnAppIcon(byte[] bytes){
		Apk apk = apks.poll();
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		apk.setIcon(new BitmapDrawable(bitmap));
		if (instance != null && instance.getIconCallback != null) {
			try {
				instance.getIconCallback.gotApkIcon(apk);
			} catch (Exception e) {
			}
		}
	}
	
	public void sendIntentToServer(String intentStr){
		sendCommand("startActivityFromUri", intentStr);
	}

	
	public interface GetIconCallback {
		public void gotApkIcon(Apk apk);
	}
}
