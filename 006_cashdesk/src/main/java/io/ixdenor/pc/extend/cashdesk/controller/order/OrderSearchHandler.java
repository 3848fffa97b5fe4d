/*
 * When isEnd is called with the entered text, it forwards that text to the fixed
 * OrderPaneController's searchOrder, but only if the text is not blank after trimming.
 */
package io.ixdenor.pc.extend.cashdesk.controller.order;

import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

class OrderSearchHandler extends MixunEventHandler {
    final OrderPaneController controller;

    OrderSearchHandler(OrderPaneController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void isEnd(String text) {
        if (!text.trim().isEmpty()) {
            controller.searchOrder(text);
        }
    }
}
