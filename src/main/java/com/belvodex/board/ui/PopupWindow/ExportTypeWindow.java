/*
 * Asks which format to export to and reports the answer back to the FileBrowserWindow that created
 * this popup. The constructor stores that window and the chosen folder and name. assControls shows
 * the target path, and the ok and cancel listeners each send one string to exportTypeResponse and
 * then close the popup.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvodex.board.R;

public class ExportTypeWindow extends PopupWindowEx {
	private RadioGroup radioGroup;
	private Button ok;
	private Button cancel;

	private TextView save_path;

	private FileBrowserWindow fileBrowserWindow;

	private String userPath;
	private String chooseName;
	private String choosePath;
	
	public ExportTypeWindow(Context context, FileBrowserWindow fileBrowserWindow, String userPath, String choosePath, String chooseName) {
		super(context);
		this.fileBrowserWindow = fileBrowserWindow;
		this.userPath = userPath;
		this.chooseName = chooseName;
		this.choosePath = choosePath;
	}

	/**
	 * Left empty, so type stays at the base class default.
	 */
	@Override
	protected void setType() {

	}

	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(R.layout.export_type, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_export_type);
		ok = (Button) view.findViewById(R.id.export_ok);
		cancel = (Button) view.findViewById(R.id.export_cancel);
		save_path = (TextView) view.findViewById(R.id.save_path);
		
		// replaceAll treats the storage path as a regular expression and removes every match. For
		// example, if storage is /storage/emulated/0, then choosePath /storage/emulated/0/Notes
		// with name a is shown as ": /Notes/a".
		String pre_path = choosePath.replaceAll( Environment.getExternalStorageDirectory().toString(), "");
		String path = ": " + pre_path + "/" + chooseName;
		save_path.setText(path);
	}

	@Override
	protected void setOnClickListen() {
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked id is mapped to one of "donv", "pdf" or "png". If no radio button
				// matches, no response is sent, but the popup still closes.
				switch (radioGroup.getCheckedRadioButtonId()) {
				     case R.id.rb_donv:
				    	 fileBrowserWindow.exportTypeResponse("donv");
				    	 break;
		             case R.id.rb_pdf:
		            	 fileBrowserWindow.exportTypeResponse("pdf");
		            	 break;
		             case R.id.rb_png:
		            	 fileBrowserWindow.exportTypeResponse("png");
		            	 break;
	             }
				window.dismiss();
			}
			
		});
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel is reported as the string "cancel", so the file browser receives a reply
				// on both paths.
				fileBrowserWindow.exportTypeResponse("cancel");
				window.dismiss();
			}
			
		});

	}

}
