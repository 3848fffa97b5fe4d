/*
 * Calls MXCustomerDisplay.writeDataAmount once for port COM9 with amount 500.00 and prints any
 * exception.
 */
package com.drasatro.display;

public class Test2 {

	public Test2() {
	}
	
	public static void main(String[] args) {
		try {
			MXCustomerDisplay.writeDataAmount("COM9", "500.00");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
