/*
 * Keeps the app's settings as string key/value pairs in a Properties table backed by config.cf in
 * the app's private files directory. The constructor writes the default button mapping when the
 * file is missing and then loads the file. getValue reads only the in-memory table, while every
 * setValue rewrites the whole file. saveToolTartget replaces the button mapping but keeps the
 * hotkeyOn and reversal flags.
 */
package com.belvodex.board.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;

public class Config {

	public Config(Context context) {
		super();
		this.context = context;
		this.configFile = new File(this.context.getFilesDir(), "config.cf");
		
		prop = new Properties();
		// The defaults must be written before the load below, because opening a missing file
		// throws and would leave the table empty.
		if(!this.configFile.exists()){
			this.loadDefaut();
		}
		try{
			FileInputStream fis = new FileInputStream(configFile);
			prop.load(fis);
			fis.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getValue(String key,String defValue){
		return prop.getProperty(key, defValue);
	}
	
	public boolean setValue(String key,String value){
		try{
			prop.setProperty(key, value);
			FileOutputStream fos = new FileOutputStream(configFile);
			prop.store(fos, value);
			fos.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void saveToolTartget(HashMap<String,Integer> toolTarget){
		// Both flags are read before the clear so they survive the reset; if they were never set
		// they fall back to true and false.
		String hotkeyOn = this.getValue("hotkeyOn", "true");
		String reversal = this.getValue("reversal", "false");
		this.configFile.delete();
		this.prop.clear();
		if(toolTarget == null){
			this.loadDefaut();
		}else{
			for(String key:toolTarget.keySet()){
				// Each entry causes a full file rewrite, so a map of n entries costs n writes plus
				// two more for the flags.
				this.setValue(key, String.format("%d", toolTarget.get(key)));
			}
		}
		this.setValue("hotkeyOn", hotkeyOn);
		this.setValue("reversal", reversal);
	}
	
	private void loadDefaut(){
		this.setValue( "BUTTON_3", 
				String.format("%d", ConstVar.ButtonTarget.ADDPAGE));
		this.setValue( "BUTTON_4", 
				String.format("%d", ConstVar.ButtonTarget.DEFAULTPEN));
		this.setValue( "BUTTON_5", 
				String.format("%d", ConstVar.ButtonTarget.PENSETTING));
		this.setValue( "BUTTON_6", 
				String.format("%d", ConstVar.ButtonTarget.ERASERPEN));
		this.setValue( "BUTTON_7", 
				String.format("%d", ConstVar.ButtonTarget.BACKGROUND));
		this.setValue( "BUTTON_8", 
				String.format("%d", ConstVar.ButtonTarget.PAGESETTING));
		this.setValue( "BUTTON_9", 
				String.format("%d", ConstVar.ButtonTarget.SPLIT_SCREEN));
		this.setValue( "BUTTON_10", 
				String.format("%d", ConstVar.ButtonTarget.SOFTWARESETTINGS));
		this.setValue( "hotkeyOn", "true");
		this.setValue( "reversal", "false");
	}
	

	private File configFile;
	private Properties prop;
	private Context context;

}
