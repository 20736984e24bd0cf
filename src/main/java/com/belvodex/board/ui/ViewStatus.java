/*
 * Lifecycle hooks a view implements; DrawHotKeyView leaves all three empty.
 */
package com.belvodex.board.ui;

/**
 * 状态接口
 */
public interface ViewStatus {
	
	void onStart();
	
	void onPause();
	
	void onStop();

}
