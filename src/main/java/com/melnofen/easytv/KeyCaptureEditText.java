/*
 * An EditText that routes soft keyboard input to a Callback rather than keeping it. Its input
 * connection turns IME commits and key events into callback calls, and a text watcher forwards
 * typed text after a 200 ms pause. The enableSendText flag picks the mode. When false, text goes
 * straight to the callback and the field is cleared; when true, text stays in the field until
 * Enter commits it all. setEnableSendText toggles enableView, so setEnableView must be called
 * before it or hide.
 */
package com.melnofen.easytv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class KeyCaptureEditText extends EditText {
	Callback cb;
	boolean enableBackKey=true;
	boolean enableSendText=true;
	
	View enableView;
	
	/**
	 * Bumped on each non-empty text change. A delayed commit runs only if the index it captured
	 * still matches, so only the last change in a quick burst is committed.
	 */
	int commitTextIndex=0;
	
	/**
	 * Carries the counter value at posting time; its own run does nothing and is overridden where
	 * it is posted.
	 */
	class CommitTextRunnable implements Runnable{
		
		public CommitTextRunnable(int index){
			this.index=index;
		}
		
		public int index=0;

		@Override
		public void run() {
		}
		
	}
	
	interface Callback {
		public abstract void sendKeyUpEvent(int keyCode, KeyEvent event);

		public abstract void sendKeyDownEvent(int keyCode, KeyEvent event);

		public abstract void commitText(CharSequence text);
		
		public abstract void sendText(CharSequence text);
	}

	public KeyCaptureEditText(Context context) {
		super(context);
		activity=(Activity)context;
	}

	public void setCallback(Callback cb) {
		this.cb = cb;
	}

	public KeyCaptureEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		handler=new Handler();
		this.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int arg1, int arg2, int arg3) {
				Log.d("","textChanged: "+s);
				// In immediate mode each non-empty change schedules a commit 200 ms later. For
				// example, two changes within 200 ms post runs with index 1 and 2; only the second
				// finds its index current, commits its text and clears the field.
				if(enableSendText==false){
					if(s.length()>0){
						commitTextIndex++;
						// Commit only if no further text change happened within the delay
						handler.postDelayed(new CommitTextRunnable(commitTextIndex){
							@Override
							public void run() {
								if(index==commitTextIndex){
									if(cb!=null) {
										try {
											cb.commitText(s);
										} catch (Exception e) {
										}
									}
									// Clearing fires onTextChanged again with empty text, which
									// turns enableBackKey off.
									setText("");
								}
							}
							
						}, 200);
						
					}
				}
				// An empty field disables the back key, so a delete arriving soon after can be
				// swallowed in sendKeyEvent.
				if(s.length()==0){
					enableBackKey=false;
				}
			}
			
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
    	((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    	// Stops the keyboard from switching to full-screen extract mode and from showing an Enter
    	// action.
    	this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ENTER_ACTION); 
	}

	Activity activity;
	Handler handler;
	
	public class KeyCaptureInputConnection extends InputConnectionWrapper {
		/**
		 * Time of the last commit or key seen while text was present; sendKeyEvent uses it to
		 * swallow deletes within 500 ms.
		 */
		long preKeyEventTime=0;

		public KeyCaptureInputConnection(InputConnection target,
				boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			boolean isContinue=true;
			
			// A newline on an empty field becomes an Enter down/up pair for the callback;
			// otherwise the whole field text is committed and cleared. Either way the mode returns
			// to immediate.
			if(text.equals("\n")){
				if(KeyCaptureEditText.this.getText().toString().length()==0){
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER);
					cb.sendKeyDownEvent(event.getKeyCode(), event);
					event = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_ENTER);
					cb.sendKeyUpEvent(event.getKeyCode(), event);
				}else{
					preKeyEventTime=System.currentTimeMillis();
					if(cb!=null) {
						try {
							cb.commitText(KeyCaptureEditText.this.getText().toString());
						} catch (Exception e) {
						}
					}
					KeyCaptureEditText.this.setText("");
				}
				text="";
				setEnableSendText(false);
				if(enableSendText){
					return isContinue;
				}
			}
			// In immediate mode the text goes to the callback and an empty string is passed on, so
			// the field receives nothing.
			if(enableSendText==false){
				if(cb!=null) {
					try {
						cb.commitText(text);
					} catch (Exception e) {
					}
				}
				text="";
			}
			isContinue= super.commitText(text, newCursorPosition);
			return isContinue;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// With an empty field, keys go to the callback instead of the editor.
			if(getText().toString().length()==0){
				if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
					if(enableBackKey==false){
						// Swallow a delete that follows a commit too closely
						if(System.currentTimeMillis()-preKeyEventTime<=500){
							preKeyEventTime=System.currentTimeMillis();
							return true;
						}else{
							enableBackKey=true;
						}
					}
				}
	
				// Empty-field deletes are forwarded only in immediate mode. In send mode an Enter
				// key down is swallowed, while its key up switches to immediate mode and is then
				// forwarded.
				if(event.getKeyCode()!=KeyEvent.KEYCODE_DEL || !enableSendText){
					if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
						if(event.getAction()==KeyEvent.ACTION_UP){
							setText("");
							setEnableSendText(false);
						}
						if(enableSendText){
							return true;
						}
					}
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if(cb!=null) {
							try {
								cb.sendKeyDownEvent(event.getKeyCode(), event);
							} catch (Exception e) {
							}
						}
					}else if(event.getAction()==KeyEvent.ACTION_UP){
						if(cb!=null) {
							try {
								cb.sendKeyUpEvent(event.getKeyCode(), event);
							} catch (Exception e) {
							}
						}
					}
				}
			}else{
				// With text present, Enter key up commits the whole text, clears it and switches
				// to immediate mode; Enter key down is consumed; other keys edit the field
				// normally.
				preKeyEventTime=System.currentTimeMillis();
				if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
					if(event.getAction()==KeyEvent.ACTION_UP){
						if(cb!=null) {
							try {
								cb.commitText(getText().toString());
							} catch (Exception e) {
							}
						}
						setText("");
						setEnableSendText(false);
					}
				}else{
					return super.sendKeyEvent(event);
				}
			}
			return true;
		}

	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every IME commit and key event passes through the wrapper, which does not allow mutable
		// extraction.
		return new KeyCaptureInputConnection(super.onCreateInputConnection(outAttrs), false);
	}
	
	public void setEnableView(View enableView){
		this.enableView=enableView;
		enableView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				setEnableSendText(true);
			}
			
		});
	}
	
	/**
	 * enableView is shown in immediate mode as the way to switch to send mode, and hidden once
	 * send mode is on.
	 */
	public void setEnableSendText(boolean enable){
		if(enable == true){
			enableView.setVisibility(GONE);
		}else{
			enableView.setVisibility(VISIBLE);
		}
		this.enableSendText=enable;
	}

	/**
	 * Height, not visibility, collapses the view, so it stays in the layout; hide also hides
	 * enableView.
	 */
	public void show() {
		ViewGroup.LayoutParams layoutParams=getLayoutParams();
		layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(layoutParams);
	}

	public void hide() {
		enableView.setVisibility(GONE);
		ViewGroup.LayoutParams layoutParams=getLayoutParams();
		layoutParams.height=0;
		setLayoutParams(layoutParams);
	}
}
