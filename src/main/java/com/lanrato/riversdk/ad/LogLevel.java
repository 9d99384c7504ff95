package com.lanrato.riversdk.ad;

/**
 * 平台无关的日志级别，由各平台映射到自己的级别
 */
public enum LogLevel {
    /**
     * Ordered from most to least verbose, with SUPRESS last.
     */
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
