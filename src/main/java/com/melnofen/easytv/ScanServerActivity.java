package com.melnofen.easytv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.core.Server;

/**
 * The launcher screen: scans the network for TV boxes and lists each one that answers, by its
 * saved name and IP. A tap connects to that box, a long press renames it, and the control view
 * asks for the IP of a box to add by hand.
 */
public class ScanServerActivity extends Activity implements InputDialog.Callback {

	KRemoteClient mRemoteClient;
	ViewGroup serverListView;
	InputDialog inputDialog;

	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KRemoteClient.EVENT_FOUND_SERVER:
				addServer((Server) msg.obj);
				break;
			case KRemoteClient.EVENT_GET_SERVER_NAME:
				for (int ii = 0; ii < serverListView.getChildCount(); ii++) {
					View item = serverListView.getChildAt(ii);
					((TextView) item.findViewById(R.id.serverNameTv)).setText(mRemoteClient
							.getServerName((Server) item.getTag()));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_server);
		serverListView = (ViewGroup) findViewById(R.id.serverlistView);
		inputDialog = (InputDialog) findViewById(R.id.inputDialog);
		inputDialog.setCallback(this);
		findViewById(R.id.controlView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog.show(((TextView) findViewById(R.id.controlTipTv)).getText().toString(), "Add", "", null);
			}
		});

		mRemoteClient = KRemoteClient.getInstance(this);
		mRemoteClient.setCallback(myMessageHandler);
		mRemoteClient.ScanServer();
	}

	/**
	 * Adds a row for the server unless one with its IP is listed already.
	 */
	void addServer(final Server server) {
		for (int ii = 0; ii < serverListView.getChildCount(); ii++) {
			if (((Server) serverListView.getChildAt(ii).getTag()).ip.equals(server.ip))
				return;
		}
		View item = getLayoutInflater().inflate(R.layout.server_list_item, serverListView, false);
		item.setTag(server);
		((TextView) item.findViewById(R.id.serverIpTv)).setText(server.ip);
		((TextView) item.findViewById(R.id.serverNameTv)).setText(mRemoteClient.getServerName(server));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRemoteClient.setCurServer(server);
				startActivity(new Intent(ScanServerActivity.this, RemoteControlActivity.class));
				finish();
			}
		});
		item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				inputDialog.show("Name of " + server.ip, "Rename", mRemoteClient.getServerName(server), server);
				return true;
			}
		});
		serverListView.addView(item);
	}

	/**
	 * The rename dialog carries its server as obj; the dialog for a typed IP carries none.
	 */
	@Override
	public void inputText(String tip, String text, Object obj) {
		if (obj instanceof Server)
			mRemoteClient.setServerName((Server) obj, text);
		else
			mRemoteClient.UdpIpsend(text);
	}
}
