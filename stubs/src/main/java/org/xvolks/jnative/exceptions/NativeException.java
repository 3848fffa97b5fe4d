package org.xvolks.jnative.exceptions;

/**
 * Stand-in for JNative's NativeException (the JNative library is not served by any registry): a call into a
 * library or function the stand-in does not know.
 */
public class NativeException extends Exception {

    public NativeException(String message) {
        super(message);
    }
}
