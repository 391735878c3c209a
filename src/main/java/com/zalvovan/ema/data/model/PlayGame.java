/*
 * Stores a service code, the CNs of recent players as a single string, and a count of past
 * players, each with a setter beside its field. The fields are package-private, so other classes
 * in this package may also read or write them directly.
 */
package com.zalvovan.ema.data.model;

public class PlayGame {
  /**
   * 서비스 코드.
   */
  String serviceCode;

  public void setServiceCode(String serviceCode) {
    this.serviceCode = serviceCode;
  }

  /**
   * 최근 게임 플레이어의 CN 목록
   */
  String recentGamePlayerCn;

  public void setRecentGamePlayerCn(String recentGamePlayerCn) {
    this.recentGamePlayerCn = recentGamePlayerCn;
  }

  /**
   * 과거 게임 플레이어 수
   */
  int pastGameplayerCount;

  public void setPastGameplayerCount(int pastGameplayerCount) {
    this.pastGameplayerCount = pastGameplayerCount;
  }

  public String getServiceCode() {
    return serviceCode;
  }

  public String getRecentGamePlayerCn() {
    return recentGamePlayerCn;
  }

  public int getPastGameplayerCount() {
    return pastGameplayerCount;
  }
}
