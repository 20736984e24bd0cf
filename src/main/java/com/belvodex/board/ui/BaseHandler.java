/*
 * A Handler that holds its target through a WeakReference, so getTarget can return null.
 */
package com.belvodex.board.ui;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class BaseHandler<T> extends Handler {
	private WeakReference<T> weakReference;

	protected T getTarget() {
		return weakReference == null ? null : weakReference.get();
	}

	public BaseHandler(T t) {
		weakReference = new WeakReference<T>(t);
	}
	
}
