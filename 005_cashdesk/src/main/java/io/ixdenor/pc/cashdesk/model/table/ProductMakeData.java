/*
 * Declares a production department as a CateTableData row with one own field, makeName.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 出品部门/档口（product_make）；临时菜对话框的下拉框直接显示它，所以 toString() 给出名称。
 */
public class ProductMakeData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ProductMakeData.class);

    /**
     * Empty rather than null by default, so toString on a new row gives "".
     */
    private String makeName = "";

    public ProductMakeData() {
        super(reflection);
    }

    public String getMakeName() {
        return makeName;
    }

    public void setMakeName(String makeName) {
        this.makeName = makeName;
    }

    @Override
    public String toString() {
        // Returns the raw name, so a display that calls toString shows empty text for an unnamed
        // department.
        return makeName;
    }
}
