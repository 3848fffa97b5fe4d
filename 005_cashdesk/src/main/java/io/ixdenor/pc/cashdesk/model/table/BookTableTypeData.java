/*
 * Table row for a table type within a subbranch, carrying a sort number and a name. It is
 * Comparable, so lists of these rows can be sorted, but only the inherited id decides their order.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class BookTableTypeData extends CateTableData implements Comparable<BookTableTypeData> {
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(BookTableTypeData.class);


    private long subbranchId;
    /**
     * 后台分类排序
     */
    private int sort;
    /**
     * 台位类型名称
     */
    private String tableTypeName;

    public BookTableTypeData() {
        super(reflection);
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTableTypeName() {
        return tableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
    }

    @Override
    public int compareTo(BookTableTypeData another) {
        if (another == this) return 0;

        // Orders by ascending id. Entries with equal ids compare as equal.
        return Long.compare(this.getId(), another.getId());
    }
}
