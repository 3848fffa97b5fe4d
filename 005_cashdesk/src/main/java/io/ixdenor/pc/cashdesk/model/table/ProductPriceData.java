/*
 * Declares a CateTableData row with no fields of its own; its constructor only passes the shared
 * reflection object, built at class load, to the superclass.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 菜品在某一价格模式下的价格（product_price）。
 */
public class ProductPriceData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductPriceData.class);


    public ProductPriceData() {
        super(reflection);
    }
}
