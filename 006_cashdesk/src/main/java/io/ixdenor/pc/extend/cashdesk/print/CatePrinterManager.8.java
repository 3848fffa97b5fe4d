package io.ixdenor.pc.extend.cashdesk.print;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.print.data.MXTranslateData;
import io.ixdenor.pc.extend.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CatePrinterManager {
    private CateSerializableManager cateSM;
    private RestaurantWorker restaurantWorker;

    // 会员充值
    public void printMemberRecharge(MemberInfoData memberInfoData, Timestamp createTime, MemberRechargeSettingData rechargeSettingData, String payType, String userName, String ip) {
        HashMap<String, Object> valueHash = new HashMap<String, Object>();
        valueHash.put("subbranchName", cateSM.getCurSubbranchData().getBusinessName());
        valueHash.put("cardNumber", memberInfoData.getCardNumber());
        valueHash.put("memberName", memberInfoData.getName());
        valueHash.put("baseAmount", MXUtilsBigDecimal.bigDecimal2String_2(rechargeSettingData.getBaseCash()));
        valueHash.put("giftAmount", MXUtilsBigDecimal.bigDecimal2String_2(rechargeSettingData.getGiftCash()));
        valueHash.put("payAmount", MXUtilsBigDecimal.bigDecimal2String_2(rechargeSettingData.getBaseCash()));
        valueHash.put("payType", payType);
        valueHash.put("createTime", String.valueOf(createTime.getTime()));
        valueHash.put("ip", ip);
        valueHash.put("remainAmount", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()));
        valueHash.put("waiterName", userName);

        MXTranslateData translateData = new MXTranslateData(valueHash, null);
        print(translateData, "recharge", true);
    }

    // 预结单
    public void printPreCheckout(ArrayList<OrderInfoData> orderInfoDataArrayList, final BigDecimal allAmount, final BigDecimal couponAmount, final BigDecimal discountAmount,
                          final BigDecimal endZeroAmount, final BigDecimal shouldAmount, final String discount, final String sendDiscount, final BigDecimal sendCounpon, final BigDecimal serverAmount, final String ip) {
        HashMap<String, Object> valueListHash = new HashMap<String, Object>();

        ArrayList<MXTranslateData> valueList = new ArrayList<MXTranslateData>();
        int orderCount = 0;

        // 菜品列表
        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<OrderInfoData>();
        orderInfoDatas.clear();
        orderInfoDatas.addAll(orderInfoDataArrayList);

        for (OrderInfoData orderInfoData : orderInfoDatas) {
            ArrayList<OrderDetailData> arrayList = (ArrayList<OrderDetailData>) orderInfoData.getOrderDetailDatas().clone();

            try {
                java.util.Collections.sort(arrayList);
            } catch (Exception exception) {
            }

            ArrayList<OrderDetailData> showDetial = restaurantWorker.combineOrderDetailListForShow(arrayList);

            try {
                java.util.Collections.sort(showDetial);
            } catch (Exception exception) {
            }

            for (OrderDetailData orderDetailData : showDetial) {
                if (orderDetailData.getCount() > 0) {
                    orderCount += orderDetailData.getCount();
                    HashMap<String, Object> valueHashTemp = new HashMap<String, Object>();

                    if (orderDetailData.getPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                        valueHashTemp.put("dishName", String.format("%s【原价:%s】", orderDetailData.getTotalOrderTrueName(), orderDetailData.getBasePrice()));
                    } else {
                        valueHashTemp.put("dishName", orderDetailData.getTotalOrderTrueName());
                    }
                    valueHashTemp.put("waiterName", cateSM.getStaffAccount().getRealName());

                    valueHashTemp.put("price", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));
                    valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));
                    orderDetailData.setTrueAmount();
                    valueHashTemp.put("allPrice", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));

                    StringBuilder sb = new StringBuilder();
                    sb.append(orderDetailData.getRemark().isEmpty() ? "" : orderDetailData.getRemark());
                    // 计时/称重菜品
                    if (orderDetailData.getProductType() == 4) {
                        sb.append(String.format(" 【%s%s】【%s元/%s】", orderDetailData.getWeight(), orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
                    }
                    valueHashTemp.put("remark", sb.toString().isEmpty() ? "" : String.format("备注:%s", sb.toString()));

                    final MXTranslateData value = new MXTranslateData(valueHashTemp, null);
                    valueList.add(value);

                    if (orderDetailData.getIsPackage() == MixunTableData.TRUE) {// 套餐代替原菜品
                        try {
                            java.util.Collections.sort(orderDetailData.getOrderDetailDatas());
                        } catch (Exception exception) {
                        }

                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                        orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());

                        for (OrderDetailData orderDetailData_ : orderDetailDatas) {
                            valueHashTemp = new HashMap<String, Object>();
                            valueHashTemp.put("dishName", new StringBuilder("    ").append(orderDetailData_.getTotalOrderTrueName()).toString());
                            valueHashTemp.put("dishCount", String.valueOf(orderDetailData_.getCount()));
                            valueHashTemp.put("dishUnit", "");
                            valueHashTemp.put("price", "");
                            valueHashTemp.put("productCoupon", "");
                            valueHashTemp.put("count", String.valueOf(orderDetailData_.getCount()));
                            valueHashTemp.put("allPrice", "");
                            valueHashTemp.put("remark", orderDetailData.getRemark().isEmpty() ? "" : String.format("备注:%s", orderDetailData.getRemark()));

                            final MXTranslateData value_ = new MXTranslateData(valueHashTemp, null);
                            valueList.add(value_);
                        }
                    }
                }
            }
        }
        // 菜品列表

        // 分类列表
        HashMap<Long, ProductCategoryData> productCategoryMap = cateSM.getCategoryDataMap();
        // <大类id,对应的菜品列表>
        HashMap<Long, ArrayList<OrderDetailData>> parentCateProdMap = new HashMap<Long, ArrayList<OrderDetailData>>();
        // <小类id,对应的菜品列表>
        HashMap<Long, ArrayList<OrderDetailData>> childCateProdMap = new HashMap<Long, ArrayList<OrderDetailData>>();
        // 查找出作废菜品
        ArrayList<MXTranslateData> cancelList = new ArrayList<MXTranslateData>();
        // 菜品列表
        ArrayList<MXTranslateData> dishList = new ArrayList<MXTranslateData>();
        BigDecimal couponTotalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal totalOriginPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : orderInfoDataArrayList) {
            ArrayList<OrderDetailData> detailDatas = restaurantWorker.combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas());
            Collections.sort(detailDatas);
            for (OrderDetailData orderDetailData : detailDatas) {
                //作废列表
                if (orderDetailData.getCancelCount() + orderDetailData.getRefundCount() > 0) {
                    final BigDecimal cancelAMount = orderDetailData.getTruePrice().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCancelCount() + orderDetailData.getRefundCount())));
                    doWithCancelOrderDetial(orderDetailData, cancelList, cancelAMount);
                }

                if (orderDetailData.getCount() > 0) {
                    this.doWithCheckoutOrderDetial(orderDetailData, dishList);
                    // 计算优惠,金额
                    if (orderDetailData.getPackageId() == 0) {
                        couponTotalAmount = couponTotalAmount.add(orderDetailData.getPrivilege()
                                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                        totalOriginPrice = totalOriginPrice.add(orderDetailData.getAmountWithoutPrivilege()
                                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
                    }
                }
                // 对第一级菜品类型进行分析

                if (orderDetailData.getProductType() == 3) {// 临时菜品, 以 3398788999L 作为分类id
                    if (parentCateProdMap.get(3398788999L) == null) {
                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                        orderDetailDatas.add(orderDetailData);
                        parentCateProdMap.put(3398788999L, orderDetailDatas);
                    } else {
                        parentCateProdMap.get(3398788999L).add(orderDetailData);
                    }

                    if (childCateProdMap.get(3398788999L) == null) {
                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                        orderDetailDatas.add(orderDetailData);
                        childCateProdMap.put(3398788999L, orderDetailDatas);
                    } else {
                        childCateProdMap.get(3398788999L).add(orderDetailData);
                    }
                } else {
                    ProductCategoryData curCategory = productCategoryMap.get(orderDetailData.getCategoryId());
                    if (curCategory != null) {
                        if (curCategory.getParentId() == 0) {// 是一级分类
                            if (parentCateProdMap.get(curCategory.getId()) == null) {
                                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                                orderDetailDatas.add(orderDetailData);
                                parentCateProdMap.put(curCategory.getId(), orderDetailDatas);
                            } else {
                                parentCateProdMap.get(curCategory.getId()).add(orderDetailData);
                            }
                        } else {// 是二级分类
                            if (parentCateProdMap.get(curCategory.getParentId()) == null) {
                                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                                orderDetailDatas.add(orderDetailData);
                                parentCateProdMap.put(curCategory.getParentId(), orderDetailDatas);
                            } else {
                                parentCateProdMap.get(curCategory.getParentId()).add(orderDetailData);
                            }
                        }

                        if (childCateProdMap.get(curCategory.getId()) == null) {
                            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
                            orderDetailDatas.add(orderDetailData);
                            childCateProdMap.put(curCategory.getId(), orderDetailDatas);
                        } else {
                            childCateProdMap.get(curCategory.getId()).add(orderDetailData);
                        }
                    }
                }
            }
        }

        ArrayList<MXTranslateData> bigCategoryList = new ArrayList<MXTranslateData>();
        for (Map.Entry<Long, ArrayList<OrderDetailData>> parentCateDetialEntry : parentCateProdMap.entrySet()) {
            HashMap<String, Object> bigCategoryMap = new HashMap<String, Object>();
            ArrayList<MXTranslateData> bigCategoryDishList = new ArrayList<MXTranslateData>();
            HashMap<String, Object> dishListByBigCategory = new HashMap<String, Object>();

            BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (OrderDetailData parentDetail : parentCateDetialEntry.getValue()) {
                doWithCheckoutOrderDetial(parentDetail, bigCategoryDishList);
                totalAmount = totalAmount.add(parentDetail.getTrueAmount());
            }

            if (bigCategoryDishList.size() > 0) {
                bigCategoryMap.put("categoryName", parentCateDetialEntry.getKey() == 3398788999L ? "临时菜品" : productCategoryMap.get(parentCateDetialEntry.getKey()).getName());
                bigCategoryMap.put("categoryTotalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));

                dishListByBigCategory.put("dishList", bigCategoryDishList);
                bigCategoryList.add(new MXTranslateData(bigCategoryMap, dishListByBigCategory));
            }
        }

        if (bigCategoryList.size() > 0) {
            valueListHash.put("dishListByBigCategory", bigCategoryList);
        }

        ArrayList<MXTranslateData> smallCategoryList = new ArrayList<MXTranslateData>();
        for (Map.Entry<Long, ArrayList<OrderDetailData>> childCateDetialEntry : childCateProdMap.entrySet()) {
            HashMap<String, Object> smallCategoryMap = new HashMap<String, Object>();
            ArrayList<MXTranslateData> smallCategoryDishList = new ArrayList<MXTranslateData>();
            HashMap<String, Object> dishListByBigCategory = new HashMap<String, Object>();

            BigDecimal totalAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            for (OrderDetailData childDetail : childCateDetialEntry.getValue()) {
                doWithCheckoutOrderDetial(childDetail, smallCategoryDishList);
                totalAmount = totalAmount.add(childDetail.getTrueAmount());
            }

            if (smallCategoryDishList.size() > 0) {
                smallCategoryMap.put("categoryName", childCateDetialEntry.getKey() == 3398788999L ? "临时菜品" : productCategoryMap.get(childCateDetialEntry.getKey()).getName());
                smallCategoryMap.put("categoryTotalPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalAmount));

                dishListByBigCategory.put("dishList", smallCategoryDishList);
                smallCategoryList.add(new MXTranslateData(smallCategoryMap, dishListByBigCategory));
            }
        }

        if (smallCategoryList.size() > 0) {
            valueListHash.put("dishListBySmallCategory", smallCategoryList);
        }
        // 按产品列表
        valueListHash.put("dishList", valueList);

        HashMap<String, Object> valueHash = new HashMap<String, Object>();
        final OrderInfoData orderInfoData = orderInfoDataArrayList.get(0);
        valueHash.put("couponTotalAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponTotalAmount));
        valueHash.put("totalOriginPrice", MXUtilsBigDecimal.bigDecimal2String_2(totalOriginPrice));
        valueHash.put("actionName", "pre_checkout");
        valueHash.put("tableName", orderInfoData.getTableName().isEmpty() ? "未选择餐桌" : orderInfoData.getTableName());
        valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
        valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));
        valueHash.put("orderCount", String.valueOf(orderCount));
        valueHash.put("peopleCount", String.valueOf(orderInfoDataArrayList.get(0).getPeopleCount()));

        valueHash.put("totalPrice", MXUtilsBigDecimal.bigDecimal2String_2(allAmount));

        valueHash.put("orderCoupon", MXUtilsBigDecimal.bigDecimal2String_2(couponAmount.add(endZeroAmount)));

        String realDiscount;
        if (discount.isEmpty()) {
            realDiscount = "100";
        }
        try {
            realDiscount = MXUtilsBigDecimal.bigDecimal2String_0(MXUtilsBigDecimal.getBigDecimal(discount));
            valueHash.put("orderDiscount",
                    (discount.isEmpty() ? false : (MXUtilsBigDecimal.getBigDecimal(discount).compareTo(MXUtilsBigDecimal.getBigDecimal("100")) == 0 ? false : true)) ?
                            String.format("(%s折)%s", Float.valueOf(discount) / 10, MXUtilsBigDecimal.bigDecimal2String_2(discountAmount)) : "0.00");
        } catch (Exception e) {
            realDiscount = "100";
            valueHash.put("orderDiscount", "0.00");
        }

        valueHash.put("couponAmount", MXUtilsBigDecimal.bigDecimal2String_2(couponAmount.add(discountAmount).add(endZeroAmount)));

        valueHash.put("payableAmount", MXUtilsBigDecimal.bigDecimal2String_2(shouldAmount));

        valueHash.put("serviceAmount", MXUtilsBigDecimal.bigDecimal2String_2(serverAmount));

        String md5Code = MXUtilsMD5.getMD5Code(new StringBuilder(String.valueOf(orderInfoData.getId())).append("_")
                .append(realDiscount).append("_").append(couponAmount).append("_")
                .append(endZeroAmount).toString());
        String payUrl = String.format(ApplicationStatic.PAY_URL, cateSM.getSubbranchSettingData().getAppid(),
                orderInfoData.getId(), realDiscount, couponAmount, endZeroAmount, md5Code);
        if (orderInfoDatas.size() == 1) {// 单个订单时才出现二维码
            valueHash.put("payUrl", payUrl);
        }

        valueHash.put("ip", "");

        final MXTranslateData translateData = new MXTranslateData(valueHash, valueListHash);
        print(translateData, "pre_checkout", false);
    }

}
