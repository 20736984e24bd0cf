/*
 * Shows the current device's hotkey and reversal flags as switches and writes each toggle straight
 * back to the device. The capture button sets device parameters, starts CalibrationActivity and
 * closes the popup.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.ui.CalibrationActivity;

/**
 * Touch frame hotkey settings: hotkeys on or off, reversal, and the hotkey capture, which runs in
 * CalibrationActivity like a calibration.
 */
public class HotkeySettingsWindow extends PopupWindowEx {
	private Switch hotkeyOn;
	private Switch reversal;
	private Button capture;

	public HotkeySettingsWindow(Context context) {
		super(context);
	}

	@Override
	protected void setType() {
		type = ConstVar.PopupWindowType.HOTKEYSETTING;
	}

	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(R.layout.hotkey_settings, null);
		hotkeyOn = (Switch) view.findViewById(R.id.hotkeyOn);
		reversal = (Switch) view.findViewById(R.id.reversal);
		capture = (Button) view.findViewById(R.id.capture);
		// Both switches start from the device's current flags.
		hotkeyOn.setChecked(theApp.getCurDevice().getIsHotkeyOn());
		reversal.setChecked(theApp.getCurDevice().getReversal());
	}

	@Override
	protected void setOnClickListen() {
		hotkeyOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				theApp.getCurDevice().setHotkeyOn(isChecked);
			}
		});
		reversal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				theApp.getCurDevice().setReversal(isChecked);
			}
		});
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Device parameters are set before the activity starts; if either call throws,
					// the trace is printed and the popup stays open, since the dismiss and
					// viewChange are skipped.
					theApp.getCurDevice().setDeviceParams(5);
					CalibrationActivity.start(theApp);
					window.dismiss();
					theApp.getToolManager().viewChange(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
