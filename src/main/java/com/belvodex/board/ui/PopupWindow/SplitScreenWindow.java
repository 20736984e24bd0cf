/*
 * Builds the split-screen popup with two ToolButton controls. Clicking one calls the tool
 * manager's split with 2 or 3 and closes the popup, and setType tags it SPLIT_SCREEN while shown.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.ui.ToolButton;

public class SplitScreenWindow extends PopupWindowEx{
	private ToolButton two,three;
	
	public SplitScreenWindow(Context con) {
		super(con);
	}
	
	@Override
	protected void assControls() {
		try {
			view =LayoutInflater.from(theApp).inflate(R.layout.sprit_screen_select, null);
			two = (ToolButton) view.findViewById(R.id.split_two);
			three = (ToolButton) view.findViewById(R.id.split_three);	
			
			// Targets are set on the buttons, but the click handlers below call split directly
			// rather than sending these targets through ProcessEvent.
			two.setTarget(ConstVar.ButtonTarget.SPLIT_SCREEN_TWO);
			three.setTarget(ConstVar.ButtonTarget.SPLIT_SCREEN_THREE);
		} catch (Exception e) {
			// A failure here is only printed, so a button found before the error keeps its handle
			// and the rest stay null.
			e.printStackTrace();
		}
	}
	@Override
	protected void setOnClickListen() {
		
		two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分屏
				theApp.getToolManager().split(2);
				window.dismiss();
			}
		});
		
		three.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分屏
				theApp.getToolManager().split(3);
				window.dismiss();
			}
		});
	}
	@Override
	protected void setType() {
		type = ConstVar.PopupWindowType.SPLIT_SCREEN;
	}
}
