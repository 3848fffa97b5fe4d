/*
 * Maps the lucky-draw prize table through the base table type, using reflection metadata built
 * once for the class.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 抽奖活动的奖品（market_lucky_draw_product）。
 */
public class MarketLuckyDrawProductData extends CateTableData {

    /**
     * Built once per class and passed to the base type by the constructor.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MarketLuckyDrawProductData.class);


    public MarketLuckyDrawProductData() {
        super(reflection);
    }
}
