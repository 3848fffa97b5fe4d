/*
 * Handles the result of the startup database connection. On failure code 40000 or 1049, it exits
 * when a local db directory already exists; otherwise it reconnects with create=true and remembers
 * that tables must be built. On success it either creates the tables, or checks the version and
 * clears stale print cache and media temp files. It then queues an FX task that opens activation
 * when no serverIp is stored or connects to that server, and it installs a new printer manager.
 * After the first success the listener detaches itself.
 */
package io.ixdenor.pc.extend.cashdesk.core;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunConnectListener;

import io.ixdenor.pc.extend.cashdesk.controller.ActivationController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.extend.cashdesk.print.CatePrinterManager;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.io.File;

import javafx.application.Platform;

public class DBConnectListener implements MixunConnectListener {

    private CateDatabaseManager tableManager;
    /**
     * Set only when the db directory was missing, so that the next successful connect creates
     * tables instead of checking the version.
     */
    private boolean isNeedRegistered = false;

    public DBConnectListener(CateDatabaseManager tableManager) {
        this.tableManager = tableManager;
    }

    @Override
    public void connectDatabaseFailure(int code) {
        // Failure codes other than these two are ignored.
        if (code == 40000 || code == 1049) {
            File db = new File("db");
            if (db.exists()) {
                // db 目录存在,退出程序
                CateAppManager.getInstance().exit();
            } else {
                // db 目录不存在,创建数据库并注册
                isNeedRegistered = true;

                tableManager.connect("db", "create=true");
            }
        }
    }

    @Override
    public void connectDatabaseSucceed() {
        check();
        // Detaches this listener once the startup work has run.
        tableManager.setOnConnectListener(null);
    }

    private void check() {
        if (isNeedRegistered) {
            tableManager.createTables();
        } else {
            tableManager.checkVersion();
            clearPrintCache();
            clearMediaTemp();
        }

        // With no serverIp stored, the activation pane is shown after one more runLater; otherwise
        // the worker connects to that address on port 23688.
        Platform.runLater(() -> {
            if (CateXmlConfig.getUserConfig().getString("serverIp", "").isEmpty()) {
                Platform.runLater(() -> CateAppManager.getInstance().initRootPaneByFxmlName(ActivationController.PANE_NAME));
            } else {
                CateAppManager.getInstance().getRestaurantWorker().connectServer(CateXmlConfig.getUserConfig().getString("serverIp", ""), 23688);
            }
        });
        // Runs at once on the calling thread, not inside the queued FX task above.
        CateAppManager.getInstance().setCatePrinterManager(new CatePrinterManager());
    }

    private void clearPrintCache() {
        File dir = new File("data/cache/print");
        File[] logDirs = dir.listFiles();
        File[] logFiles;
        if(logDirs == null) return;
        // Each entry name must begin with eight digits in yyyyMMdd form, which become yyyy-MM-dd
        // for parsing. An entry whose name does not fit is skipped.
        for (int i = 0; i < logDirs.length; i++) {
            String printLogName = logDirs[i].getName();
            StringBuilder stringBuilder = new StringBuilder();
            long printLogDate;
            try {
                stringBuilder.append(printLogName.substring(0, 4)).append("-").append(printLogName.substring(4, 6)).append("-").append(printLogName.substring(6, 8));
                printLogDate = MXUtilsDateTime.string2LongDate(stringBuilder.toString());
            } catch (Exception e) {
                continue;
            }

            // Age is measured from the start of the parsed day. The limit is 3 × 86,400,000 =
            // 259,200,000 ms, which fits in an int.
            if (System.currentTimeMillis() - printLogDate > (1000 * 60 * 60 * 24 * 3)) {
                logFiles = logDirs[i].listFiles();
                // A null listing returns from the whole method, so the remaining folders are not
                // checked during this run.
                if(logFiles == null) return;
                for (int offset = 0; offset < logFiles.length; offset++) {
                    logFiles[offset].delete();
                }
                logDirs[i].delete();
            }
        }
    }

    private void clearMediaTemp() {
        try {
            // Deletes only the files directly inside the folder; subfolders that are not empty
            // remain.
            File temp = new File("data/cache/media/temp");
            if (temp != null) {
                File[] files = temp.listFiles();
                if (files != null)
                    for (File file : files) {
                        if (file != null)
                            file.delete();
                    }
            }
        } catch (Exception ex) {
        }
    }
}
