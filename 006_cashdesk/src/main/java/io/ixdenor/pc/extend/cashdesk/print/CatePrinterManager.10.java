package io.ixdenor.pc.extend.cashdesk.print;

/**
 * *** 后厨、前台汇总、结账单打印管理类  *******
 */

public class CatePrinterManager {
}
