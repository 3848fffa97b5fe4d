/*
 * Adds a lock-status flag, false by default, to the fields inherited from SocketDetailData.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionLockScreen extends SocketDetailData{

    private boolean LockStatus = false;

    public void setLockStatus(boolean lockStatus) {

        LockStatus = lockStatus;
    }

    public boolean isLockStatus() {

        return LockStatus;
    }
}
