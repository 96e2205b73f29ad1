/*
 * Turns the phone into a remote for a TV server. onCreate connects the current Server from the
 * shared KRemoteClient, then wires a touchpad, a direction wheel, a button bar and a hidden
 * key-capture field so that gestures, taps and typed text become keyEvent, click, moveMouse,
 * sendChar and sendText calls. The touchpad, wheel and launcher panes share one slot, switched by
 * showView, which remembers the previous pane so showChannels(false) can return to it. After the
 * window first gains focus, a background thread loads the wheel images and then embeds
 * MyTvLauncherActivity's window into the launcher pane; showAppList and closeAppList later replace
 * that embedded window. A closed connection, reported to myMessageHandler, leads back to
 * ScanServerActivity.
 */
package com.melnofen.easytv;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.core.Server;
import com.melnofen.easytv.launcher.MyTvLauncherActivity;

/**
 * Hosts the embedded launcher through the ActivityGroup's local activity manager, and receives key
 * and text callbacks from the KeyCaptureEditText.
 */
public class RemoteControlActivity extends ActivityGroup implements
		KeyCaptureEditText.Callback {

	/**
	 * Set in onCreate to the most recently created activity, so other classes can reach it through
	 * this static field.
	 */
	public static RemoteControlActivity instance = null;

	KRemoteClient mRemoteClient;
	Server server;

	/**
	 * Copied from the server in onCreate; onScroll scales mouse acceleration by the integer ratio
	 * of these to the touch view size.
	 */
	int tvWidth, tvHeight;

	ViewGroup container;
	View launcherView, appListView;

	/**
	 * Each flag mirrors a toggled part of the UI, and the matching button reads it to decide
	 * whether the next click shows or hides.
	 */
	boolean moreMenuShowed = false;
	boolean keyboardShowed = false;
	boolean channelsShowed = false;

	/**
	 * wheel doubles as the loaded-once flag for onWindowFocusChanged; empty stays null and is set
	 * on pressIv to clear the highlight.
	 */
	Drawable wheel, empty = null;
	Drawable wheelCenter, wheelRight, wheelLeft, wheelUp, wheelDown;

	/**
	 * Refreshed on every touchpad event and read by onScroll.
	 */
	int touchViewWidth, touchViewHeight;
	enum Direction {
		Center, Left, Right, Down, Up
	}

	/**
	 * Carries the press number it was made for, so a repeating long-press task can tell whether it
	 * still belongs to the current touch; the wheel listener overrides run.
	 */
	class LongPressRunnable implements Runnable {
		int index = 0;

		public LongPressRunnable(int index) {
			this.index = index;
		}

		@Override
		public void run() {
		}
	}

	KeyCaptureEditText keyCaptureEt;

	/**
	 * Bound to the looper of the thread that constructs the activity. Only EVENT_CONNECTION_CLOSE
	 * is acted on: the dialog's OK opens the scan screen and finishes this activity, and any
	 * exception from building or showing the dialog is swallowed.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KRemoteClient.EVENT_CONNECTION_CLOSE:
				try {
					new AlertDialog.Builder(RemoteControlActivity.this)
							.setTitle("Error")
							.setMessage("The connection is closed.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													RemoteControlActivity.this,
													ScanServerActivity.class));
											finish();
										}
									}).show();
				} catch (Exception e) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Loading runs only while wheel is still null, and it runs off the UI thread at the
		// background priority; views are touched only inside posted runnables.
		if (hasFocus && wheel == null) {
			new Thread() {
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// wheel is assigned first, so a later focus change sees it non-null and skips
					// reloading even while the other images are still loading.
					wheel = getResources().getDrawable(R.drawable.wheel2);
					// The base wheel is shown at once, before the centre and four direction images
					// load.
					myMessageHandler.post(new Runnable() {
						@Override
						public void run() {
							ImageView iv = (ImageView) findViewById(R.id.wheelImageView);
							iv.setImageDrawable(wheel);
						}
					});
					wheelCenter = getResources().getDrawable(R.drawable.center);
					wheelRight = getResources().getDrawable(
							R.drawable.wheel_right);
					wheelLeft = getResources().getDrawable(
							R.drawable.wheel_left);
					wheelDown = getResources().getDrawable(
							R.drawable.wheel_down);
					wheelUp = getResources().getDrawable(R.drawable.wheel_up);
					Log.d("", "get wheel pic done.");
					// The launcher is embedded only after all wheel drawables are loaded.
					// CLEAR_TOP restarts it under the same id, and the container is emptied so it
					// holds one decor view, added to match its parent in both sizes.
					myMessageHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(
									RemoteControlActivity.this,
									MyTvLauncherActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = getLocalActivityManager()
									.startActivity(
											MyTvLauncherActivity.class
													.getName(), intent);
							View launcherView = w.getDecorView();
							Log.d("", "launcher view:" + launcherView);
							ViewGroup container = (ViewGroup) findViewById(R.id.launcherView);
							container.removeAllViews();
							container.addView(launcherView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_control);
		// Both curView and preView start at -1, so this sets both to the touchpad and gives
		// showView(-1) a pane to return to.
		showView(R.id.touchpadView);
		instance = this;
		MyTvLauncherActivity.clearData();

		mRemoteClient = KRemoteClient.getInstance(this);
		KRemoteClient.resetApks();

		// Both the client and the server's connection report to myMessageHandler, so either can
		// raise the closed-connection dialog.
		mRemoteClient.setCallback(myMessageHandler);
		server = mRemoteClient.getCurServer();
		server.connect();
		server.connection.setCallback(myMessageHandler);

		tvWidth = server.width;
		tvHeight = server.height;

		keyCaptureEt = (KeyCaptureEditText) findViewById(R.id.keyCaptureEt);
		keyCaptureEt.setCallback(this);
		keyCaptureEt.setEnableView(findViewById(R.id.enableSendText));

		findViewById(R.id.touchpadView).setOnTouchListener(
				new View.OnTouchListener() {
					// firstTap holds a tap waiting out the 200 ms double-tap window; doubleClick
					// and sendUpAction mark a second press that already sent key 272 down, so
					// ACTION_UP must send its release.
					MotionEvent firstTap = null;
					long preTime = 0;
					boolean doubleClick = false;
					boolean sendUpAction = false;

					GestureDetector gestureDetector = new GestureDetector(
							new GestureDetector.OnGestureListener() {
								@Override
								public boolean onDown(MotionEvent e) {
									Log.d("", "onDown");
									preTime = System.currentTimeMillis();
									sendUpAction = false;
									if (firstTap != null) {
										firstTap = null;
										doubleClick = true;
										sendUpAction = true;
										mRemoteClient.keyEvent(272, 0);
									} else {
										doubleClick = false;
									}
									return false;
								}

								@Override
								public boolean onFling(MotionEvent e1,
										MotionEvent e2, float velocityX,
										float velocityY) {
									Log.d("", "onFling");
									return false;
								}

								@Override
								public void onLongPress(MotionEvent e) {
									Log.d("", "onLongPress");

								}

								@Override
								public boolean onScroll(MotionEvent e1,
										MotionEvent e2, float distanceX,
										float distanceY) {
									// distanceX and distanceY are old minus new position, so
									// negating gives the finger's movement. With no time since the
									// last event the raw distance is sent; otherwise it is scaled
									// by 1 + 0.4 * speed in px per ms * screen ratio. Example:
									// distanceX -20 over 10 ms with tvWidth 1920 and a 960 wide
									// view gives 1 + 0.4 * 2 * 2 = 2.6, so deltaX is about 52 (the
									// cast truncates).
									long curTime = System.currentTimeMillis();
									float accelerator = 0.4F;
									if (curTime - preTime == 0) {
										mRemoteClient.moveMouse(
												-(int) distanceX,
												-(int) distanceY);
									} else {
										int deltaX = -(int) ((1 + accelerator
												* (Math.abs(distanceX
														/ (curTime - preTime)) * (tvWidth / touchViewWidth)))
												* distanceX);
										int deltaY = -(int) ((1 + accelerator
												* (Math.abs(distanceY
														/ (curTime - preTime)) * (tvHeight / touchViewHeight)))
												* distanceY);
										mRemoteClient.moveMouse(deltaX, deltaY);
									}
									// The next scroll measures its speed from this event; onDown
									// also resets preTime so the first scroll of a gesture is
									// timed from the touch.
									preTime = curTime;
									return false;
								}

								@Override
								public void onShowPress(MotionEvent e) {
									Log.d("", "onShowPress");

								}

								@Override
								public boolean onSingleTapUp(final MotionEvent e) {
									Log.d("", "onSingleTapUp");
									gestureDetector.setIsLongpressEnabled(false);

									// Wait for a possible second tap before sending a single click
									if (firstTap == null && !doubleClick) {
										firstTap = e;
										// The handler posts to the UI thread's looper, where touch
										// callbacks run; if a second down cleared firstTap in
										// time, the runnable does nothing, otherwise it sends a
										// full down-and-up click of key 272.
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														if (firstTap != null) { // no
																				// double
																				// click
																				// received
																				// after
																				// 200ms
															firstTap = null;
															Log.d("", "Click");

															mRemoteClient
																	.keyEvent(
																			272,
																			0);
															mRemoteClient
																	.keyEvent(
																			272,
																			1);
														}
													}
												}, 200);
									}

									return false;
								}
							});

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Sizes are refreshed each event so onScroll scales against the current
						// view size.
						touchViewWidth = v.getWidth();
						touchViewHeight = v.getHeight();
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.d("", "MotionEvent.ACTION_UP");
							// sendUpAction stays true until the next onDown resets it, so the
							// release goes out on the up that ends the double press.
							if (sendUpAction)
								mRemoteClient.keyEvent(272, 1);
						}
						return gestureDetector.onTouchEvent(event);
					}
				});

		findViewById(R.id.wheelImageView).setOnTouchListener(
				new View.OnTouchListener() {
					// pressIndex counts presses so a long-press task from an earlier touch sees a
					// mismatch and stops; cancel and longPress decide whether ACTION_UP still
					// sends a click.
					Direction pressDirection;
					int pressIndex = 0;
					boolean cancel;
					boolean longPress;

					LongPressRunnable longPressRunnable;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.d("", "wheel image view size: w=" + v.getWidth()
								+ ", h=" + v.getHeight());
						// center holds the offset from the view centre. The centre button is a
						// disc of radius width / 6 in integer division: for a 300 px wide view r
						// is 50, so an offset of (30, 40) has squared distance 2500 <= 2500 and
						// counts as Center.
						Point center = new Point();
						center.x = (int) (event.getX() - v.getWidth() / 2);
						center.y = (int) (event.getY() - v.getHeight() / 2);
						Direction direction = null;
						if (center.x * center.x + center.y * center.y <= v
								.getWidth()
								/ 2
								/ 3
								* (v.getWidth() / 2 / 3)) {
							direction = Direction.Center;
						} else {
							// Screen y grows downward, so positive angles point down: 90 degrees
							// is Down and -90 is Up. Each direction owns a 90 degree sector with
							// its upper bound inclusive, and both 180 and -180 fall in Left.
							double angle = Math.atan2(center.y, center.x);
							angle = Math.toDegrees(angle);

							if (angle > -45 && angle <= 45)
								direction = Direction.Right;
							else if (angle > 45 && angle <= 135)
								direction = Direction.Down;
							else if (angle > -135 && angle <= -45)
								direction = Direction.Up;
							else if (angle > 135 || angle <= -135)
								direction = Direction.Left;
						}

						// On down the pressed sector is highlighted; only Center sends a key down
						// (97) at once, while directions wait for release or the long-press timer.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							pressDirection = direction;
							cancel = false;
							longPress = false;
							if (direction == Direction.Center) {
								ImageView iv = (ImageView) findViewById(R.id.pressIv);
								iv.setImageDrawable(wheelCenter);
								mRemoteClient.keyEvent(97, 0);
							} else if (direction == Direction.Right) {
								ImageView iv = (ImageView) findViewById(R.id.pressIv);
								iv.setImageDrawable(wheelRight);
							} else if (direction == Direction.Left) {
								ImageView iv = (ImageView) findViewById(R.id.pressIv);
								iv.setImageDrawable(wheelLeft);
							} else if (direction == Direction.Down) {
								ImageView iv = (ImageView) findViewById(R.id.pressIv);
								iv.setImageDrawable(wheelDown);
							} else if (direction == Direction.Up) {
								ImageView iv = (ImageView) findViewById(R.id.pressIv);
								iv.setImageDrawable(wheelUp);
							}
							pressIndex++;
							// After 500 ms, if the same press is still held, not cancelled and not
							// on Center, the task clicks the direction key, sets longPress so the
							// release adds no click, and reposts the current longPressRunnable
							// every 160 ms.
							longPressRunnable = new LongPressRunnable(
									pressIndex) {
								@Override
								public void run() {
									if (!cancel && pressIndex == index
											&& pressDirection != Direction.Center) {
										longPress = true;

										if (pressDirection == Direction.Right) {
											mRemoteClient
													.click(106);
										} else if (pressDirection == Direction.Left) {
											mRemoteClient
													.click(105);
										} else if (pressDirection == Direction.Down) {
											mRemoteClient
													.click(108);
										} else if (pressDirection == Direction.Up) {
											mRemoteClient
													.click(103);
										}
										new Handler().postDelayed(
												longPressRunnable, 160);
									}
								}
							};
							new Handler().postDelayed(longPressRunnable, 500);
						}

						if (event.getAction() == MotionEvent.ACTION_MOVE
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							// Sliding out of the pressed sector, or a cancelled gesture, cancels the
							// press: no click on release and no more repeats; a held OK is let go.
							if (pressDirection != direction
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								// The !cancel check keeps the OK release from being sent again on
								// later moves of the same gesture.
								if (pressDirection == Direction.Center && !cancel)
									mRemoteClient.keyEvent(97, 1);
								cancel = true;
								ImageView iv = (ImageView) findViewById(R.id.pressIv);
								iv.setImageDrawable(empty);
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// A click goes out only if the press was neither cancelled nor already
							// repeated by the long-press task.
							if (!cancel && !longPress) {
								if (direction == Direction.Center) {
									mRemoteClient.keyEvent(97, 1);
								} else if (direction == Direction.Right) {
									mRemoteClient.click(106);
								} else if (direction == Direction.Left) {
									mRemoteClient.click(105);
								} else if (direction == Direction.Down) {
									mRemoteClient.click(108);
								} else if (direction == Direction.Up) {
									mRemoteClient.click(103);
								}
							}
							// Setting cancel makes any pending long-press task stop on its next
							// run.
							cancel = true;
							ImageView iv = (ImageView) findViewById(R.id.pressIv);
							iv.setImageDrawable(empty);
						}
						// Returning true keeps the wheel receiving the rest of the gesture.
						return true;
					}
				});

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.connectBtn: {
					startActivity(new Intent(RemoteControlActivity.this,
							ScanServerActivity.class));
					finish();
					break;
				}
				case R.id.modeBtn: {
					// The launcher pane is closed first, so the touchpad check below reads the
					// pane it returns to; the mode button then flips between touchpad and wheel.
					if (findViewById(R.id.launcherView).getVisibility() == View.VISIBLE)
						showChannels(false);

					if (findViewById(R.id.touchpadView).getVisibility() == View.VISIBLE)
						showView(R.id.wheelView);
					else
						showView(R.id.touchpadView);
					showMoreMenu(false);
					break;
				}
				case R.id.volDownBtn: {
					mRemoteClient.click(114);
					break;
				}
				case R.id.volUpBtn: {
					mRemoteClient.click(115);
					break;
				}
				case R.id.exitBtn: {
					finish();
					break;
				}
				case R.id.keyboardBtn: {
					if (keyboardShowed)
						showKeyboard(false);
					else
						showKeyboard(true);
					break;
				}
				case R.id.channelsBtn: {
					if (channelsShowed)
						showChannels(false);
					else
						showChannels(true);
					break;
				}
				case R.id.menu_btn: {
					mRemoteClient.click(59);
					break;
				}
				case R.id.backBtn: {
					mRemoteClient.click(1);
					break;
				}
				case R.id.moreBtn: {
					if (moreMenuShowed)
						showMoreMenu(false);
					else
						showMoreMenu(true);
					break;
				}
				}
			}
		};

		findViewById(R.id.keyboardBtn).setOnClickListener(onClickListener);
		findViewById(R.id.channelsBtn).setOnClickListener(onClickListener);
		findViewById(R.id.menu_btn).setOnClickListener(onClickListener);
		findViewById(R.id.backBtn).setOnClickListener(onClickListener);
		findViewById(R.id.moreBtn).setOnClickListener(onClickListener);
		findViewById(R.id.connectBtn).setOnClickListener(onClickListener);
		findViewById(R.id.modeBtn).setOnClickListener(onClickListener);
		findViewById(R.id.volDownBtn).setOnClickListener(onClickListener);
		findViewById(R.id.volUpBtn).setOnClickListener(onClickListener);
		findViewById(R.id.exitBtn).setOnClickListener(onClickListener);

		findViewById(R.id.nothing).requestFocus();
		// Resizing the window for the keyboard is what shrinks the activity root, which the layout
		// listener below measures.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// The keyboard is judged by the gap between the root view's height and the
					// activity root: over 100 px counts as shown. Only a change in the gap is
					// acted on, e.g. 0 to 600 shows the capture field and presses the button, 600
					// to 0 hides it, and another layout at 600 does nothing. This keeps
					// keyboardShowed in step even when the keyboard closes without the button.
					int preHeightDiff = 0;

					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff == preHeightDiff) {
						} else if (heightDiff > 100) {
							Log.d("", "keyboard showed.");
							keyCaptureEt.requestFocus();
							keyCaptureEt.show();
							findViewById(R.id.keyboardBtn)
									.setBackgroundResource(
											R.drawable.menu_btn_press);
							keyboardShowed = true;
						} else {
							keyCaptureEt.hide();
							findViewById(R.id.keyboardBtn)
									.setBackgroundResource(
											R.drawable.menu_button_style);
							keyboardShowed = false;
						}
						preHeightDiff = heightDiff;
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * moreMenuShowed records the state so the next moreBtn click does the opposite.
	 */
	void showMoreMenu(boolean show) {
		if (show) {
			findViewById(R.id.more_menu_view).setVisibility(View.VISIBLE);
			findViewById(R.id.moreBtn).setBackgroundResource(
					R.drawable.menu_btn_press);
		} else {
			findViewById(R.id.more_menu_view).setVisibility(View.GONE);
			findViewById(R.id.moreBtn).setBackgroundResource(
					R.drawable.menu_button_style);
		}
		moreMenuShowed = show;
	}

	/**
	 * Hiding calls showView(-1), which makes the remembered previous pane visible again.
	 */
	void showChannels(boolean show) {
		if (show) {
			showView(R.id.launcherView);
			findViewById(R.id.channelsBtn).setBackgroundResource(
					R.drawable.menu_btn_press);
		} else {
			showView(-1);
			findViewById(R.id.channelsBtn).setBackgroundResource(
					R.drawable.menu_button_style);
		}
		channelsShowed = show;
	}

	/**
	 * The capture field gets focus before showSoftInput because the keyboard is requested for that
	 * view. keyboardShowed set here is later also updated by the layout listener from the measured
	 * gap.
	 */
	void showKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (show) {
			keyCaptureEt.requestFocus();
			imm.showSoftInput(keyCaptureEt, 0);
			keyCaptureEt.setEnableSendText(false);
		} else {
			imm.hideSoftInputFromWindow(
					keyCaptureEt.getApplicationWindowToken(), 0);
		}
		keyboardShowed = show;
	}

	@Override
	protected void onPause() {
		// Hides any keyboard opened for the capture field when the activity leaves the foreground.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyCaptureEt.getApplicationWindowToken(), 0);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the server connection opened in onCreate.
		server.disconnect();
		super.onDestroy();
	}

	@Override
	public void sendKeyDownEvent(int keyCode, KeyEvent event) {
		Log.d("", "key " + keyCode + " down.");
		int tvKeyCode;
		if (keyCode == KeyEvent.KEYCODE_DEL)
			tvKeyCode = 14;
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
			tvKeyCode = 28;
		else
			return;
		mRemoteClient.keyEvent(tvKeyCode, 0);
	}

	@Override
	public void sendKeyUpEvent(int keyCode, KeyEvent event) {
		Log.d("", "key " + keyCode + " up.");
		int tvKeyCode;
		if (keyCode == KeyEvent.KEYCODE_DEL)
			tvKeyCode = 14;
		else if (keyCode == KeyEvent.KEYCODE_ENTER)
			tvKeyCode = 28;
		else
			return;
		mRemoteClient.keyEvent(tvKeyCode, 1);
	}

	@Override
	public void sendText(CharSequence str) {
		mRemoteClient.sendText(str);
	}

	@Override
	public void commitText(CharSequence text) {
		for (int ii = 0; ii < text.length(); ii++) {
			if (!mRemoteClient.sendChar(text.charAt(ii))) {
				mRemoteClient.sendText(text.subSequence(ii, text.length()));
				break;
			}
		}
	}

	/**
	 * curView is the pane last chosen by id and preView the one before it, or the first pane when
	 * only one has been chosen; -1 means none yet.
	 */
	private int curView = -1;
	private int preView = -1;

	/**
	 * An id of -1 shows preView without changing either field, or returns if there is none. Any
	 * other new id becomes curView and pushes the old curView to preView; repeating the current id
	 * keeps both. E.g. touchpad then launcher leaves preView at the touchpad, so showView(-1)
	 * shows the touchpad. The pane matching the id is made visible and the others GONE.
	 */
	void showView(int viewId) {
		if (viewId == -1) {
			if (preView == -1)
				return;
			viewId = preView;
		} else {
			if (viewId != curView) {
				if (curView == -1)
					preView = viewId;
				else
					preView = curView;
				curView = viewId;
			}
		}
		int[] viewIds = { R.id.touchpadView, R.id.launcherView, R.id.wheelView };
		for (int ii = 0; ii < viewIds.length; ii++) {
			if (viewId == viewIds[ii])
				findViewById(viewIds[ii]).setVisibility(View.VISIBLE);
			else
				findViewById(viewIds[ii]).setVisibility(View.GONE);
		}
	}

	/* Creates the menu items */
	int groupId = 0;
	int menuItemOrder = 0;
	int aboutId = 0; // Unique id for this menu item

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(groupId, aboutId, menuItemOrder, "About").setIcon(
				android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == aboutId) {
			new AboutDialog(this);
		}
		return false;
	}

	private boolean appListShowed = false;

	/**
	 * CLEAR_TOP is added to the caller's intent itself; the launcher restarts under the same local
	 * id and the emptied container holds its single new decor view. appListShowed lets Back
	 * restore the default launcher through closeAppList.
	 */
	public void showAppList(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = getLocalActivityManager().startActivity(
				MyTvLauncherActivity.class.getName(), intent);
		View launcherView = w.getDecorView();
		Log.d("", "launcher view:" + launcherView);
		ViewGroup container = (ViewGroup) findViewById(R.id.launcherView);
		container.removeAllViews();
		container.addView(launcherView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		appListShowed = true;
	}

	public void closeAppList() {
		// Rebuilds the default launcher with a plain intent by the same steps as the focus-time
		// load, then clears appListShowed.
		Intent intent = new Intent(this, MyTvLauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = getLocalActivityManager().startActivity(
				MyTvLauncherActivity.class.getName(), intent);
		View launcherView = w.getDecorView();
		Log.d("", "launcher view:" + launcherView);
		ViewGroup container = (ViewGroup) findViewById(R.id.launcherView);
		container.removeAllViews();
		container.addView(launcherView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		appListShowed = false;
	}

	@Override
	public void onBackPressed() {
		// Back unwinds in order: app list, then launcher pane, then the keyboard.
		// hideSoftInputFromWindow returns false when nothing was hidden, and only then does the
		// exit check run: presses at 0 s and 2.5 s exit, while 0 s and 3.5 s show the toast again.
		if (appListShowed)
			closeAppList();
		else if (channelsShowed)
			showChannels(false);
		else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (!imm.hideSoftInputFromWindow(
					keyCaptureEt.getApplicationWindowToken(), 0)) {
				if ((System.currentTimeMillis() - prePressExitTime) > 3000) {
					prePressExitTime = System.currentTimeMillis();
					Toast.makeText(this, "Press again to exit.",
							Toast.LENGTH_SHORT).show();
				} else
					finish();
			}
		}
	}

	/**
	 * Starting at 0 makes the first Back always show the toast, as the clock is far past zero.
	 */
	private long prePressExitTime = 0;
}
