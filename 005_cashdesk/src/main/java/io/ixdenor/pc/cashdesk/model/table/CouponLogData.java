/*
 * Maps the coupon usage log table through the base table type, using reflection metadata built
 * once for the class.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 优惠券使用记录（coupon_log）。
 */
public class CouponLogData extends CateTableData {

    /**
     * Built once per class and passed to the base type by the constructor.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(CouponLogData.class);


    public CouponLogData() {
        super(reflection);
    }
}
