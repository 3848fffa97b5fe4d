/*
 * Adds a single lock flag, false by default, to what SocketDetailData already carries.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionLockScreen extends SocketDetailData {

    private boolean LockStatus = false;

    public void setLockStatus(boolean lockStatus) {
        LockStatus = lockStatus;
    }

    public boolean isLockStatus() {
        return LockStatus;
    }
}
