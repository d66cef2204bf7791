/*
 * Lists ad types, each with a numeric code and a display label. Codes run from 1 to 3 and then
 * from 6 to 13; 4 and 5 are not used.
 */
package com.bravavik.android.base.config;

public enum FoxSDKType {
  /**
   * 弹窗
   */
  FOX_TB_SCREEN(1, "弹窗"),

  /**
   * Banner/横幅
   */
  FOX_STREAMER_VIEW(2,"Banner/横幅"),

  /**
   * feed信息流
   */
  FOX_TEMPLET_INFO_FEED(3,"信息流"),


  /**
   * 悬浮
   */
  DOBBER_AD(6,"悬浮"),

  /**
   * 应用墙
   */
  APP_WALL(7,"应用墙"),

  /**
   * 开屏
   */
  FOX_NATIVE_SPLASH(8,"开屏"),

  /**
   * 自定义
   */
  FOX_CUSTOMER_TM(9,"自定义"),

  /**
   * 原生插屏
   */
  NATIVE_AD(10,"原生插屏"),

  /**
   * icon墙广告
   */
  FOX_WALL_VIEW(11,"Icon"),

  /**
   * 文字链
   */
  FOX_TEXT_LINK(12,"文字链"),
  /**
   * 悬浮升级
   */
  FLOATING_WEB_AD(13,"悬浮升级");

  private int code;
  /**
   * getName returns this label, such as "弹窗", not the enum's own name() such as FOX_TB_SCREEN.
   */
  private String name;

  FoxSDKType(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }
}
