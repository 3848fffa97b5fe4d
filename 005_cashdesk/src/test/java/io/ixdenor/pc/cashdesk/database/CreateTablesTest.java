/*
 * Starts the program from a reset state with the cloud server running and waits until the
 * registration screen's controller is the root, so the database has been created before the test
 * runs. The single test walks CateDatabaseManager's declared fields by reflection and adds one
 * default row to each table field. It collects the names of the fields whose row count did not
 * grow by one, so a single assertion reports every failing table. It then reads the index names
 * from Derby's sys.sysconglomerates catalog and compares them with the six expected indexes.
 */
package io.ixdenor.pc.cashdesk.database;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.assertEquals;

import io.ixdenor.pc.cashdesk.controller.RegisteredController_1;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new install: the program finds no database, creates it and runs createTables before it shows registration.
 */
public class CreateTablesTest {

    @BeforeClass
    public static void newInstall() throws Exception {
        reset();
        startCloud();
        startBehindSkinCheck();
        waitForRoot(RegisteredController_1.class);
    }

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void everyTableTakesARowOfItsDataAndGivesItBack() throws Exception {
        CateDatabaseManager db = CateAppManager.getInstance().getCateTableManager();
        List<String> failed = new ArrayList<>();
        for (Field field : CateDatabaseManager.class.getDeclaredFields()) {
            if (CateBaseTable.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                CateBaseTable table = (CateBaseTable) field.get(db);
                // The row class is the first type argument of the table class's generic
                // superclass, so each table must extend a parameterised CateBaseTable directly;
                // otherwise the cast to ParameterizedType throws.
                Class<?> data = (Class<?>) ((ParameterizedType) table.getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0];
                int before = table.getAllDataList().size();
                // The row comes from the data class's no-argument constructor, so each data class
                // needs one.
                table.justAdd((CateTableData) data.getDeclaredConstructor().newInstance());
                if (table.getAllDataList().size() != before + 1) {
                    failed.add(field.getName());
                }
            }
        }
        // Comparing with an empty list puts the failing field names into the assertion message.
        assertEquals(new ArrayList<>(), failed);
        TreeSet<String> indexes = new TreeSet<>();
        try (ResultSet rs = db.getConnection().createStatement().executeQuery(
                "select conglomeratename from sys.sysconglomerates where isindex and conglomeratename like '%_INDEX'")) {
            while (rs.next()) {
                indexes.add(rs.getString(1));
            }
        }
        // Both sides are TreeSets, so the catalog's row order does not matter, while an extra or a
        // missing index fails the test.
        assertEquals(new TreeSet<>(Arrays.asList("ORDER_DETAIL_ORDER_ID_INDEX", "ORDER_INFO_TRADE_ID_INDEX",
                "ORDER_INFO_WORK_RECORD_ID_INDEX", "ORDER_TRADE_DETAIL_TRADE_ID_INDEX",
                "ORDER_TRADE_WORK_RECORD_ID_INDEX", "PREVENT_REPEAT_ACTION_UUID_INDEX")), indexes);
    }
}
