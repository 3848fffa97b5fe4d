/*
 * Maps one row of the main screen's module bar, holding the module key and name, a lock flag and
 * two ordering values. Instances sort by sort alone through compareTo, so a list of modules can be
 * put in user order with a plain sort. The num field is annotated separately from the table
 * columns.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 主界面底部的功能模块（app_module）。isLock 为 1 的模块常显在模块栏，sort 是用户排的顺序，index 是模块的固定顺序。
 */
public class AppModuleData extends CateTableData implements Comparable<AppModuleData> {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(AppModuleData.class);

    private String moduleKey = "";
    private String moduleName = "";
    /**
     * Lock flag as an int; only the value 1 has a meaning given in the class comment.
     */
    private int isLock;
    /**
     * User-chosen position and the only key compareTo uses; index is not consulted when sorting.
     */
    private int sort;
    private int index;
    /**
     * This field carries the same MXNotReflection annotation as the static reflection field,
     * unlike the other fields.
     */
    @MXNotReflection
    private int num;

    public AppModuleData() {
        super(reflection);
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Compares by sort only, so two different modules with equal sort compare as 0. A stable sort
     * keeps them in their existing order, but a sorted set would keep only one of them.
     * Integer.compare is used instead of subtraction so that extreme values cannot overflow. For
     * example, sort 3 against sort 5 gives a negative result, so the module with sort 3 comes
     * first.
     */
    @Override
    public int compareTo(AppModuleData another) {
        // Returns early when an object is compared with itself, skipping the field read.
        if (another == this) {
            return 0;
        }
        return Integer.compare(getSort(), another.getSort());
    }
}
