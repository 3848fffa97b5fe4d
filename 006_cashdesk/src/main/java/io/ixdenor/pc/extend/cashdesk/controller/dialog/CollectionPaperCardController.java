/*
 * Lets the cashier apply paper coupons to an order in a dialog. It works on a private copy of the
 * order's coupon state, which initData builds. Clicking a coupon cell either stacks one more use
 * of a coupon that is already selected (plusCoupon) or opens the CouponPaperController dialog,
 * whose confirm callback records the amount, the discount and the coupon id. Both paths end in
 * initCouponData, which recomputes every cell's selected flag and use count from the used-id list
 * and redraws the current page. cardCouponPrivilege adds up cash coupon amounts as they are
 * applied, and onConfirm hands the copy, shouldAmount and that total to the listener; initData
 * must run before any click, since the click handler dereferences orderInfoData.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.flowcell.CollectionCouponCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class CollectionPaperCardController extends MXDialogController {

    public static String PANE_NAME = "dialog/collection_paper_card";

    @FXML
    private FlowPane flowContent;
    /**
     * Renders couponDatas as clickable cells in flowContent, paged by count cells per page.
     */
    private MXPaneCellManager<CouponData> couponCellManager;
    private PageController couponPageController;
    /**
     * Holds the same objects that come from CateSerializableManager, so the selected and useCount
     * flags set here live on those shared instances.
     */
    private List<CouponData> couponDatas;
    /**
     * Page size handed to couponCellManager on every redraw.
     */
    private int count = 19;

    @FXML
    Button btnPaperUp, btnPaperDown;
    private OrderInfoData orderInfoData = null;
    /**
     * Amount still due; passed to the listener unchanged, and the coupon dialog receives it plus
     * cardCouponPrivilege.
     */
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Running total of cash coupon value, starting from what the caller passed in; onClear
     * recomputes it.
     */
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;



    @Override
    protected void onCreate() {
        super.onCreate();
        couponDatas = new ArrayList<>();
        couponCellManager = new MXPaneCellManager<>(flowContent, "flowcell/collection_coupon_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                CollectionCouponCellController controller = (CollectionCouponCellController) ((Node)event.getSource()).getUserData();
                final CouponData couponData = (CouponData) controller.getData();
                // A selected coupon with limitSuperposed 1 cannot be stacked, so a second click
                // does nothing.
                if(couponData.isSelected() && couponData.getLimitSuperposed() == 1){
                    return;
                }
                // A selected, stackable, non-GIFT coupon skips the dialog and is added once more
                // at its face value.
                if(couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != 1){
                    plusCoupon(couponData);// 叠加使用
                }else{
                    boolean canVerify = false;
                    // A CASH coupon with a non-empty limitProduct is refused with a toast; every
                    // other card type goes to the dialog.
                    if(couponData.getCardType().equals("CASH")){//如果是现金券,订单菜品判断
                        if(couponData.getLimitProduct().isEmpty()){//没有限定菜品可以使用
                            canVerify = true;
                        }
                    }else{
                        canVerify = true;
                    }
                    if(canVerify){
                        // The order counts as already using coupons when it has non-empty coupon
                        // card info, or when coupon data exists and at least one coupon id has
                        // been recorded; the dialog receives this flag.
                        boolean isUsed = !CollectionPaperCardController.this.orderInfoData.getCouponCardInfo().isEmpty() ||
                                (CollectionPaperCardController.this.orderInfoData.getCouponsData() != null && CollectionPaperCardController.this.orderInfoData.getUsedCouponIdList().size() > 0);// 订单是否已经使用过券
                        // The dialog gets the amount before coupon privilege: for example
                        // shouldAmount 80 and cardCouponPrivilege 20 pass 100.
                        CateDialogHelper.showDialog(CouponPaperController.class, getDialog()).initData("eatIn", //店内点餐
                                        CollectionPaperCardController.this.shouldAmount.add(CollectionPaperCardController.this.cardCouponPrivilege),
                                        couponData,
                                        isUsed)
                                .setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                                    @Override
                                    public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                                        CouponsData couponsData = CollectionPaperCardController.this.orderInfoData.getCouponsData();
                                        // CouponsData is created lazily on the first confirmed
                                        // coupon and attached to the working copy.
                                        if (couponsData == null) {
                                            couponsData = new CouponsData();
                                            CollectionPaperCardController.this.orderInfoData.setCouponsData(couponsData);
                                        }
                                        if (couponAmount != null) {
                                            couponsData.getCouponList().add(couponAmount);
                                            // Only a cash amount raises cardCouponPrivilege; a
                                            // discount goes into the discount list but not into
                                            // the total.
                                            cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                        }

                                        if (discount != null) {
                                            couponsData.getDiscountList().add(discount);
                                        }

                                        // The id is recorded even when both amount and discount
                                        // are null, so the coupon still shows as used after the
                                        // redraw.
                                        CollectionPaperCardController.this.orderInfoData.getUsedCouponIdList().add(couponData.getId());
                                        initCouponData();
                                    }
                                });
                    }else{
                        CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                    }


                }
            }
        });
        couponPageController = new PageController(couponCellManager, btnPaperUp, btnPaperDown);
    }

    /**
     * Works on a fresh OrderInfoData. The coupon data and the id and detail lists are copied, so changes stay local
     * until onConfirm hands this copy to the listener. Cancel leaves the caller's lists as they
     * were.
     */
    public CollectionPaperCardController initData(OrderInfoData orderInfoData, BigDecimal shouldAmount, BigDecimal cardCouponPrivilege) {
        OrderInfoData data =new OrderInfoData();
        data.setCouponCardInfo(orderInfoData.getCouponCardInfo()); // 赠送券使用的券
        // The coupon data is deep-copied by a JSON round trip, and a null stays null so the lazy
        // creation in the click and stacking paths still applies.
        data.setCouponsData(orderInfoData.getCouponsData() == null ? null
                : JSON.parseObject(JSON.toJSONString(orderInfoData.getCouponsData()), CouponsData.class));// 实体券使用的券列表
        // ArrayList.clone gives a new list holding the same elements, so adding or clearing ids
        // here leaves the caller's list unchanged.
        data.setUsedCouponIdList((ArrayList<Long>) orderInfoData.getUsedCouponIdList().clone());// 使用的券的id列表
        data.setCouponOrderDetailDatas((ArrayList) orderInfoData.getCouponOrderDetailDatas().clone());
        this.orderInfoData = data;
        this.shouldAmount = shouldAmount;
        this.cardCouponPrivilege = cardCouponPrivilege;
        couponDatas.clear();
        // Only coupons flagged isThrow TRUE and not GIFT are offered; null map values are skipped.
        for(CouponData couponData : CateSerializableManager.getInstance().getCouponDataHashMap().values()){
            if(couponData != null && couponData.getIsThrow() == MixunTableData.TRUE && !couponData.getCardType().equals("GIFT")){
                couponDatas.add(couponData);
            }
        }
        initCouponData();
        return this;
    }

    private void initCouponData() {
        // The page is read before clear so that the user stays on the same page after a redraw.
        int curPage = couponCellManager.getCurPage();
        couponCellManager.clear();
        // With no coupons the grid is only cleared, and the page buttons are left as they were.
        if (couponDatas.size() > 0) {
            for (CouponData data : couponDatas) {
                // Every coupon's flags are rewritten from the used-id list, so a coupon removed by
                // onClear goes back to unselected with count 0.
                int useCount = orderInfoData.getUsedCouponCountById(data.getId());
                if (useCount > 0) {
                    data.setSelected(true);
                    data.setUseCount(useCount);
                } else {
                    data.setSelected(false);
                    data.setUseCount(0);
                }
            }
            couponCellManager.setPageSize(count);
            couponCellManager.initDatas(couponDatas);
            // The old page is restored only if it still exists: for example, page 3 with a new
            // page count of 2 keeps the page that initDatas chose.
            if(curPage <= couponCellManager.getPageCount()){
                couponCellManager.setCurPage(curPage);
            }
            couponPageController.initNotHide();
        }
    }

    /**
     * 叠加使用券
     * @param item
     */
    private void plusCoupon(final CouponData item) {
        CouponsData couponsData = orderInfoData.getCouponsData();
        if(couponsData==null){
            couponsData=new CouponsData();
            orderInfoData.setCouponsData(couponsData);
        }
        // CASH adds its cash amount to both the coupon list and cardCouponPrivilege, and DISCOUNT
        // adds only its discount. Any other type adds no value, but its id is still recorded
        // below.
        switch (item.getCardType()) {
            case "CASH":
                couponsData.getCouponList().add(item.getCashAmount());
                cardCouponPrivilege = cardCouponPrivilege.add(item.getCashAmount());
                break;
            case "DISCOUNT":
                couponsData.getDiscountList().add(item.getDiscount());
                break;
        }
        // Each stacked use appends the id again, giving one entry per use.
        orderInfoData.getUsedCouponIdList().add(item.getId());
        initCouponData();
    }


    /**
     * 重新加载所有非赠送券并刷新列表
     */
    public void refreshCouponData() {
        // Unlike initData, this keeps coupons whatever their isThrow flag is, dropping only GIFT
        // and null entries.
        couponDatas.clear();
        for (CouponData couponData : CateSerializableManager.getInstance().getCouponDataHashMap().values()) {
            if (couponData != null && !couponData.getCardType().equals("GIFT")) {
                couponDatas.add(couponData);
            }
        }
        initCouponData();
    }

    @FXML
    public void onConfirm() {
        // Closes before notifying, then passes the working copy rather than the order given to
        // initData.
        close();
        if (listener != null) {
            listener.onConfirm(orderInfoData, shouldAmount, cardCouponPrivilege);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onClear(){
        // Rebuilds cardCouponPrivilege from zero as the sum of couponList in the JSON held in
        // couponCardInfo, so only those amounts remain; for example, entries 5 and 10 give 15,
        // however many paper coupons had been added.
        CouponsData couponsData=JSON.parseObject(orderInfoData.getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        if(couponsData!=null && couponsData.getCouponList()!=null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }
        // Drops the working copy's paper coupon values, used ids and order detail data; the redraw
        // then unselects every cell.
        orderInfoData.setCouponsData(null);
        orderInfoData.getUsedCouponIdList().clear();
        if(orderInfoData.getCouponOrderDetailDatas().size() >0){
            orderInfoData.getCouponOrderDetailDatas().clear();
        }
        initCouponData();
    }

    /**
     * Receives the edited copy, the unchanged shouldAmount and the recomputed privilege total when
     * the user confirms.
     */
    public interface CollectionPaperCardListener {
        void onConfirm(OrderInfoData orderInfoData, BigDecimal shouldAmount, BigDecimal cardCouponPrivilege);
    }

    public void setCollectionPaperCardListener(CollectionPaperCardListener listener) {
        this.listener = listener;
    }

    private CollectionPaperCardListener listener;
}
