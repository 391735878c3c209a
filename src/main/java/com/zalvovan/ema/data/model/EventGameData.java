/*
 * Carries one game event record: a sequence number, a game code, a registration time, a banner
 * URL, and who the event targets. Targeting works in one of two ways: isAllTarget marks every
 * account, or setTargetList stores an explicit comma-separated list that getIsTarget searches.
 * targetList starts out null, so setTargetList must run before getIsTarget.
 */
package com.zalvovan.ema.data.model;

public class EventGameData {
  /**
   * CMS 순번
   */
  private int cmsSeq;

  /**
   * 게임코드
   */
  private String gameCd;

  /**
   * 등록시간
   */
  private String regDateTime;

  /**
   * 이벤트 배너 이미지 URL
   */
  private String bannerUrl;

  /**
   * 모든 계정 이벤트 대상자 여부
   */
  private boolean isAllTarget;
  private String[] targetList;

  /**
   * Only the exact, case-sensitive text "ALL" sets the flag. Null, empty, "all" or any other code
   * clears it.
   */
  public void setIsAllTarget(String targetCode) {
    if (targetCode == null || targetCode.length() == 0) {
      isAllTarget = false;
      return;
    }

    if (targetCode.equals("ALL")) {
      isAllTarget = true;
    } else {
      isAllTarget = false;
    }
  }

  private boolean isTargetFlag;

  public int getCmsSeq() {
    return cmsSeq;
  }

  public void setCmsSeq(int cmsSeq) {
    this.cmsSeq = cmsSeq;
  }

  public String getGameCd() {
    return gameCd;
  }

  public void setGameCd(String gameCd) {
    this.gameCd = gameCd;
  }

  public String getBannerUrl() {
    return bannerUrl;
  }

  public void setBannerUrl(String bannerUrl) {
    this.bannerUrl = bannerUrl;
  }

  public String getRegDateTime() {
    return regDateTime;
  }

  public void setRegDateTime(String regDateTime) {
    this.regDateTime = regDateTime;
  }

  public boolean isAllTarget() {
    return isAllTarget;
  }

  public void setIsAllTarget(boolean isAllTarget) {
    this.isAllTarget = isAllTarget;
  }

  public String[] getTargetList() {
    return targetList;
  }

  /**
   * Splits on bare commas without trimming, so "a,b" gives two entries but "a, b" gives " b" with
   * a leading space. A null argument throws.
   */
  public void setTargetList(String targetListJsonStr) {
    this.targetList = targetListJsonStr.split(",");
  }

  public boolean isTargetFlag() {
    return isTargetFlag;
  }

  public void setIsTargetFlag(boolean isTargetFlag) {
    this.isTargetFlag = isTargetFlag;
  }

  /**
   * Compares each entry to the email with case-sensitive equals and stops at the first hit. A null
   * email never matches and yields false.
   */
  public boolean getIsTarget(String email) {
    boolean resultFlag = false;
    for (int i = 0; i < targetList.length; i++) {
      if (true == targetList[i].equals(email)) {
        resultFlag = true;
        break;
      }
    }
    return resultFlag;
  }
}
