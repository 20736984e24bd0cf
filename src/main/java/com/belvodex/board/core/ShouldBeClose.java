/*
 * Contract for objects that can be closed or rebooted on request.
 */
package com.belvodex.board.core;

public interface ShouldBeClose
{
	void close();
	void reboot();
}
