/*
 * Settings row with a single meal-time integer that starts at 0 until set. The class-level
 * MXClassReflection is built once and passed to the CateTableData constructor by each new
 * instance.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class BookSettingData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(BookSettingData.class);

    /**
     * 就餐时间
     */
    private int mealTime = 0;

    public BookSettingData() {
        super(reflection);
    }

    public int getMealTime() {
        return mealTime;
    }

    public void setMealTime(int mealTime) {
        this.mealTime = mealTime;
    }

}
