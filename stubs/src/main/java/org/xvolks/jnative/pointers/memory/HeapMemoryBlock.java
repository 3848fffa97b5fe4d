package org.xvolks.jnative.pointers.memory;

import org.xvolks.jnative.exceptions.NativeException;

/**
 * Stand-in for JNative's heap memory block: a byte buffer of the given size.
 */
public class HeapMemoryBlock {

    final byte[] bytes;

    public HeapMemoryBlock(int size) throws NativeException {
        bytes = new byte[size];
    }

    public byte[] getBytes() {
        return bytes;
    }
}
