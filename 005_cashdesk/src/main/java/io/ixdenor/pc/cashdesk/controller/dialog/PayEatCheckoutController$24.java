package io.ixdenor.pc.cashdesk.controller.dialog;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;

import java.math.BigDecimal;

class PayEatCheckoutController$24 implements FastMoneyPayController.FastMoneyPayListener {
	final PayEatCheckoutController controller;
	private final VoidCheckoutData checkoutData;
	private final String ip;

	PayEatCheckoutController$24(PayEatCheckoutController controller, VoidCheckoutData data, String ip) {
		this.controller = controller;
		this.checkoutData = data;
		this.ip = ip;
	}

	@Override
	public void onSucceed(String result, RespInfoData respInfoData) {
		UnionRecordData unionRecordData = new UnionRecordData();
		unionRecordData.setPayType("union");
		unionRecordData.setOrderId(((OrderInfoData) controller.currOrderInfoDataList.get(0)).getId());
		unionRecordData.setAmount((BigDecimal) controller.paidDataMap.get("union"));
		unionRecordData.setResult(result);
		unionRecordData.setIsPay(1);
		unionRecordData.setPhoneType("kuaiqian");
		unionRecordData.setFromType("pc_server");
		unionRecordData.setVoucher(respInfoData.getTrace());
		CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().addData(unionRecordData);
		controller.cateSM.getUnionRecordHashMap().put("union", unionRecordData);
		controller.pay(checkoutData, ip);
	}
}
