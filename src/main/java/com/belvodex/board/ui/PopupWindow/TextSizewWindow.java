/*
 * Builds the text-size popup of four image buttons that form one highlight group. Each click
 * highlights its button, sets the draw manager's text size and closes the popup. The value passed
 * is ten times the number in the button's name, so size_5 sets 50 and size_20 sets 200.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class TextSizewWindow extends PopupWindowEx{
	private ImageButton size_5,size_10,size_15,size_20;
	
	public TextSizewWindow(Context con) {
		super(con);
	}
	
	@Override
	protected void assControls() {
		view =LayoutInflater.from(theApp).inflate(R.layout.text_size, null);	
		size_5 = (ImageButton)view.findViewById(R.id.textsize_5);
		size_10 = (ImageButton)view.findViewById(R.id.textsize_10);
		size_15 = (ImageButton)view.findViewById(R.id.textsize_15);
		size_20 = (ImageButton)view.findViewById(R.id.textsize_20);
        saveImage(size_5, size_10, size_15, size_20);
	}

	@Override
	protected void setOnClickListen() {
		 size_5.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        		setBackgroundColor(size_5);
		                	// The size goes straight to the draw manager; no ButtonTarget event
		                	// passes through the tool manager.
		                	theApp.getDrawManager().setTextSize(50);
		                	window.dismiss();
		        }
        	});
		 size_10.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        		setBackgroundColor(size_10);
		                	theApp.getDrawManager().setTextSize(100);
		                	window.dismiss();
		        }
        	});
		 size_15.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        		setBackgroundColor(size_15);
		                	theApp.getDrawManager().setTextSize(150);
		                	window.dismiss();
		        }
        	});
		 size_20.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        		setBackgroundColor(size_20);
		                	theApp.getDrawManager().setTextSize(200);
		                	window.dismiss();
		        }
        	});
			
	}
	/**
	 * Moves the highlight back to size_5 without changing the draw manager's text size. Before
	 * create, no group exists and it does nothing.
	 */
	public void changeButtonBG() {
		setBackgroundColor(size_5);
	}

	@Override
	protected void setType() {
		// The type is tagged TEXTPEN on each show and reset to EMPTY on dismissal.
		type = ConstVar.PopupWindowType.TEXTPEN;
	}

}
