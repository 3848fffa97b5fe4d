/*
 * Declares a CateTableData row with no fields of its own; the constructor only passes the
 * class-level reflection object, built once when the class loads, to the superclass.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 外卖订单的送餐地址（order_address）。
 */
public class OrderAddressData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderAddressData.class);


    public OrderAddressData() {
        super(reflection);
    }
}
