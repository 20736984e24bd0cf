package com.belvodex.board.stubs;

import com.belvodex.board.core.NativeKit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the native library "native-lib" that NativeKit loads, which can't be had here: a
 * Robolectric shadow, registered in robolectric.properties. Its licence calls make no key: the
 * feature code is a digest of the device string, and no registration code is ever computed, so
 * the app's licence check stays in force.
 */
@Implements(NativeKit.class)
public class ShadowNativeKit {
    private static final String DIGITS = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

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
}
