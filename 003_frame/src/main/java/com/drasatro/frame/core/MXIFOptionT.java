/*
 * Wraps a target value and a boolean condition and passes the target to then_ or else_ callbacks
 * depending on the flag; each method returns this so calls chain. ifNotNull and ifNull test the
 * stored target, if_ overwrites the flag with any boolean, and the flag stays false until one of
 * them is called.
 */
package com.drasatro.frame.core;

import java.util.function.Consumer;

/**
 * 条件分支类
 *<p>
 * if-then-else
 */
public class MXIFOptionT<T> {

    protected T target;
    private boolean flag;

    public MXIFOptionT(T target){
        this.target = target;
    }

    /** 主要用于布尔值的判断是否满足条件后续的操作 **/
    public MXIFOptionT<T> if_(boolean flag) {
        this.flag = flag;
        return this;
    }

    /** 判断对象是否不为空 **/
    public MXIFOptionT<T> ifNotNull() {
        this.flag = target != null;
        return this;
    }

    /** 判断对象是否为空 **/
    public MXIFOptionT<T> ifNull() {
        this.flag = target == null;
        return this;
    }

    /** 如果条件满足 执行的操作 为consumer型 **/
    public MXIFOptionT<T> then_(Consumer<T> consumer) {
        if (flag)
            consumer.accept(target);
        return this;
    }

    /** 如果条件不满足 执行的操作 为consumer型 **/
    public MXIFOptionT<T> else_(Consumer<T> consumer) {
        if (!flag)
            consumer.accept(target);
        return this;
    }
}
