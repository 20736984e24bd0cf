/*
 * Lets the user pick a calibration point count, stores a matching style number on the current
 * device and starts calibration. Nothing happens until a radio button in the calStyle group is
 * checked, and then the whole sequence runs from the change listener.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.ui.CalibrationActivity;

public class CalStyleWindow extends PopupWindowEx {
	private RadioGroup calStyleGroup;

	public CalStyleWindow(Context context) {
		super(context);
	}

	@Override
	protected void setType() {
		type = ConstVar.PopupWindowType.CALSTYLE;
	}

	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(
				R.layout.calibration_style_selector, null);
		calStyleGroup = (RadioGroup) view.findViewById(R.id.calStyle);
	}

	@Override
	protected void setOnClickListen() {
		calStyleGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// the 16-point option keeps the initial style value
						int count = 0, calStyle = 4;
						switch (checkedId) {
						// point4 has no break, so it falls into default: count 4, calStyle 1. An
						// unknown id also lands in default, giving calStyle 1 but count 0, so
						// nothing is applied.
						case R.id.point4:
							count = 4;
						default:
							calStyle = 1;
							break;
						case R.id.point5:
							count = 5;
							calStyle = 2;
							break;
						case R.id.point9:
							count = 9;
							calStyle = 3;
							break;
						case R.id.point16:
							count = 16;
							break;
						}
						if (count > 0) {
							// The device parameters are set before calibration starts. If any step
							// throws, the trace is printed and the later steps are skipped, so the
							// popup can stay open.
							try {
								theApp.getCurDevice().setDeviceParams(calStyle);
								CalibrationActivity.start(theApp);
								window.dismiss();
								theApp.getToolManager().viewChange(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
