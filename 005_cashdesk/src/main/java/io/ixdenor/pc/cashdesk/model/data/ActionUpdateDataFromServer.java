/*
 * Extends CateTableData and passes the superclass a reflection descriptor that is parsed once per
 * class, so every instance shares one description of its fields rather than parsing on each
 * construction.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端要求收银端重新拉取数据（action 4029）：actionList 里每一项是要发给云端的请求 action。
 */
public class ActionUpdateDataFromServer extends CateTableData {

    /**
     * Being static, it is built when the class is initialized, which happens before the first
     * constructor hands it to super.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(ActionUpdateDataFromServer.class);

    /**
     * Starts as an empty list, so iterating it yields nothing rather than failing on null.
     */
    private List<String> actionList = new ArrayList<>();

    public ActionUpdateDataFromServer() {
        super(reflection);
    }

    public List<String> getActionList() {
        return actionList;
    }

    public void setActionList(List<String> actionList) {
        this.actionList = actionList;
    }
}
