/*
 * Runs a demo that creates an MXActiveXComponent with the given identifier and starts it on port
 * COM9 with a listener. The listener prints each reported amount under a label that matches its
 * status, and the program stops the component after one hour.
 */
package com.drasatro.display;

public class Test {

	public Test() {
	}
	
	public static void main(String[] args) throws Exception {
		MXActiveXComponent com = new MXActiveXComponent("CommMonitorX.CCommMonitorX");
		MXDisplayEvents event = new MXDisplayEvents(new MXDisplayListener() {
			@Override
			public void onListen(byte status, String amount) {
				// A status that matches none of the cases prints nothing.
				switch (status) {
				case MXCustomerDisplay.DISPLAY_STATE_OFF:
					System.out.println("关闭："+amount);
					break;
				case MXCustomerDisplay.DISPLAY_STATE_PRICE:
					System.out.println("单价："+amount);
					break;
				case MXCustomerDisplay.DISPLAY_STATE_TOTAL:
					System.out.println("总计："+amount);
					break;
				case MXCustomerDisplay.DISPLAY_STATE_AMOUNT:
					System.out.println("收款："+amount);
					break;
				case MXCustomerDisplay.DISPLAY_STATE_CHAGNE:
					System.out.println("找零："+amount);
					break;
				}		
			}
		});

		com.start(event,"COM9");

		try {
			// 3600000 ms is one hour. The main thread only sleeps here so the listener can keep
			// receiving callbacks until stop is called.
			Thread.sleep(3600000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		com.stop();
	}

}
