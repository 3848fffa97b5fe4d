/*
 * Reacts to the outcome of opening the local database. On success it starts the app's server and
 * connection through CateAppManager, then check decides whether the desk must register again or
 * may go on to login. Registration is forced when app_id or app_secret is empty, when get_data is
 * not -1, or when the branch, branch-setting or staff-account table is empty. Otherwise the schema
 * version is checked, old rows and cache files are purged, and the login pane is loaded, plus the
 * dual-screen pane if that scene exists. On failure states 40000 or 1049 it exits if a db entry
 * exists in the working directory, and otherwise reconnects with create=true.
 */
package io.ixdenor.pc.cashdesk.core;

import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.javafx.database.MixunConnectListener;
import com.drasatro.javafx.manager.MXSceneManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.RegisteredController_1;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.print.CatePrinterManager;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;

import javafx.application.Platform;

public class DBConnectListener implements MixunConnectListener {
    private CateDatabaseManager tableManager;
    /**
     * Only ever set to true, by check or by connectDatabaseFailure, and nothing in this class
     * resets it, so any check that runs after it is set takes the registration path.
     */
    private boolean isNeedRegistered = false;

    public DBConnectListener(CateDatabaseManager tableManager) {
        this.tableManager = tableManager;
    }

    private void check() {
        MXXmlConfig config = CateXmlConfig.getUserConfig();
        if (config.getString("app_id", "").isEmpty() || config.getString("app_secret", "").isEmpty()) {
            isNeedRegistered = true;
        }
        if (!isNeedRegistered) {
            // Any value other than -1 forces registration, including the default 0 used when the
            // key is absent.
            int isGetData = config.getInt("get_data", 0);
            if (isGetData != -1) {
                isNeedRegistered = true;
            }
        }
        if (!isNeedRegistered) {
            // Reached only with both credentials present and get_data at -1; if any one of these
            // three tables is empty, registration is forced.
            if (tableManager.getSubbranchTable().getAllCount() == 0 || tableManager.getSubbranchSettingTable().getAllCount() == 0 || tableManager.getStaffAccountTable().getAllCount() == 0) {
                isNeedRegistered = true;
            }
        }
        if (isNeedRegistered) {
            // Blanking and saving the credentials makes the next start fail the first test as
            // well, unless new values are written in between.
            CateXmlConfig.getUserConfig()
                    .setValue("app_id", "")
                    .setValue("app_secret", "")
                    .saveConfig();
            // Tables are created before the registration pane is queued.
            tableManager.createTables();
            // Scene changes belong on the JavaFX application thread, so the pane switch is posted
            // with runLater rather than done inline.
            Platform.runLater(() -> {
                CateAppManager.getInstance().initRootPaneByFxmlName(RegisteredController_1.PANE_NAME);
            });
        } else {
            // The version check runs before the purge and the pane switch, so the deletions run
            // against the checked schema.
            tableManager.checkVersion();
            clearDatabefore20dayAgo();
            goNext();
        }
        // Runs on both paths, including after the registration pane has only been queued, so the
        // printer manager is set whichever pane appears.
        CateAppManager.getInstance().setCatePrinterManager(new CatePrinterManager());
    }

    /**
     * Nine tables keep 20 days of rows while the repeat-action table keeps only 1 day; the two
     * file caches are cleared after the tables.
     */
    private void clearDatabefore20dayAgo() {
        tableManager.getOrderInfoTable().deleteDataExceedDays(20);
        tableManager.getOrderDetailTable().deleteDataExceedDays(20);
        tableManager.getOrderTradeTable().deleteDataExceedDays(20);
        tableManager.getOrderTradeDetailTable().deleteDataExceedDays(20);
        tableManager.getPrinterCacheTable().deleteDataExceedDays(20);
        tableManager.getWorkDutyTimeTable().deleteDataExceedDays(20);
        tableManager.getWorkRecordTable().deleteDataExceedDays(20);
        tableManager.getWorkRecordDetailTable().deleteDataExceedDays(20);
        tableManager.getAppNoticeTable().deleteDataExceedDays(20);
        tableManager.getPreventRepeatActionTable().deleteDataExceedDays(1);
        clearPrintCache();
        clearMediaTemp();
    }

    /**
     * Each entry in data/cache/print must be named with a leading yyyyMMdd date. Entries older
     * than 7 days lose their files first and then themselves. An entry whose name does not start
     * with eight digits is skipped.
     */
    private void clearPrintCache() {
        File file = new File("data/cache/print");
        File[] files = file.listFiles();
        if (files == null) return;
        for (int i=0; i<files.length; i++) {
            String name = files[i].getName();
            if (!name.matches("\\d{8}.*")) continue;
            // The first eight digits are rebuilt as yyyy-MM-dd so string2LongDate can parse them;
            // the rest of the name is ignored.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(name.substring(0, 4))
                    .append("-")
                    .append(name.substring(4, 6))
                    .append("-")
                    .append(name.substring(6, 8));
            long time = System.currentTimeMillis() - MXUtilsDateTime.string2LongDate(stringBuilder.toString());
            // 7*24*3600*1000 is 604,800,000 ms, which still fits in an int.
            if (time > 7*24*3600*1000) {
                // Only one level is emptied: File.delete fails on a non-empty directory, so an
                // entry holding non-empty subfolders stays.
                File[] subFiles = files[i].listFiles();
                // listFiles gives null for a plain file, so a dated file is simply deleted by the
                // following line.
                if (subFiles == null) subFiles = new File[0];
                for (int j=0; j<subFiles.length; j++) {
                    subFiles[j].delete();
                }
                files[i].delete();
            }
        }
    }

    /**
     * Deletes only the direct children of the media temp folder; every failed delete and exception
     * is ignored.
     */
    private void clearMediaTemp() {
        try {
            File dir = new File("data/cache/media/temp");
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f != null) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @MXRunOnFx
    private void goNext() {
        // The dual-screen pane is loaded only when a scene manager named dual_panel_state is
        // registered; the main window goes to login in either case.
        MXOptions.IfNotNullT(MXStateManager.findSceneManager("dual_panel_state"))
                .then_(sceneManager -> {
                    next(sceneManager);
                });

        CateAppManager.getInstance().initRootPaneByFxmlName(LoginController.PANE_NAME);
    }

    /**
     * Loads the dual main pane into whichever root manager the given scene manager currently
     * holds.
     */
    public void next(MXSceneManager dualSceneManager) {
        dualSceneManager.getCurrentRootManager()
                .initRootPaneByFxmlName("dual_panel/dual_main_pane");
    }

    @Override
    public void connectDatabaseSucceed() {
        System.out.println("connectDatabaseSucceed");
        // Server start and connect run before check, so they run whether registration or login
        // follows.
        CateAppManager.getInstance().start2CreateServer();
        CateAppManager.getInstance().start2ConnectServer();
        check();
    }

    @Override
    public void connectDatabaseFailure(int state) {
        System.out.println("connectDatabaseFailure=" + state);
        // Any other state is only logged.
        if (state == 40000 || state == 1049) {
            File file = new File("db");
            if (file.exists()) {
                CateAppManager.getInstance().exit();
            } else {
                // Set before reconnecting, so a check that follows this connect goes straight to
                // registration.
                isNeedRegistered = true;
                tableManager.connect("db", "create=true");
            }
        }
    }
}
