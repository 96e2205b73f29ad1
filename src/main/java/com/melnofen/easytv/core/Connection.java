/*
 * Keeps one TCP link to a server on port 7008. reset drops the old socket and threads, builds an
 * unstarted send thread and starts a receive thread. The receive thread opens the socket, starts
 * the send thread and loops reading commands, which it runs on the main thread. Each message is a
 * writeUTF string followed, for each binary parameter, by an int length and the bytes. close sets
 * stop, and after that reset does nothing.
 */
package com.melnofen.easytv.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

public class Connection {
	final static int TCP_PORT = 7008;
	String serverIp;
	Context context;
	Socket socket;
	ReceiveThread receiveThread;
	SendThread sendThread;
	Handler handler;
	Handler callback;
	boolean connected = false, stop = false;
	
	public Connection(String ip, Context context){
		this.serverIp = ip;
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		reset();
	}
	
	public void setCallback(Handler callback){
		this.callback = callback;
	}

	public void sendCommand(String name, Object... paramsObjs){
		send(new Command(name, paramsObjs));
	}
	

	/**
	 * Queues on the current send thread; until the socket opens that thread is unstarted, so
	 * commands wait in its queue.
	 */
	public void send(Command cmd){
		sendThread.send(cmd);
	}
	
	public synchronized void close(){
		stop = true;
		if (receiveThread != null)
			receiveThread.close();
		if (sendThread != null)
			sendThread.close();
		if (socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d("", serverIp + " closed.");
	}
	
	/**
	 * Synchronized so the constructor and failing threads never build replacement threads at once;
	 * after close it returns without doing anything.
	 */
	synchronized void reset(){
		if (stop)
			return;
		
		if (receiveThread != null)
			receiveThread.close();
		if (sendThread != null)
			sendThread.close();
		if (socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sendThread = new SendThread();
		receiveThread = new ReceiveThread();
		receiveThread.start();
	}
	
	class ReceiveThread extends Thread{
		boolean stop = false;
		public void close(){
			stop = true;
			interrupt();
		}
		byte[] readBytes(DataInputStream in, int expects) throws Exception{
			if (expects < 0)
				throw new IOException("invalid length: " + expects);
			// grow the result as data arrives instead of allocating the announced size up front
			int chunk = Math.min(expects, 8192);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk);
			byte[] buffer = new byte[chunk];
			int count, readLength = 0;	
			// Example: an announced 20000 bytes arrive in reads of at most 8192; a length of 0
			// skips the loop and returns an empty array.
			while (readLength < expects) {
				count = in.read(buffer, 0, Math.min(buffer.length, expects - readLength));
				// stream closed before all bytes arrived
				if (count < 0)
					throw new EOFException();
				bytes.write(buffer, 0, count);
				readLength += count;
			}
			return bytes.toByteArray();
		}
		
		@Override
		public void run() {
			try {
				// If connecting fails, this waits 100 ms and calls reset, which starts a new
				// receive thread that retries; this repeats until close sets stop.
				socket = new Socket(serverIp, TCP_PORT);
			} catch (Exception e1) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				reset();
				return;
			}
			// The send thread starts only here, after the socket exists, because its run reads the
			// socket's output stream.
			sendThread.start();
			connected = true;
			Log.d("", serverIp + " connected.");
			DataInputStream in;
			try {
				in = new DataInputStream(socket.getInputStream());
			} catch (IOException e2) {
				e2.printStackTrace();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				reset();
				return;
			}
			receiveLoop:
			while(!stop){
				String cmdStr;
				try {
					// Any read failure, including the peer closing, reports EVENT_CONNECTION_CLOSE
					// and ends the loop without calling reset; exceptions from notifying an unset
					// callback are ignored.
					cmdStr = in.readUTF();
				} catch (IOException e1) {
					try{
						callback.sendEmptyMessage(KRemoteClient.EVENT_CONNECTION_CLOSE);
					} catch(Exception e){}
					break;
				}
				Command parsed = null;
				try {
					parsed = Command.parseCommand(cmdStr, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Command cmd = parsed;
				if (cmd == null)
					continue;
				for (int i = 0; i < cmd.paramObjs.length; i++) {
					// A parameter slot holding the class object byte[].class marks a binary
					// parameter; its bytes follow the string as an int length and raw data, read
					// in parameter order.
					if (cmd.paramObjs[i].equals(byte[].class)) {
						try {
							int length = in.readInt();
							cmd.paramObjs[i] = readBytes(in, length);
						} catch (Exception e) {
							e.printStackTrace();
							try{
								callback.sendEmptyMessage(KRemoteClient.EVENT_CONNECTION_CLOSE);
							} catch(Exception e2){}
							break receiveLoop;
						}
					}
				}
				// Posted to the main looper, so commands run on the UI thread in arrival order.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cmd.execute();
					}
				});
			}
		}		
	}
	
	class SendThread extends Thread{
		boolean stop = false;
		Queue<Command> datas = new LinkedList<Command>();
		public void close(){
			stop = true;
			interrupt();
		}
		
		@Override
		public void run() {
			DataOutputStream out;
			try {
				out = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				reset();
				return;
			}
			// Each pass takes the queue head, writes its Simple-format string, then
			// length-prefixed bytes for each byte[] parameter; an interrupt from close ends the
			// wait, and a write failure is only logged.
			while(!stop){
				if (datasSize() == 0){
					synchronized (this) {
						try {
							// checked again under the lock, so a send between the two checks is not missed
							while (datasSize() == 0)
								this.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				Command cmd = datasPoll();
				try {
					out.writeUTF(cmd.toString(Command.Format.Simple));
					for (Object obj : cmd.paramObjs) {
						if (obj.getClass().equals(byte[].class)) {
							byte[] bytes = (byte[])obj;
							out.writeInt(bytes.length);
							out.write(bytes);
						}
					}
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void send(Command cmd){
			synchronized (this) {
				datas.add(cmd);
				synchronized (this) {
					this.notify();
				}
			}
		}
		
		synchronized int datasSize(){
			return datas.size();
		}
		
		synchronized Command datasPoll(){
			return datas.poll();
		}
	}

}
