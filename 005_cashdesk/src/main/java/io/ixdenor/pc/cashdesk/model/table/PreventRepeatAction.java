/*
 * Records a server push already handled, as a CateTableData row with uuid, actionType and a json
 * text field.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

/**
 * 已处理过的服务器推送（prevent_repeat_action），按 uuid 与 actionType 去重。
 */
public class PreventRepeatAction extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PreventRepeatAction.class);

    /**
     * Defaults to an empty string, like json below, so unset text fields on a new row are never
     * null.
     */
    private String uuid = "";
    private int actionType;
    private String json = "";

    public PreventRepeatAction() {
        super(reflection);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
