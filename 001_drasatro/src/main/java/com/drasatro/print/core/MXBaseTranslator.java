/*
 * Common contract that MXPrintEngine dispatches on; isLabel picks receipt or label parsing.
 */
package com.drasatro.print.core;

public interface MXBaseTranslator {
    boolean isLabel();
    void openCashbox();
    void clear();
    Object getResult();
}
