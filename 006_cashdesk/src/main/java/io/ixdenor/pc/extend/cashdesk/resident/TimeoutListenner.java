/*
 * Callback that showTimeout invokes once its wait has ended.
 */
package io.ixdenor.pc.extend.cashdesk.resident;

public interface TimeoutListenner {
    void onTimeout();
}
