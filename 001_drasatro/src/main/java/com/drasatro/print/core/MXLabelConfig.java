/*
 * Label paper size, gap, direction and reference point, in millimetres, read when a label job is
 * set up. With createConfig() passed to MXPrintManager.loadConfig, the label job begins with SIZE
 * 40 mm,30 mm, GAP 2 mm,0 mm and DIRECTION 0, as the print test checks.
 */
package com.drasatro.print.core;

/**
 * 标签纸设置，单位mm；direction 0正向 1反向
 */
public class MXLabelConfig {
	private int width;
	private int height;
	private int gap;
	private int direction;
	private int referenceX;
	private int referenceY;

	/**
	 * 40 x 30 mm labels with a 2 mm gap, printed the normal way round from 0,0.
	 */
	public static MXLabelConfig createConfig() {
		MXLabelConfig config = new MXLabelConfig();
		config.width = 40;
		config.height = 30;
		config.gap = 2;
		// direction, referenceX and referenceY are never assigned here, so they keep the int
		// default 0.
		return config;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getReferenceX() {
		return referenceX;
	}

	public void setReferenceX(int referenceX) {
		this.referenceX = referenceX;
	}

	public int getReferenceY() {
		return referenceY;
	}

	public void setReferenceY(int referenceY) {
		this.referenceY = referenceY;
	}
}
