package com.solvifen.swiss.sdk.network;

/** 可启动与停止的工作线程 */
public interface Worker {

  /**
   * 启动工作
   */
  void begin();

  /**
   * 停止工作
   */
  void halt();
}
