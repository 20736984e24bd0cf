/*
 * Drives a touch controller through NativeKit. openDevice loads the library, opens the connection,
 * applies the glove mode and registers for key notifications, then starts a polling thread. That
 * thread reads virtual keys and passes them to communication as codes 1 to 18. The volatile
 * running and hotekeyOn flags are shared between that thread and the caller's thread, and
 * closeDevice stops the thread before it closes the connection and releases the library.
 */
package com.belvodex.board.device;

import android.content.Context;
import android.os.Handler;

import com.belvodex.board.core.LogUtils;
import com.belvodex.board.core.NativeKit;

public class EETIDevice extends Device {

	private NativeKit kit;
	private ServiceThread thread;
	/**
	 * Cached copy of the Config setting, so the polling thread sees setHotkeyOn changes without
	 * reading Config again.
	 */
	private volatile boolean hotekeyOn;
	private volatile boolean running;
	/**
	 * Applied only by the next openDevice.
	 */
	public int mode = 0;// glove mode

	public EETIDevice(Context context, Handler handler) {
		super(context, handler);
		kit = new NativeKit();
		setSeries('E');
		hotekeyOn = getIsHotkeyOn();
	}

	public int DynamicLoadLibrary() {
		return kit.DynamicLoadLibrary();
	}

	public int ReleaseLibrary() {
		return kit.ReleaseLibrary();
	}

	public int openConnection() {
		return kit.openConnection();
	}

	public int closeConnection() {
		return kit.closeConnection();
	}

	public int setFingerGloveMode(int mode) {
		return kit.setFingerGloveMode(mode);
	}

	public int getFingerGloveMode() {
		return kit.getFingerGloveMode();
	}

	public int RegisterVKeyNotifyMsg() {
		return kit.RegisterVKeyNotifyMsg();
	}

	@Override
	public boolean openDevice() {
		if (kit.DynamicLoadLibrary() > 0) {
			if (kit.openConnection() > 0) {
				kit.setFingerGloveMode(mode);
				kit.RegisterVKeyNotifyMsg();

				// The polling thread starts only after a successful open; closeDevice ends it only
				// when there is one.
				thread = new ServiceThread();
				thread.start();
				return true;
			} else {
				kit.closeConnection();
				kit.ReleaseLibrary();
				return false;
			}
		} else {
			kit.ReleaseLibrary();
			return false;
		}

	}

	@Override
	public void closeDevice() {
		if (thread != null) {
			thread.end();
		}

		if (kit != null) {
			kit.closeConnection();
			kit.ReleaseLibrary();
		}
	}

	@Override
	public void close() {
		closeDevice();
	}

	private class ServiceThread extends Thread {
		/**
		 * oldHotkey and lastKeyTime start at 0, so the time difference on the first key is far
		 * above 500 ms and that key is always sent.
		 */
		private int oldHotkey;
		private int hotKey;
		private long lastKeyTime;

		public ServiceThread() {
			running = true;
		}

		public void run() {
			try {
				while (running) {
					if (hotekeyOn) {
						// Java's % keeps the sign, so a negative getVkey result stays negative and
						// is read as no key; for example, 37 % 18 = 1, which is sent as code 2.
						hotKey = kit.getVkey() % 18;

						if (hotKey < 0) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
						} else {
							// ignore the same key repeated within 500 ms
							if (hotKey != oldHotkey
									|| System.currentTimeMillis() - lastKeyTime >= 500) {

								communication(hotKey + 1);
								oldHotkey = hotKey;
								lastKeyTime = System.currentTimeMillis();
							}
						}
					} else {
						try {
							// With hotkeys off, the loop checks the flag once a second.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}
			} catch (Exception e) {
				LogUtils.write("EETI run", e.toString());
			}
		}

		public void end() {
			// The flag is volatile; end then waits 800 ms so a loop sleeping up to 1 s usually
			// stops before the connection is closed.
			running = false;
			try {
				Thread.sleep(800);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void reboot() {
		// The device is reopened only when no polling loop is flagged as running.
		if (!running) {
			openDevice();
		}
	}

	@Override
	public void setHotkeyOn(boolean isOn) {
		super.setHotkeyOn(isOn);
		hotekeyOn = isOn;
	}

}
