package io.ixdenor.pc.cashdesk.controller.order;

import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

//订单搜索：
class OrderPaneController$1 extends MixunEventHandler {
    final OrderPaneController orderPaneController;

    OrderPaneController$1(OrderPaneController orderPaneController) {
        this.orderPaneController = orderPaneController;
    }

    @Override
    public void isEnd(String v) {


        // Blank or whitespace-only input never starts a search. A null v throws here.
        if(!v.trim().isEmpty()) {

            orderPaneController.searchOrder(v);

        }
    }
}
