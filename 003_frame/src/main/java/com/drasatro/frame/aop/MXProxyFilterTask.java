package com.drasatro.frame.aop;

import java.lang.reflect.Method;

/**
 * 代理过滤任务
 * <p>
 * 该部分可根据需要自行实现
 */
public interface MXProxyFilterTask {

    /**
     * 过滤判断
     */
    public abstract boolean filter(Method method);

    /**
     * 检验判断
     */
    public abstract boolean validate(Object proxy, Method method, Object[] args);

    /**
     * 根据过滤条件 做一些任务 比如产生日志
     */
    public abstract void doTask(Object proxy, Method method, Object[] args);
}
