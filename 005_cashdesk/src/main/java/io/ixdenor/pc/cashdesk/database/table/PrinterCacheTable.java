/*
 * Keeps print jobs as rows of the printer_cache table and answers the print pipeline's queries by
 * printer ip, print status and job type. addData is the way in: it assigns an id, stamps the
 * times, may pre-mark a checkout slip as printed, inserts the row, notifies the table observable
 * and then calls MXPrintManager.startPrint for the row's ip. The printed column holds each job's
 * state, and most finders combine it with ip and isDelete=0. createStartLong seeds the field start
 * from MAX(id), and ids come from getIdTail in both addData and setId.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.MXPrintManager;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.PrinterCacheData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印缓存数据库表
 */
public class PrinterCacheTable extends CateBaseTable<PrinterCacheData> {

    /**
     * Table name passed to the base class and used directly by the hand-written selects below.
     */
    public static final String TABLE_NAME = "printer_cache";
    // 结账单类型
    public static final String TYPE_NAME_CHECKOUT = "checkout";

    public PrinterCacheTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, PrinterCacheData.reflection);
        // A plain observable is registered so that addData's dataAdded call has a target; without
        // it the null check in addData skips notification.
        setTableObservable(new MXDataObservable());
    }

    @Override
    public void addData(PrinterCacheData data) {

        // 开启免打印功能，不入队列
        if (CateXmlConfig.getUserConfig().getBoolean("switch_un_print", false)) {
            // With the user switch switch_un_print on, the job is dropped entirely: no id, no row,
            // no observer call and no startPrint.
            return;
        }
        // The id is taken from getIdTail and parsed as base 10, so getIdTail must return a decimal
        // numeric string.
        data.setId(Long.parseLong(getIdTail(), 10));
        data.setCreateTime();
        data.setUpdateTime();
        // 开启免打印结账单时，结账单直接标记为已打印
        if (CateXmlConfig.getUserConfig().getBoolean("switch_un_print_checkout_order", false) && data.getActionName().equals(PrinterCacheTable.TYPE_NAME_CHECKOUT) && CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() != 1) {
            data.setPrinted(1);
        }
        try {
            // Column names and values both come from the data's reflection, so their order matches
            // by construction.
            databaseManager.insert(tableName, data.getReflection().getFieldNameString(), data.getFieldValueList());
            if (getTableObservable() != null) {
                // Observers only hear about the row after the insert has returned without an
                // SQLException.
                getTableObservable().dataAdded(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The call sits after the try block, so it runs whether or not the insert threw.
        MXPrintManager.startPrint(data.getIp());
    }

    @Override
    public void createStartLong() {
        // MAX(id) yields one row, and its value is null when the table is empty.
        ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", null, null, null, null, null);
        String start;
        try {
            if (resultSet == null) {
                // A null result set or a null MAX value both seed start at 0. A table whose
                // highest id is 57 seeds start at 57.
                this.start = 0L;
            } else {
                resultSet.next();
                // The local start shadows the field, so this.start is used for the assignment.
                start = resultSet.getString(1);
                if (start == null) {
                    this.start = 0L;
                } else {
                    this.start = Long.parseLong(start, 10);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The result set is closed after the try, on both the success and the SQLException paths.
        databaseManager.closeResult(resultSet);
    }

    public ArrayList<PrinterCacheData> getAllPrintingCacheList() {
        // Jobs still queued on every printer: printed 0 and not deleted.
        return findDataListByKey(new String[]{"printed", "isDelete"}, new String[]{"0", "0"});
    }

    public ArrayList<PrinterCacheData> findPrintingCacheListByIp(String ip) {
        return findDataListByKey(new String[]{"printed", "ip", "isDelete"}, new String[]{"0", ip, "0"});
    }

    /**
     * 返回指定打印机打印失败的数据
     * 0 ：未打印，正在队列中等待打印
     * 1 ：已经打印成功
     * 2 ：打印出错
     *
     * @param ip
     * @return
     */
    public ArrayList<PrinterCacheData> findPrintFailureCacheListByIp(String ip) {
        // Status 2 marks failed jobs, and only undeleted rows for the given ip are returned.
        return findDataListByKey(new String[]{"printed", "ip", "isDelete"}, new String[]{"2", ip, "0"});
    }

    /**
     * 返回指定打印机正在打印的数据
     *
     * @param ip
     * @return
     */
    public PrinterCacheData findFirstPrintingCacheByIp(String ip) {
        // Returns one queued job for the ip; which row comes first depends on findDataByKey.
        return findDataByKey(new String[]{"printed", "ip", "isDelete"}, new String[]{"0", ip, "0"});
    }

    /**
     * 返回打印失败的数据
     *
     * @param ip
     * @return
     */
    public PrinterCacheData findFirstFailureCacheByIp(String ip) {
        return findDataByKey(new String[]{"printed", "ip", "isDelete"}, new String[]{"2", ip, "0"});
    }

    /**
     * 按类型名和缓存键查找未删除的数据
     *
     * @param typeName
     * @param cacheKey
     * @return
     */
    public PrinterCacheData findDataByTypeNameKey(String typeName, String cacheKey) {
        // MixunTableData.FALSE is turned into a string so that it can be bound like the other
        // values.
        return findDataByKey(new String[]{"typeName", "cacheKey", "isDelete"}, new String[]{typeName, cacheKey, String.valueOf(MixunTableData.FALSE)});
    }

    public List<PrinterCacheData> findDatasByCondition(String createTime, String tableName, String printerName, String orderId) {
        // Clause and value arrays are positional: an empty filter argument turns its clause into
        // "" while its value slot keeps the same index. A createTime D becomes the range D
        // 00:00:00 to D 23:59:59. The typeName IN clause lists 11 quoted type names and has no
        // placeholder, so its value slot is "". tableName, printerName and orderId must be
        // non-null because isEmpty is called on each. orderId matches any row whose cacheKey
        // contains it.
        return findDataListByKeyAndOperator(
                new String[]{"createTime >=  ?", "createTime <= ?", "isDelete" + "= ?", tableName.isEmpty() ? "" : "tableName = ?", printerName.isEmpty() ? "" : "printerName = ?", orderId.isEmpty() ? "" : "LOCATE(?, cacheKey) > 0", String.format("typeName IN(%s)", getThisString("split_order") + "," + getThisString("take_out_split_order") + "," + getThisString("self_take_split_order") + "," + getThisString("total_order") + "," + getThisString("total_order2c") + "," + getThisString("checkout") + "," + getThisString("take_out_total_order") + "," + getThisString("take_out_total_order2") + "," + getThisString("self_take_total_order") + "," + getThisString("self_take_checkout") + "," + getThisString("notify"))},
                new String[]{String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime), String.valueOf(MixunTableData.FALSE), tableName, printerName, orderId, ""});
    }

    /**
     * 格式化成sql类型字符串
     *
     * @param str
     * @return
     */
    private String getThisString(String str) {
        // Wraps a value in single quotes for inline SQL; notify becomes 'notify'.
        return "'" + str + "'";
    }

    /**
     * 按类型名和缓存键查找未删除的数据，按id排序只取一条
     *
     * @param typeName
     * @param cacheKey
     * @return
     */
    public PrinterCacheData findWorkRecordCacheDataByTypeNameKey(String typeName, String cacheKey) {
        // The trailing "id", true, 1 arguments order the rows by id and take a single row, as the
        // method's Javadoc states.
        ResultSet resultSet = databaseManager.select(PrinterCacheTable.TABLE_NAME, null, "isDelete" + "=? and typeName = ? and cacheKey = ?",
                new String[]{String.valueOf(MixunTableData.FALSE), typeName, cacheKey}, null, null, "id", true, 1);
        return getDataFromResultSet(resultSet);
    }

    /**
     * 查询打印缓存表
     *
     * @param allTable            全部表台号
     * @param tableName           表台号
     * @param printed             打印状态，2表示全部
     * @param allPrinter          全部打印机
     * @param printerName         打印机名称
     * @param createTime          创建日期
     * @return
     */
    public ArrayList<PrinterCacheData> findDataByChooice(boolean allTable, String tableName, int printed, boolean allPrinter, String printerName, String createTime) {
        // Each of allTable, printed == 2 and allPrinter blanks both its clause and its value. For
        // example, allTable=false with tableName A1, printed=2 and allPrinter=true filters by
        // tableName, the day range and isDelete only.
        return findDataListByKeyAndOperator(new String[]{allTable ? "" : "tableName=?", printed == 2 ? "" : "printed=?", allPrinter ? "" : "printerName=?",
                        "createTime>=?", "createTime<=?", "isDelete" + " = ? "},
                new String[]{allTable ? "" : tableName, printed == 2 ? "" : String.valueOf(printed), allPrinter ? "" : printerName,
                        String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime), String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 获取指定打印机已打印数量
     *
     * @param ip
     * @return
     */
    public int findPrintedCountByIp(String ip) {
        // An empty ip returns 0 without querying, and a null ip throws here.
        if (ip.isEmpty()) {
            return 0;
        }
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "printed=1 and isDelete=0 and ip=?", new String[]{ip}, null, null, null);
        int printedCount = 0;
        try {
            // A null result set or an empty result leaves the count at 0.
            if (resultSet != null && resultSet.next()) {
                printedCount = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return printedCount;
    }

    /**
     * 获取指定打印机未打印的数量
     *
     * @param ip
     * @return
     */
    public int findPrintingCountByIp(String ip) {
        // Same guard and counting as findPrintedCountByIp, but for printed=0.
        if (ip.isEmpty()) {
            return 0;
        }
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "printed=0 and isDelete=0 and ip=?", new String[]{ip}, null, null, null);
        int printingCount = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                printingCount = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return printingCount;
    }

    public void updatePrinted(Long id, boolean printed) {
        // A fresh object carries only the id and the new status, and the field list restricts the
        // update to the printed column.
        PrinterCacheData data = new PrinterCacheData();
        data.setId(id);
        // The boolean maps only to 1 or 0, so this method cannot set the failed status 2.
        data.setPrinted(printed ? 1 : 0);
        update(data, new String[]{"printed"});
    }

    public void setId(PrinterCacheData data) {
        // Uses the same id source as addData, for callers that need an id without going through
        // addData.
        data.setId(Long.valueOf(getIdTail()));
    }

    public PrinterCacheData findDataByTypeNameKeyContainsDelete(String typeName, String cacheKey) {
        // No isDelete filter, so soft-deleted rows can match too.
        return findDataByKey(new String[]{"typeName", "cacheKey"}, new String[]{typeName, cacheKey});
    }

}
