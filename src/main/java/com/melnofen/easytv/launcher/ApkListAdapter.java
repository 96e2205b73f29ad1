/*
 * Shows a list of Apk entries as rows with icon, name and description. It uses the Chinese name
 * and description when the default locale's language equals Constants.CHINESE_LANGUAGE. On
 * construction it registers itself as the client's icon callback and requests an icon for each
 * apk. Each icon reply calls notifyDataSetChanged, so getView reads apk.getIcon() again for every
 * visible row.
 */
package com.melnofen.easytv.launcher;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnofen.easytv.R;
import com.melnofen.easytv.core.KRemoteClient;
import com.melnofen.easytv.launcher.entity.Apk;
import com.melnofen.easytv.launcher.util.Constants;

import java.util.List;
import java.util.Locale;

public class ApkListAdapter extends BaseAdapter implements KRemoteClient.GetIconCallback {
	
	private Activity activity;
	private List<Apk> apks;
	
	public ApkListAdapter(Activity activity, List<Apk> apks) {
		this.activity = activity;
		this.apks = apks;
		KRemoteClient.getInstance(activity).setGetIconCallback(this);
		// Sends one icon request per apk, so an empty list sends none.
		for (Apk apk: apks) {
			KRemoteClient.getInstance(activity).getApkIcon(apk);
		}
	}
	
	@Override
	public void gotApkIcon(final Apk apk) {
		// The apk argument is not used, and every visible row is rebound.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.apks.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.apks.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		Apk apk = (Apk) getItem(position);
		// The row id comes from the apk itself rather than from its position.
		return apk.getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation happens only when no recycled row is given. The null root means no parent
			// layout params are applied.
			v = li.inflate(R.layout.singleapk, null);
		}
		Apk apk = (Apk) getItem(position);
		
		ImageView imageView = (ImageView) v.findViewById(R.id.apk_icon_img);
		TextView nameTextView = (TextView) v.findViewById(R.id.apk_name);
		TextView descTextView = (TextView) v.findViewById(R.id.apk_description);
		TextView requirementTextView = (TextView) v.findViewById(R.id.apk_require);
		
		// Recycled rows are always overwritten here, so they never keep the previous apk's icon or
		// text.
		imageView.setImageDrawable(apk.getIcon());
		
		if (Locale.getDefault().getLanguage().equals(Constants.CHINESE_LANGUAGE)) {
			nameTextView.setText(apk.getCName());
			descTextView.setText(apk.getCDesc());
		} else {
			nameTextView.setText(apk.getName());
			descTextView.setText(apk.getDesc());
		}
		
		// Always cleared, so a recycled row never shows requirement text.
		requirementTextView.setText("");
		return v;
	}
	
}
