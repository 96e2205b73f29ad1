/*
 * A hidden overlay holding a prompt, an editable text field and a button. show fills these three
 * and stores a caller object. Pressing the button passes the prompt text, the entered text and
 * that object to the registered callback, then hides the overlay.
 */
package com.melnofen.easytv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InputDialog extends FrameLayout {

	View contentView;
	Callback cb; 
	
	Object obj;
	
	public InputDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater=LayoutInflater.from(context);
		contentView=inflater.inflate(R.layout.input_dialog,null);
		addView(contentView);
		setVisibility(GONE);
		
		Button okBtn=(Button)contentView.findViewById(R.id.btn);
		okBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Without a callback the button only hides the view.
				if(cb!=null) {
					cb.inputText(((TextView)contentView.findViewById(R.id.inputTipTv)).getText().toString(),
							((EditText)contentView.findViewById(R.id.textEt)).getText().toString(),obj);
				}
				hide();
			}});
	}

	public void show(String tip,String btnText,String text,Object obj) {
		((TextView)contentView.findViewById(R.id.inputTipTv)).setText(tip);
		
		((Button)contentView.findViewById(R.id.btn)).setText(btnText);
		((EditText)contentView.findViewById(R.id.textEt)).setText(text);
		// Kept until the next show call and handed back unchanged when the button is pressed.
		this.obj=obj;
		setVisibility(VISIBLE);
	}
	
	public void hide() {
		setVisibility(GONE);
	}
	
	public void setCallback(Callback cb) {
		this.cb=cb;
	}
	
	interface Callback {
		public abstract void inputText(String tip,String text,Object obj);
	}
}
