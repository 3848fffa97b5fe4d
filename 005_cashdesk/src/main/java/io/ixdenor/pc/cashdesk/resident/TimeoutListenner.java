package io.ixdenor.pc.cashdesk.resident;

/**
 * 超时监听
 */
public interface TimeoutListenner {

    /**
     * 超时回调
     */
    void onTimeout();

}
