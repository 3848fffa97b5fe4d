/*
 * Looks up rows in prevent_repeat_action by uuid together with actionType. Unlike the sync tables,
 * it passes no socket actions to the base class.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.PreventRepeatAction;

import java.util.ArrayList;

public class PreventRepeatActionTable extends CateBaseTable<PreventRepeatAction> {

    public static final String TABLE_NAME = "prevent_repeat_action";

    public PreventRepeatActionTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, PreventRepeatAction.reflection);
    }

    /**
     * Returns the matching rows rather than a boolean; an empty list means no row has this uuid
     * and type.
     */
    public ArrayList<PreventRepeatAction> isExist(String uuid, int type) {
        return findDataListByKey(new String[]{"uuid", "actionType"}, new String[]{uuid, String.valueOf(type)});
    }

    public PreventRepeatAction isExistFromServer(String uuid, int type) {
        // Same match, but returns a single row from findDataByKey instead of a list.
        return findDataByKey(new String[]{"uuid", "actionType"}, new String[]{uuid, String.valueOf(type)});
    }



}
