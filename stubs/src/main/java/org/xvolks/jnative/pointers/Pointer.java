package org.xvolks.jnative.pointers;

import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.pointers.memory.HeapMemoryBlock;

import java.nio.charset.Charset;

/**
 * Stand-in for JNative's Pointer over a memory block, with the members core/FastMoneyManage reads.
 */
public class Pointer {

    private HeapMemoryBlock block;

    public Pointer(HeapMemoryBlock block) {
        this.block = block;
    }

    /** A copy of the block's bytes. */
    public byte[] getMemory() throws NativeException {
        return block().getBytes().clone();
    }

    /** Copies the value into the block, from its start. */
    public void setMemory(byte[] value) throws NativeException {
        byte[] bytes = block().getBytes();
        System.arraycopy(value, 0, bytes, 0, Math.min(value.length, bytes.length));
    }

    /** The bytes up to the first NUL, as GBK text (the terminal's charset). */
    public String getAsString() throws NativeException {
        byte[] bytes = block().getBytes();
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, Charset.forName("GBK"));
    }

    public void dispose() throws NativeException {
        block = null;
    }

    private HeapMemoryBlock block() throws NativeException {
        if (block == null) {
            throw new NativeException("pointer disposed");
        }
        return block;
    }
}
