/*
 * Maps coupon_log to CouponLogData and registers the coupon-log update action toward the internet
 * side, with -1 in the other action slot. It also gives the table its own MXDataObservable and
 * adds no queries.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.CouponLogData;

/**
 * 优惠券使用记录表
 * 
 *
 */
public class CouponLogTable extends CateBaseTable<CouponLogData>
{
    public static final String TABLE_NAME = "coupon_log";
    
    public CouponLogTable(MixunDatabaseManager databaseManager)
    {
        super(databaseManager, TABLE_NAME, CouponLogData.reflection, SocketAction4Internet.ACTION_UPDATE_COUPON_LOG, -1);
        setTableObservable(new MXDataObservable());
    }
    
}
