/*
 * Builds the software-settings popup of five image buttons, each sending one ConstVar.ButtonTarget
 * event to the tool manager; none is in a highlight group. menuSettings sends TOOLIST and leaves
 * the popup open, catching and printing any exception. The other four send their event and then
 * close the popup through shutdown.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;

public class SoftwareSettingsWindow extends PopupWindowEx {
	/**
	 * These handles are package-private, unlike the private handles in the sibling windows, so
	 * other classes in this package can reach them.
	 */
	ImageButton menuSettings, calibration, hotkeySettings, about, eshare;
	
	public SoftwareSettingsWindow(Context con) {
		super(con);
	}
	
	@Override
	protected void assControls() {
		view =LayoutInflater.from(theApp).inflate(R.layout.software_settings, null);
		menuSettings = (ImageButton) view.findViewById(R.id.menuSettings);
		calibration = (ImageButton) view.findViewById(R.id.calibration);
		hotkeySettings = (ImageButton) view.findViewById(R.id.hotkeysettings);
		about = (ImageButton) view.findViewById(R.id.about);
		eshare = (ImageButton) view.findViewById(R.id.eshare);
	}
	
	@Override
	protected void setOnClickListen() {		
		menuSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no dismiss here, so the settings popup remains visible after TOOLIST is
				// handled.
				try {
						toolManager.ProcessEvent(ConstVar.ButtonTarget.TOOLIST);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		calibration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolManager.ProcessEvent(ConstVar.ButtonTarget.CALIBRATION);
				// shutdown runs only after ProcessEvent returns, so an exception from ProcessEvent
				// leaves the popup open. The same holds for the handlers below.
				shutdown();	
			}
		});
		hotkeySettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolManager.ProcessEvent(ConstVar.ButtonTarget.HOTKEYSETTINGS);
				shutdown();	
			}
		});
		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolManager.ProcessEvent(ConstVar.ButtonTarget.ABOUT);
				shutdown();	
			}
		});
		eshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolManager.ProcessEvent(ConstVar.ButtonTarget.ESHARE);
				shutdown();	
			}
		});
	}
	
	@Override
	protected void setType() {
		type = ConstVar.PopupWindowType.SOFTWARE;
	}

}
