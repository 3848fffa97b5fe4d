/*
 * Adapts one CateBaseTable to Runnable so that its upLoadData2Server call can be handed to a
 * thread executor.
 */
package io.ixdenor.pc.cashdesk.core;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.CateTableData;

public class UploadDataRunnable implements Runnable {

    private CateBaseTable<? extends CateTableData> baseTable;

    public UploadDataRunnable(CateBaseTable<? extends CateTableData> baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public void run() {
        baseTable.upLoadData2Server();
    }

}
