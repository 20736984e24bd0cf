/*
 * Contract for popup views: type code, showing at x,y, and size.
 */
package com.belvodex.board.ui.PopupWindow;

public interface ViewType {

	public int getType() ;
	
	public void show(int x, int y);
	
	public int getWidth();
	public int getHeight(); 
	
}
