/*
 * Collects bytes from chained write calls in a list and sends them to the wrapped stream as one
 * array on send. send flushes the stream and then empties the buffer, whether or not the write
 * succeeded.
 */
package com.drasatro.display;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MXSteamPanStream {

	private List<Byte> data = new ArrayList<Byte>();
	private OutputStream writer;
	
	public MXSteamPanStream(OutputStream out) { this.writer = out;}
	
	/**
	 * Only the low eight bits of the int are kept by the cast. Returns this so calls can be
	 * chained.
	 */
	public synchronized MXSteamPanStream write(int data) {
		this.data.add((byte)data);
		return this;
	}
	
	public synchronized void send() {
		byte []result = new byte[this.data.size()];
        for(int i = 0; i < result.length; i++) {
        	result[i] = this.data.get(i);
        }
        try {
			this.writer.write(result);
			this.writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        finally {
        	// Clearing in finally means bytes that failed to send are dropped, not retried.
        	this.data.clear();
		}
	}
}
