/*
 * Describes one game entry: its identity, display text and thumbnail, display order and
 * recommendation, release state, market package and install link, installed state, and item kind.
 * Every field is a plain value behind a getter and a setter, with no parsing or validation. The
 * flag fields stay strings, so callers compare their text themselves. Nothing here sorts or
 * filters games; dispSort and recommendFlag only carry values for whoever orders or highlights the
 * list.
 */
package com.zalvovan.ema.data.model;

import org.json.JSONObject;

public class Game {
	private int gameSeq;								//게임 순번
	private String gameCode;							//게임코드
	private String gameName;						//게임 이름
	private String thumbnailUrl;				//게임 썸네일주소
	private String kakaoGameFlag;				//카카오톡 게임여부
	private String description;					//게임설명
  private String iconKindCode;				//아이콘 구분 코드
  private String recommendFlag;				//추천여부
  private int dispSort;								//디스플레이 순서
  private String launchFlag;					//결재앱 출시여부
  private String launchDate;					//결재앱 출시일
  private String googlePackage;				//구글마켓 package명
	private String googleInstallUrl;		//결재앱 구글마켓 URL
	/**
	 * Unlike the catalog fields, this value describes the current device, and callers update it
	 * through setIsInstalled.
	 */
	private boolean isInstalled;				//설치여부
	private int itemKind;					    	//아이템 종류

	/**
	 * Only isInstalled is assigned here, to false, which is also its default. Strings stay null
	 * and ints stay 0 until their setters run.
	 */
	public Game() {
		isInstalled = false;
	}
	
	public Game(JSONObject json) {

	}
	
	public int getGameSeq() {
		return gameSeq;
	}
	public void setGameSeq(int gameSeq) {
		this.gameSeq = gameSeq;
	}
	public String getGameCode() {
		return gameCode;
	}
	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getKakaoGameFlag() {
		return kakaoGameFlag;
	}
	public void setKakaoGameFlag(String kakaoGameFlag) {
		this.kakaoGameFlag = kakaoGameFlag;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	  
  public String getIconKindCode() {
		return iconKindCode;
	}
	public void setIconKindCode(String iconKindCode) {
		this.iconKindCode = iconKindCode;
	}
	 
	public String getRecommendFlag() {
		return recommendFlag;
	}
	public void setRecommendFlag(String recommendFlag) {
		this.recommendFlag = recommendFlag;
	}
  
  public int getDispSort() {
		return dispSort;
	}
	public void setDispSort(int dispSort) {
		this.dispSort = dispSort;
	}
		
	public String getLaunchFlag() {
		return launchFlag;
	}
	public void setLaunchFlag(String launchFlag) {
		this.launchFlag = launchFlag;
	}
	
	public String getLaunchDate() {
		return launchDate;
	}
	public void setLaunchDate(String launchDate) {
		this.launchDate = launchDate;
	}
	
  public String getGooglePackage() {
		return googlePackage;
	}
	public void setGooglePackage(String googlePackage) {
		this.googlePackage = googlePackage;
	}
		
	public String getGoogleInstallUrl() {
		return googleInstallUrl;
	}
	public void setGoogleInstallUrl(String googleInstallUrl) {
		this.googleInstallUrl = googleInstallUrl;
	}
	
	public boolean isInstalled() {
		return isInstalled;
	}

	public void setIsInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

  public int getItemKind() {
    return itemKind;
  }

  /**
   * Stored as given. No range or set of allowed kinds is checked here.
   */
  public void setItemKind(int itemKind) {
    this.itemKind = itemKind;
  }
}
