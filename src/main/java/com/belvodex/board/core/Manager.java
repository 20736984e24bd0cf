/*
 * Three-method contract for managers: setRelevance, afterRelevance and exit.
 */
package com.belvodex.board.core;

public interface Manager
{
	void setRelevance();
	
	void afterRelevance();
	
	void exit();
}
