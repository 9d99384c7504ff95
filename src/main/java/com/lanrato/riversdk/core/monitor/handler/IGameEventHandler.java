package com.lanrato.riversdk.core.monitor.handler;

/**
 * 游戏自定义事件
 */
public interface IGameEventHandler {

    void trackGameEvent(String category, String event, String value);
}
