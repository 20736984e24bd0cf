/*
 * Popup that asks for a file name, removes every whitespace character from it and passes the
 * result to the file browser window's createFile. OK leaves the popup open; showMes and
 * closeWindow let a caller show an error message or close it, and cancel closes it directly.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewFileWindow extends PopupWindowEx {
	private Button ok;
	private Button cancel;
	private TextView fileName;
	private TextView errmsg;
	private FileBrowserWindow fileBrowserWindow;

	public NewFileWindow(Context app,FileBrowserWindow fileBrowserWindow) {
		super(app);
		this.fileBrowserWindow=fileBrowserWindow;
	}
	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(R.layout.new_file, null);
		fileName=(EditText) view.findViewById(R.id.new_filename);
		errmsg=(TextView) view.findViewById(R.id.errormes);
		ok = (Button) view.findViewById(R.id.create_ok);
		cancel= (Button) view.findViewById(R.id.create_cancel);
	}
	
	@Override
	protected void setOnClickListen() {
			
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Any failure while creating is printed and written to the log, and the popup
				// stays open.
				try{
				// Example: "my notes 1" becomes "mynotes1".
				String filename=fileName.getText().toString();
				// strip all whitespace from the entered name
				Pattern  p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher  m = p.matcher(filename);
				String   normalFileName = m.replaceAll("");
				// OK does not dismiss the window; closing is left to closeWindow.
				fileBrowserWindow.createFile(normalFileName);
				}
				catch(Exception e){
					e.printStackTrace();
					LogUtils.write("create folder ok clicked", e.toString());
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				window.dismiss();
			}
		});
	}
	
	@Override
	protected void setType(){
		type=ConstVar.PopupWindowType.NEW_FILE;
	}
	public void showMes(int id){
		// id is a string resource id, not the text itself.
		errmsg.setText(id);
	}
	public void closeWindow(){
		window.dismiss();
	}
}
