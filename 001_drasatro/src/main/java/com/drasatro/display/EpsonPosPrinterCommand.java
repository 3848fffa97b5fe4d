package com.drasatro.display;

import java.nio.charset.StandardCharsets;

/**
 * 客显指令：ESC @ 初始化，ESC s n 状态灯('0'熄灭 '1'单价 '2'总计 '3'收款 '4'找零)，
 * ESC Q A 数据 CR 显示数据，ESC b n 波特率代码('0'9600 ... '5'300)
 */
public class EpsonPosPrinterCommand {
	private static final byte ESC = 0x1B;
	public static final byte[] ESC_INIT = new byte[]{ESC, '@'};

	public static byte[] setDisplayRate(char rate) {
		return new byte[]{ESC, 'b', (byte) rate};
	}

	public static byte[] sendDisplayData(String data) {
		byte[] text = data.getBytes(StandardCharsets.US_ASCII);
		byte[] bs = new byte[text.length + 4];
		bs[0] = ESC;
		bs[1] = 'Q';
		bs[2] = 'A';
		System.arraycopy(text, 0, bs, 3, text.length);
		bs[bs.length - 1] = 0x0D;
		return bs;
	}

	public static byte[] setDisplayState(char state) {
		return new byte[]{ESC, 's', (byte) state};
	}
}
