/*
 * Callback receiving each scale reading: weight, unit price and total price.
 */
package com.drasatro.display;

import java.math.BigDecimal;

/**
 * 电子秤读数回调
 */
public interface MXScaleCallBack {
	void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice);
}
