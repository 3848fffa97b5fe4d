/*
 * Lets the user apply collection coupons to an order in a paged grid, working on a copy of the
 * order made by initData. Clicking a coupon either adds one more use directly or opens
 * CouponPaperController to verify it; both paths record the coupon id and, for cash amounts, raise
 * cardCouponPrivilege. After each change initCouponData marks every coupon's selection and use
 * count from the working order and redraws the current page. Confirm hands the working order,
 * shouldAmount and the coupon total to the listener; onClear resets the working order to its
 * card-info coupons.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.flowcell.CollectionCouponCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponsData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * 现金卷使用页面
 */
public class CollectionPaperCardController extends MXDialogController {

    public static String PANE_NAME = "dialog/collection_paper_card";
    @FXML
    private FlowPane flowContent;
    private MXPaneCellManager<CouponData> couponCellManager;
    private PageController couponPageController;
    private List<CouponData> couponDatas;
    /**
     * Page size for the coupon grid: up to 19 cells per page.
     */
    private int count = 19;
    @FXML
    Button btnPaperUp, btnPaperDown;

    private OrderInfoData orderInfoData = null;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   //优惠后实收金额

    /**
     * Running total of cash coupon amounts applied to the order; each cash use adds its amount
     * here.
     */
    private BigDecimal cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @Override
    protected void onCreate() {
        super.onCreate();
        couponDatas = new ArrayList<>();
        couponCellManager = new MXPaneCellManager<>(flowContent, "flowcell/collection_coupon_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                CollectionCouponCellController controller = (CollectionCouponCellController) ((Node) event.getSource()).getUserData();
                CouponData couponData = controller.getData();

                // A selected coupon whose limitSuperposed is TRUE cannot be stacked, so further
                // clicks on it do nothing.
                if (couponData.isSelected() && couponData.getLimitSuperposed() == MixunTableData.TRUE) return;

                // A selected stackable coupon that is not GIFT gets one more use without the
                // verify dialog; unselected coupons and selected GIFT coupons go to the verify
                // dialog.
                if (couponData.isSelected() && !couponData.getCardType().equals("GIFT") && couponData.getLimitSuperposed() != MixunTableData.TRUE) {
                    plusCoupon(couponData);
                } else {
                    boolean canVerify = false;
                    // A CASH coupon is verified only when it has no limited products; other card
                    // types can always be verified.
                    if (couponData.getCardType().equals("CASH")) {
                        if (couponData.getLimitProduct().isEmpty()) {
                            canVerify = true;
                        }
                    } else {
                        canVerify = true;
                    }
                    if (canVerify) {
                        // The order already counts as using coupons when it has card coupon info
                        // or at least one used coupon id.
                        boolean isUsed = !orderInfoData.getCouponCardInfo().isEmpty() || (orderInfoData.getCouponsData() != null && orderInfoData.getUsedCouponIdList().size() > 0);
                        // The verify dialog is given the amount before these coupons: for example
                        // shouldAmount 80 and cardCouponPrivilege 20 pass 100.
                        CateDialogHelper.showDialog(CouponPaperController.class,getDialog())
                                .initData("eatIn", shouldAmount.add(cardCouponPrivilege), couponData, isUsed)
                                .setCouponPaperConfirmListener(new CouponPaperController.CouponPaperConfirmListener() {
                                    @Override
                                    public void onCouponPaperConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData productData) {
                                        // Coupon data is created on first use, then the returned
                                        // cash amount and discount are each added only when
                                        // non-null, and the coupon id is always recorded.
                                        CouponsData couponsData = orderInfoData.getCouponsData();
                                        if (couponsData == null) {
                                            couponsData = new CouponsData();
                                            orderInfoData.setCouponsData(couponsData);
                                        }
                                        if (couponAmount != null) {
                                            couponsData.getCouponList().add(couponAmount);
                                            cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                                        }
                                        if (discount != null) {
                                            couponsData.getDiscountList().add(discount);
                                        }
                                        orderInfoData.getUsedCouponIdList().add(couponData.getId());
                                        initCouponData();
                                    }
                                });
                    } else {
                        CateDialogHelper.showToastDialog("当前订单菜品不满足使用现金券的条件", 2);
                    }
                }
            }
        });
        // Links the up and down buttons to the cell manager so they move between coupon pages.
        couponPageController = new PageController(couponCellManager, btnPaperUp, btnPaperDown);
    }


    public CollectionPaperCardController initData(OrderInfoData orderInfoData, BigDecimal shouldAmount, BigDecimal cardCouponPrivilege) {
        // Works on a new OrderInfoData whose used-id and detail lists are shallow clones and whose
        // coupon data is a copy. Ids and amounts added here reach the caller only through onConfirm.
        OrderInfoData data = new OrderInfoData();
        data.setCouponCardInfo(orderInfoData.getCouponCardInfo());
        data.setCouponsData(orderInfoData.getCouponsData() == null ? null
                : JSON.parseObject(JSON.toJSONString(orderInfoData.getCouponsData()), CouponsData.class));
        data.setUsedCouponIdList((ArrayList) orderInfoData.getUsedCouponIdList().clone());
        data.setCouponOrderDetailDatas((ArrayList) orderInfoData.getCouponOrderDetailDatas().clone());
        this.orderInfoData = data;
        this.shouldAmount = shouldAmount;
        this.cardCouponPrivilege = cardCouponPrivilege;

        // Coupons are reloaded and sorted by CouponData's natural ordering before the first
        // render.
        couponDatas = CateAppManager.getInstance().getCateTableManager().getCouponTable().getDataByCollection();
        Collections.sort(couponDatas);
        initCouponData();
        return this;
    }

    private void initCouponData() {
        // The page number is read before the cells are cleared, so the user stays on the same page
        // after a redraw.
        int curPage = couponCellManager.getCurPage();
        couponCellManager.clear();
        // With no coupons the grid is only cleared and the page buttons are not set up again.
        if (couponDatas.size() > 0) {

            for (CouponData data : couponDatas) {
                // Selection and use count come from how many times this coupon's id appears in the
                // working order, so the display always follows the used-id list.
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
            // The old page is restored only if it still exists; for example page 3 when only 2
            // pages remain keeps the manager's own page.
            if (curPage <= couponCellManager.getPageCount()) {
                couponCellManager.setCurPage(curPage);
            }

            couponPageController.initNotHide();
        }
    }

    /**
     * Adds one more use of an already selected coupon without the verify dialog. CASH adds its
     * cash amount to the coupon list and to cardCouponPrivilege (10 plus 5 gives 15), DISCOUNT
     * adds its discount, and GIFT or any other type adds no amount but still records the id.
     */
    private void plusCoupon(CouponData item) {
        CouponsData couponsData = orderInfoData.getCouponsData();
        if (couponsData == null) {
            couponsData = new CouponsData();
            orderInfoData.setCouponsData(couponsData);
        }
        switch (item.getCardType()) {
            case "GIFT":

                break;
            case "CASH":
                couponsData.getCouponList().add(item.getCashAmount());
                cardCouponPrivilege = cardCouponPrivilege.add(item.getCashAmount());
                break;
            case "DISCOUNT":
                couponsData.getDiscountList().add(item.getDiscount());
                break;
        }
        orderInfoData.getUsedCouponIdList().add(item.getId());
        initCouponData();
    }

    @Override
    protected void onControl() {

        // Any change to the coupon table reloads, sorts and redraws the coupons.
        addObservable(CateAppManager.getInstance().getCateTableManager().getCouponTable().getTableObservable(),
                (MXDataObserverFx) data -> refreshCouponData());
    }

    private void refreshCouponData() {
        couponDatas = CateAppManager.getInstance().getCateTableManager().getCouponTable().getDataByCollection();
        Collections.sort(couponDatas);
        initCouponData();
    }

    @FXML
    public void onConfirm() {
        // The dialog closes before the listener runs; the listener gets the working copy, not the
        // order passed to initData.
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
    public void onClear() {
        //这里需要重新给cardCouponPrivilege赋值
        CouponsData couponsData = JSON.parseObject(orderInfoData.getCouponCardInfo(), CouponsData.class);
        //无现金券使用
        cardCouponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // The total becomes the sum of the coupon amounts stored in the order's card coupon info;
        // for example a list of 10 and 5 gives 15, and info that parses to nothing gives zero.
        if (couponsData != null) {
            if (couponsData.getCouponList() != null) {
                for (BigDecimal coupon : couponsData.getCouponList()) {
                    cardCouponPrivilege = cardCouponPrivilege.add(coupon);
                }
            }
        }
        // Coupons added in this dialog are dropped: the coupon data, the used ids and any coupon
        // order details are cleared on the working copy only.
        orderInfoData.setCouponsData(null);
        orderInfoData.getUsedCouponIdList().clear();
        if (orderInfoData.getCouponOrderDetailDatas().size() > 0) {
            orderInfoData.getCouponOrderDetailDatas().clear();
        }

        initCouponData();
    }

    /**
     * Receives the result of onConfirm; when it is null, confirm just closes the dialog.
     */
    private CollectionPaperCardListener listener;

    public interface CollectionPaperCardListener {
        void onConfirm(OrderInfoData orderInfo, BigDecimal shouldAmount, BigDecimal cardCouponPrivilege);
    }

    public void setCollectionPaperCardListener(CollectionPaperCardListener listener) {
        this.listener = listener;
    }
}
