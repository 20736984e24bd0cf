/*
 * Java bindings to the "native-lib" library. The static block loads the library when the class is
 * first initialised, so a missing library fails there with UnsatisfiedLinkError. Instance methods
 * cover library load and release, connection open and close, device info and mode settings. The
 * static methods take plain arguments and return calibration bytes or code strings.
 */
package com.belvodex.board.core;

public class NativeKit
{
	static
	{
		System.loadLibrary("native-lib");
	}
	public NativeKit()
	{
	
	}
	public native int DynamicLoadLibrary();
	public native int ReleaseLibrary();
	public native int getVkey();
	public native String getTypeName();
	public native String getModelName();
	public native String getVersionName();
	public native String getParamVersion();
	public native int getParamCRC();
	public native int getFWCRC();
	public native int setFingerGloveMode(int enable);
	public native int getFingerGloveMode();
	public native int RegisterVKeyNotifyMsg();
	public static native byte[] getCalData(int[] data, int nWidth, int nHeight, int nRotate, int nPicMOD);
	public native int openConnection();
	public native int closeConnection();
	public static native String getFeaturecode(String VerNum);
	public static native String getRegistrationCode(String FeatureCode);
}
