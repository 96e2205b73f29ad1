/*
 * Static debug-log targets: each overload logs the current thread and its arguments, except the
 * byte-array one, which logs only the float, all under an empty tag.
 */
package com.melnofen.easytv.core;

import android.util.Log;

public class Hello {
	public static void say(int i, float f, String s){
		
		Log.d("", "thread:" + Thread.currentThread().toString() + "Hello say: i=" + i + ", f=" + f + ", s=" + s);
	}
	
	public static void say(){
		Log.d("", "thread:" + Thread.currentThread().toString() + "Hello say: Hello, Sam");
	}
	
	public static void say(boolean b){
		Log.d("", "thread:" + Thread.currentThread().toString() + "Hello say: that's " + b);
	}
	
	public static void say(byte[] bytes, float f){
		Log.d("", "thread:" + Thread.currentThread().toString() + "Hello say: f= " + f);
	}
	
}
