package org.xvolks.jnative;

/**
 * Stand-in for JNative's return-value type; the cashdesk (core/FastMoneyManage) only asks for INT.
 */
public enum Type {
    INT
}
