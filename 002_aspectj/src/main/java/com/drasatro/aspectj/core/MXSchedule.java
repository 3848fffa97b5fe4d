package com.drasatro.aspectj.core;

/**
 * Kinds and strategies of {@link com.drasatro.aspectj.annotation.MXRunOnSchedule}.
 */
public enum MXSchedule {
    /**
     * scheduleWithFixedDelay
     */
    TYPE_WITH,
    /**
     * scheduleAtFixedRate
     */
    TYPE_AT,
    /**
     * 任务已存在时保留旧任务，不再创建
     */
    STRATEGY_CANCEL_OLD,
    /**
     * 任务已存在时取消旧任务，重新创建
     */
    STRATEGY_CANCEL_CREATE
}
