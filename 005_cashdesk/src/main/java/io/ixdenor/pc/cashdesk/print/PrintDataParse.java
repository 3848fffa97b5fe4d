/*
 * Turns one order line, given as a JSON object, into print commands on a receipt translator,
 * building a split-order kitchen slip. DATAParse and DATAPinParse set the line width from the page
 * type and parse the JSON into a map. M2M or M2MPin then pick a layout from the split type and the
 * spit_order_setting user option. Each layout method reads fields from the map, appends lines in a
 * fixed order and ends with printTimes. getInstance hands out one shared object, so the maxLength
 * set by the latest parse call also applies to later calls that pass an unknown page type.
 */
package io.ixdenor.pc.cashdesk.print;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.print.core.MXBaseTranslator;
import com.drasatro.print.core.MXPrintTranslator;
import com.drasatro.print.translator.MXPinTranslator;
import com.drasatro.print.translator.MXPosTranslator;

import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.Map;

public class PrintDataParse {
    /**
     * M2M and M2MPin compare spitOrderType against these two values; M2MPin acts only on
     * SPIT_ORDER_EATIN.
     */
    public static final int SPIT_ORDER_EATIN = 0;//堂食拆单
    public static final int SPIT_ORDER_TAKEOUT = 1;//外卖自取拆单

    /**
     * Keys read from the parsed JSON map. A missing or empty value skips its section, except
     * remark and bookTimeString, which still print their label alone.
     */
    String tableNameKey = "tableName";
    String dishNameKey = "dishName";
    String dishCountKey = "dishCount";
    String dishUnitKey = "dishUnit";
    String remarkKey = "remark";
    String orderNumberKey = "orderNumber";
    String createTimeKey = "createTime";
    String splitSortKey = "splitSort";
    String productDetailsKey = "productDetails";
    String waiterNameKey = "waiterName";
    String truePriceKey = "truePrice";
    String takeOutTitleKey = "takeOutTitle";
    String bookTimeStringKey = "bookTimeString";
    String sortTradeKey = "sortTrade";

    /**
     * amount is the count passed to printTimes. length is the width argument for whole-line text,
     * while label and value rows pass explicit widths. printEpson feeds with scroll (30) for
     * relaxed gaps and scroll_10 (10) for compact ones; the other layouts feed only with scroll.
     */
    int amount = 1;
    int length = -1;
    int scroll = 30;
    int scroll_10 = 10;

    /**
     * Font indices passed to setFont: big-label mode uses font_4 and font_5 for its headlines, and
     * the other layouts use font_1 to font_3.
     */
    int font_0 = 0;
    int font_1 = 1;
    int font_2 = 2;
    int font_3 = 3;
    int font_4 = 4;
    int font_5 = 5;

    /**
     * Page type codes accepted by the parse methods. Any other value leaves maxLength as the last
     * call set it.
     */
    int page_type_58 = 1;
    int page_type_80 = 2;

    /**
     * Created lazily by getInstance.
     */
    private static PrintDataParse instance = null;

    /**
     * Characters per printed line: 32 for 58mm paper and 48 for 80mm. It sets the dash rule length
     * and the right column of label rows, e.g. 48 - 10 = 38 characters for the order number on
     * 80mm.
     */
    private int maxLength = 32;

    /**
     * translator must really be an MXPrintTranslator, because M2M receives a cast of it. Null or
     * empty data returns the translator untouched. The JSON must be an object whose fields the
     * layouts read are strings, e.g. "dishCount":"2", since each value is read as a String.
     */
    public <T extends MXBaseTranslator> T DATAParse(T translator, String data, int pageType, int spitOrderType) throws Exception {
        if (pageType == page_type_58) {
            //页面宽度58mm
            maxLength = 32;
        } else if (pageType == page_type_80) {
            //页面宽度80mm
            maxLength = 48;
        }
        if (data != null && !data.isEmpty()) {
            M2M((MXPrintTranslator) translator, (Map) JSON.parse(data), spitOrderType);
        }
        return translator;
    }

    /**
     * Same contract as DATAParse but for MXPinTranslator: translator must be an MXPinTranslator,
     * and the map goes to M2MPin and printEpson.
     */
    public <T extends MXPosTranslator> T DATAPinParse(T translator, String data, int pageType, int spitOrderType) throws Exception {
        if (pageType == page_type_58) {
            //页面宽度58mm
            maxLength = 32;
        } else if (pageType == page_type_80) {
            //页面宽度80mm
            maxLength = 48;
        }
        if (data != null && !data.isEmpty()) {
            M2MPin((MXPinTranslator) translator, (Map) JSON.parse(data), spitOrderType);
        }
        return translator;
    }

    /**
     * spit_order_setting defaults to 0 when unset. For eat-in, 0 gives the normal slip, 1 the big
     * label and 2 the normal slip with the pickup number; any other value adds nothing and never
     * calls printTimes. Takeout ignores the setting, and an unknown spitOrderType prints nothing.
     */
    private MXPrintTranslator M2M(MXPrintTranslator translator, Map<String, String> dataHasp, int spitOrderType) {
        if (spitOrderType == SPIT_ORDER_EATIN) {
            if (CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 0) {
                printNormal(translator, dataHasp, false, false);//普通模式
            } else if (CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 1) {
                printBigLabel(translator, dataHasp);//大标签模式
            } else if (CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 2) {
                printNormal(translator, dataHasp, false, true);//普通模式(取餐号)
            }
        } else if (spitOrderType == SPIT_ORDER_TAKEOUT) {
            printTakeoutNormal(translator, dataHasp);//自取拆单
        }

        return translator;
    }

    /**
     * Only eat-in is handled here. Setting 4 prints with relaxed 30 gaps and normal fonts, 5 with
     * compact 10 gaps, and 6 with compact gaps and small fonts. Any other setting, and any takeout
     * call, adds nothing.
     */
    private MXPinTranslator M2MPin(MXPinTranslator translator, Map<String, String> dataHasp, int spitOrderType) {
        if (spitOrderType == SPIT_ORDER_EATIN) {
            if (CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 4) {
                printEpson(translator, dataHasp, false, false, true, false);//普通模式
            } else if (CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 5) {
                printEpson(translator, dataHasp, false, false, false, false);//小票压缩
            } else if (CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 6) {
                printEpson(translator, dataHasp, false, false, false, true);//普通模式（小字体）
            }
        }

        return translator;
    }


    /**
     * 普通模式
     */
    private void printNormal(MXPrintTranslator translator, Map<String, String> dataHasp, boolean isWeigh, boolean isTakeNum) {
        // The pickup number prints only when isTakeNum is set (setting 2) and sortTrade is
        // non-empty.
        String sortTrade = dataHasp.get(sortTradeKey);
        if (isTakeNum && sortTrade != null && !sortTrade.isEmpty()) {//取餐号
            translator.setCenter();
            translator.setFont(font_2);
            translator.addStringLn("c", length, String.format("取餐号:%s", sortTrade));
            translator.scroll(scroll);
        }
        //桌位
        String tableName = dataHasp.get(tableNameKey);
        if (tableName != null && !tableName.isEmpty()) {
            translator.setCenter();
            translator.setFont(font_2);
            translator.addStringLn("c", length, tableName);
            translator.scroll(scroll);
        }

        //菜名
        String dishName = dataHasp.get(dishNameKey);
        // The dish name feeds before and after itself, so after a table name there are two scroll
        // gaps between them.
        if (dishName != null && !dishName.isEmpty()) {
            translator.scroll(scroll);
            translator.setCenter();
            translator.setFont(font_2);
            translator.addStringLn("c", length, dishName);
            translator.scroll(scroll);
        }


        // Every shown caller passes isWeigh false, so the quantity line below is what actually
        // prints.
        if (isWeigh) {
            String productDetails = dataHasp.get(productDetailsKey);
            if (dishName != null && !dishName.isEmpty()) {
                translator.scroll(scroll);
                translator.setCenter();
                translator.setFont(font_2);
                translator.addStringLn("c", length, productDetails);
                translator.scroll(scroll);
            }
        } else {
            //数量(单位)(金额)
            StringBuffer sb = new StringBuffer();
            String dishCount = dataHasp.get(dishCountKey);
            if (dishCount != null && !dishCount.isEmpty()) {
                sb.append(dishCount);
            }
            String dishUnit = dataHasp.get(dishUnitKey);
            if (dishUnit != null && !dishUnit.isEmpty()) {
                sb.append(dishUnit);
            }
            String truePrice = dataHasp.get(truePriceKey);
            if (truePrice != null && !truePrice.isEmpty()) {
                sb.append(String.format("(%s)", truePrice));
            }
            if (sb != null && !sb.toString().isEmpty()) {
                translator.scroll(scroll);
                translator.setCenter();
                translator.setFont(font_2);
                translator.addStringLn("c", length, sb.toString());
                translator.scroll(scroll);
            }
        }


        // The remark row always prints, even if it is just the label, so the slip keeps a fixed
        // slot for it.
        String remark;
        String remarkTemp = dataHasp.get(remarkKey);
        if (remarkTemp != null && !remarkTemp.isEmpty()) {
            remark = String.format("备注:%s", remarkTemp);
        } else {
            remark = "备注:";
        }
        translator.scroll(scroll);
        translator.setLeft();
        translator.setFont(font_2);
        translator.addStringLn("l", length, remark);
        translator.scroll(scroll);

        // The rule is maxLength dashes, 32 on 58mm and 48 on 80mm, printed in font_1.
        translator.setFont(font_1);
        StringBuilder sbLine = new StringBuilder();
        for (int i = 0; i < maxLength; i++) {
            sbLine.append("-");
        }
        translator.addStringLn("l", length, sbLine.toString());

        //操作员
        String waiterName = dataHasp.get(waiterNameKey);
        // The label takes an 8-character left column and the name is right-aligned in the rest,
        // e.g. 32 - 8 = 24 characters on 58mm.
        if (waiterName != null && !waiterName.isEmpty()) {
            translator.setFont(font_1);
            translator.addString("l", 8, "操作员:");
            translator.setFont(font_1);
            translator.addStringLn("r", maxLength - 8, waiterName);
        }

        //订单编号
        String orderNumber = dataHasp.get(orderNumberKey);
        // Same row pattern with a 10-character label column, leaving 22 characters on 58mm or 38
        // on 80mm.
        if (orderNumber != null && !orderNumber.isEmpty()) {
            translator.setFont(font_1);
            translator.addString("l", 10, "订单编号:");
            translator.setFont(font_1);
            translator.addStringLn("r", maxLength - 10, orderNumber);
        }

        //下单时间
        String createTime = dataHasp.get(createTimeKey);
        if (createTime != null && !createTime.isEmpty()) {
            // createTime must be a whole number for Long.valueOf. Otherwise the exception is
            // swallowed and nothing is printed for the time, not even its label.
            try {
                String createTimeText = MXUtilsDateTime.date2String(Long.valueOf(createTime), "yyyy-MM-dd HH:mm");
                translator.setFont(font_1);
                translator.addString("l", 10, "下单时间:");
                translator.setFont(font_1);
                translator.addStringLn("r", maxLength - 10, createTimeText);
            } catch (Exception e) {

            }
        }

        // printTimes comes last, with amount 1, after every line of the slip has been added.
        translator.printTimes(amount);
    }

    /**
     * 大标签模式
     */
    private void printBigLabel(MXPrintTranslator translator, Map<String, String> dataHasp) {
        //桌位
        String tableName = dataHasp.get(tableNameKey);
        if (tableName != null && !tableName.isEmpty()) {
            translator.setCenter();
            translator.setFont(font_5);
            translator.addStringLn("c", length, tableName);
            translator.scroll(scroll);
        }

        //菜名
        String dishName = dataHasp.get(dishNameKey);
        if (dishName != null && !dishName.isEmpty()) {
            translator.scroll(scroll);
            translator.setCenter();
            translator.setFont(font_4);
            translator.addStringLn("c", length, dishName);
            translator.scroll(scroll);
        }

        //数量(单位)
        StringBuffer sb = new StringBuffer();
        String dishCount = dataHasp.get(dishCountKey);
        if (dishCount != null && !dishCount.isEmpty()) {
            sb.append(dishCount);
        }
        String dishUnit = dataHasp.get(dishUnitKey);
        if (dishUnit != null && !dishUnit.isEmpty()) {
            sb.append(dishUnit);
        }

        if (sb != null && !sb.toString().isEmpty()) {
            translator.scroll(scroll);
            translator.setCenter();
            translator.setFont(font_4);
            translator.addStringLn("c", length, sb.toString());
            translator.scroll(scroll);
        }


        String remark;
        String remarkTemp = dataHasp.get(remarkKey);
        if (remarkTemp != null && !remarkTemp.isEmpty()) {
            remark = String.format("备注:%s", remarkTemp);
        } else {
            remark = "备注:";
        }
        translator.scroll(scroll);
        translator.setLeft();
        translator.setFont(font_2);
        translator.addStringLn("l", length, remark);
        translator.scroll(scroll);

        // Unlike the normal slip, this rule and the footer rows are set in font_3, while the rule
        // is still maxLength characters long.
        translator.setFont(font_3);
        StringBuilder sbLine = new StringBuilder();
        for (int i = 0; i < maxLength; i++) {
            sbLine.append("-");
        }
        translator.addStringLn("l", length, sbLine.toString());

        //订单编号
        String orderNumber = dataHasp.get(orderNumberKey);
        if (orderNumber != null && !orderNumber.isEmpty()) {
            translator.setFont(font_3);
            translator.addString("l", 10, "订单编号:");
            translator.setFont(font_3);
            translator.addStringLn("r", maxLength - 10, orderNumber);
        }

        //下单时间
        String createTime = dataHasp.get(createTimeKey);
        // A createTime that Long.valueOf cannot parse drops the whole time row, label included,
        // because the exception is caught and ignored.
        if (createTime != null && !createTime.isEmpty()) {
            try {
                String createTimeText = MXUtilsDateTime.date2String(Long.valueOf(createTime), "yyyy-MM-dd HH:mm");
                translator.setFont(font_3);
                translator.addString("l", 10, "下单时间:");
                translator.setFont(font_3);
                translator.addStringLn("r", maxLength - 10, createTimeText);
            } catch (Exception e) {
            }
        }

        //操作员
        String waiterName = dataHasp.get(waiterNameKey);
        if (waiterName != null && !waiterName.isEmpty()) {
            translator.setFont(font_3);
            translator.addString("l", 8, "操作员:");
            translator.setFont(font_3);
            translator.addStringLn("r", maxLength - 8, waiterName);
        }

        translator.printTimes(amount);
    }

    /**
     * 外卖自取拆单
     */
    private void printTakeoutNormal(MXPrintTranslator translator, Map<String, String> dataHasp) {
        //外卖自取标题
        String takeOutTitle = dataHasp.get(takeOutTitleKey);
        if (takeOutTitle != null && !takeOutTitle.isEmpty()) {
            translator.setCenter();
            translator.setFont(font_2);
            translator.addStringLn("c", length, takeOutTitle);
            translator.scroll(scroll);
        }

        translator.setFont(font_1);
        StringBuilder sbLine1 = new StringBuilder();
        for (int i = 0; i < maxLength; i++) {
            sbLine1.append("-");
        }
        translator.addStringLn("l", length, sbLine1.toString());

        //菜名
        String dishName = dataHasp.get(dishNameKey);
        if (dishName != null && !dishName.isEmpty()) {
            translator.scroll(scroll);
            translator.setCenter();
            translator.setFont(font_2);
            translator.addStringLn("c", length, dishName);
            translator.scroll(scroll);
        }

        //数量(单位)
        StringBuffer sb = new StringBuffer();
        String dishCount = dataHasp.get(dishCountKey);
        if (dishCount != null && !dishCount.isEmpty()) {
            sb.append(dishCount);
        }
        String dishUnit = dataHasp.get(dishUnitKey);
        if (dishUnit != null && !dishUnit.isEmpty()) {
            sb.append(dishUnit);
        }

        if (sb != null && !sb.toString().isEmpty()) {
            translator.scroll(scroll);
            translator.setCenter();
            translator.setFont(font_2);
            translator.addStringLn("c", length, sb.toString());
            translator.scroll(scroll);
        }

        //备注
        String remark;
        String remarkTemp = dataHasp.get(remarkKey);
        if (remarkTemp != null && !remarkTemp.isEmpty()) {
            remark = String.format("备注:%s", remarkTemp);
        } else {
            remark = "备注:";
        }
        // No feeds surround the remark here, so remark and expected delivery time print on
        // adjacent lines in font_3.
        translator.setLeft();
        translator.setFont(font_3);
        translator.addStringLn("l", length, remark);

        //期望送达
        String bookTimeString;
        // bookTimeString is printed as given and is not parsed like createTime, so any text works.
        String bookTimeStringTemp = dataHasp.get(bookTimeStringKey);
        if (bookTimeStringTemp != null && !bookTimeStringTemp.isEmpty()) {
            bookTimeString = String.format("期望送达:%s", bookTimeStringTemp);
        } else {
            bookTimeString = "期望送达:";
        }
        translator.setLeft();
        translator.setFont(font_3);
        translator.addStringLn("l", length, bookTimeString);

        // The second rule repeats the first one and closes the body before the footer rows.
        translator.setFont(font_1);
        StringBuilder sbLine2 = new StringBuilder();
        for (int i = 0; i < maxLength; i++) {
            sbLine2.append("-");
        }
        translator.addStringLn("l", length, sbLine2.toString());

        //订单编号
        String orderNumber = dataHasp.get(orderNumberKey);
        if (orderNumber != null && !orderNumber.isEmpty()) {
            translator.setFont(font_3);
            translator.addString("l", 10, "订单编号:");
            translator.setFont(font_3);
            translator.addStringLn("r", maxLength - 10, orderNumber);
        }

        //下单时间
        String createTime = dataHasp.get(createTimeKey);
        if (createTime != null && !createTime.isEmpty()) {
            try {
                String createTimeText = MXUtilsDateTime.date2String(Long.valueOf(createTime), "yyyy-MM-dd HH:mm");
                translator.setFont(font_3);
                translator.addString("l", 10, "下单时间:");
                translator.setFont(font_3);
                translator.addStringLn("r", maxLength - 10, createTimeText);
            } catch (Exception e) {
            }
        }

        translator.printTimes(amount);
    }

    /**
     * Epson
     */
    private void printEpson(MXPinTranslator translator, Map<String, String> dataHasp, boolean isWeigh, boolean isTakeNum, boolean isRelaxGap, boolean isFontSmall) {
        String sortTrade = dataHasp.get(sortTradeKey);
        if (isTakeNum && sortTrade != null && !sortTrade.isEmpty()) {//取餐号
            translator.setCenter();
            translator.setFont(isFontSmall ? font_1 : font_2);
            translator.addStringLn("c", length, String.format("取餐号:%s", sortTrade));
            // The font is reset to font_1 after each headline row, so any block that sets no font
            // of its own starts from font_1.
            translator.setFont(font_1);
            translator.scroll(isRelaxGap ? scroll : scroll_10);
        }
        //桌位
        String tableName = dataHasp.get(tableNameKey);
        if (tableName != null && !tableName.isEmpty()) {
            translator.setCenter();
            translator.setFont(isFontSmall ? font_1 : font_2);
            translator.addStringLn("c", length, tableName);
            translator.setFont(font_1);
            translator.scroll(isRelaxGap ? scroll : scroll_10);
        }

        //菜名
        String dishName = dataHasp.get(dishNameKey);
        if (dishName != null && !dishName.isEmpty()) {
            translator.setCenter();
            translator.setFont(isFontSmall ? font_1 : font_2);
            translator.addStringLn("c", length, dishName);
            translator.setFont(font_1);
            translator.scroll(isRelaxGap ? scroll : scroll_10);
        }

        // With isWeigh false from M2MPin, the else branch below is the one that runs.
        if (isWeigh) {
            String productDetails = dataHasp.get(productDetailsKey);
            if (dishName != null && !dishName.isEmpty()) {
                translator.setCenter();
                translator.setFont(isFontSmall ? font_1 : font_2);
                translator.addStringLn("c", length, productDetails);
                translator.setFont(font_1);
                translator.scroll(isRelaxGap ? scroll : scroll_10);
            }
        } else {
            //数量(单位)(金额)
            StringBuffer sb = new StringBuffer();
            String dishCount = dataHasp.get(dishCountKey);
            if (dishCount != null && !dishCount.isEmpty()) {
                sb.append(dishCount);
            }
            String dishUnit = dataHasp.get(dishUnitKey);
            if (dishUnit != null && !dishUnit.isEmpty()) {
                sb.append(dishUnit);
            }
            // In small-font mode the price is left off, e.g. "2bowl" instead of "2bowl(18.00)".
            if (!isFontSmall) {
                String truePrice = dataHasp.get(truePriceKey);
                if (truePrice != null && !truePrice.isEmpty()) {
                    sb.append(String.format("(%s)", truePrice));
                }
            }
            if (sb != null && !sb.toString().isEmpty()) {
                translator.setCenter();
                // The quantity line stays in font_2 even when isFontSmall is set, unlike the other
                // headline rows.
                translator.setFont(font_2);
                translator.addStringLn("c", length, sb.toString());
                translator.setFont(font_1);
                translator.scroll(isRelaxGap ? scroll : scroll_10);
            }
        }


        String remark;
        String remarkTemp = dataHasp.get(remarkKey);
        if (remarkTemp != null && !remarkTemp.isEmpty()) {
            remark = String.format("备注:%s", remarkTemp);
        } else {
            remark = "备注:";
        }
        translator.setLeft();
        translator.setFont(isFontSmall ? font_1 : font_2);
        translator.addStringLn("l", length, remark);
        translator.setFont(font_1);
        // The remark row prints even when empty, and it is followed by the same relaxed or compact
        // gap as the headline rows.
        translator.scroll(isRelaxGap ? scroll : scroll_10);

        translator.setFont(font_1);
        StringBuilder sbLine = new StringBuilder();
        for (int i = 0; i < maxLength; i++) {
            sbLine.append("-");
        }
        translator.addStringLn("l", length, sbLine.toString());
        // From here on the feeds are a fixed scroll_10, whatever isRelaxGap is.
        translator.scroll(scroll_10);

        //操作员
        String waiterName = dataHasp.get(waiterNameKey);
        if (waiterName != null && !waiterName.isEmpty()) {
            translator.setFont(font_1);
            translator.addString("l", 8, "操作员:");
            translator.setFont(font_1);
            translator.addStringLn("r", maxLength - 8, waiterName);
        }
        // This feed runs even when no operator row printed, so the footer spacing does not depend
        // on which fields are present.
        translator.scroll(scroll_10);

        //订单编号
        String orderNumber = dataHasp.get(orderNumberKey);
        if (orderNumber != null && !orderNumber.isEmpty()) {
            translator.setFont(font_1);
            translator.addString("l", 10, "订单编号:");
            translator.setFont(font_1);
            translator.addStringLn("r", maxLength - 10, orderNumber);
        }
        translator.scroll(scroll_10);

        //下单时间
        String createTime = dataHasp.get(createTimeKey);
        // As in the other layouts, a createTime that is not a whole number silently drops the time
        // row.
        if (createTime != null && !createTime.isEmpty()) {
            try {
                String createTimeText = MXUtilsDateTime.date2String(Long.valueOf(createTime), "yyyy-MM-dd HH:mm");
                translator.setFont(font_1);
                translator.addString("l", 10, "下单时间:");
                translator.setFont(font_1);
                translator.addStringLn("r", maxLength - 10, createTimeText);
            } catch (Exception e) {

            }
        }

        // printTimes runs once per slip with amount 1.
        translator.printTimes(amount);
    }


    /**
     * Creates the shared instance on first call, without locking. All callers share its maxLength,
     * which each parse call resets only for page types 1 and 2.
     */
    public static PrintDataParse getInstance() {
        if (instance == null) {
            instance = new PrintDataParse();
        }
        return instance;
    }


}
