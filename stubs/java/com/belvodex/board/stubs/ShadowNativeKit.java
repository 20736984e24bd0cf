package com.belvodex.board.stubs;

import com.belvodex.board.core.NativeKit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the native library "native-lib" that NativeKit loads, which can't be had here: a
 * Robolectric shadow, registered in robolectric.properties. Its licence calls make no key: the
 * feature code is a digest of the device string, and no registration code is ever computed, so
 * the app's licence check stays in force. Its driver calls talk to the EETI frame of TouchFrame,
 * and only while one is attached.
 */
@Implements(NativeKit.class)
public class ShadowNativeKit {
    private static final String DIGITS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private TouchFrame frame;
    private boolean open;
    private int gloveMode;

    /** Replaces the System.loadLibrary block. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Four groups of five characters, the same for the same device string. */
    @Implementation
    protected static String getFeaturecode(String info) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                if (i > 0 && i % 5 == 0) {
                    code.append('-');
                }
                code.append(DIGITS.charAt((digest[i] & 0xff) % DIGITS.length()));
            }
            return code.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The vendor's key algorithm can't be had: no code is made. */
    @Implementation
    protected static String getRegistrationCode(String featureCode) {
        return null;
    }

    @Implementation
    protected int DynamicLoadLibrary() {
        frame = TouchFrame.eeti();
        return frame != null ? 1 : 0;
    }

    @Implementation
    protected int ReleaseLibrary() {
        frame = null;
        open = false;
        return 1;
    }

    @Implementation
    protected int openConnection() {
        open = frame != null && frame == TouchFrame.eeti();
        return open ? 1 : 0;
    }

    @Implementation
    protected int closeConnection() {
        open = false;
        return 1;
    }

    @Implementation
    protected int setFingerGloveMode(int enable) {
        gloveMode = enable;
        return 1;
    }

    @Implementation
    protected int getFingerGloveMode() {
        return gloveMode;
    }

    @Implementation
    protected int RegisterVKeyNotifyMsg() {
        return open ? 1 : 0;
    }

    /** The next key the frame has, or -1 when it has none or is gone. */
    @Implementation
    protected int getVkey() {
        return open && frame == TouchFrame.eeti() ? frame.nextKey() : -1;
    }

    /**
     * The vendor's calibration math can't be had: the block holds the points and the four values
     * as 16-bit little-endian words, in the order given.
     */
    @Implementation
    protected static byte[] getCalData(int[] data, int nWidth, int nHeight, int nRotate, int nPicMOD) {
        ByteBuffer block = ByteBuffer.allocate(Math.max(90, data.length * 2 + 8)).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : data) {
            block.putShort((short) value);
        }
        for (int value : new int[] {nWidth, nHeight, nRotate, nPicMOD}) {
            block.putShort((short) value);
        }
        return block.array();
    }
}
