/*
 * Plain holder for one notice: an account code, its content, a content type and an open date, all
 * strings. It is filled either at once through the four-argument constructor, or field by field
 * through the setters after the empty constructor.
 */
package com.zalvovan.ema.data.model;

public class OfficialNotice {
  private String accountCode;
  private String content;
  private String contentType;
  private String openDate;

  /**
   * @brief 생성자.
   *
   */
  public OfficialNotice() {}

  /**
   * Stores the arguments in order without checks, so null values are kept as null.
   */
  public OfficialNotice(String accountCode, String content, String contentType, String openDate) {
    this.accountCode = accountCode;
    this.content = content;
    this.contentType = contentType;
    this.openDate = openDate;
  }

  public void setAccountCode(String accountCode) {
    this.accountCode = accountCode;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setOpenDate(String openDate) {
    this.openDate = openDate;
  }

  public String getAccountCode() {
    return accountCode;
  }

  public String getContent() {
    return content;
  }

  public String getContentType() {
    return contentType;
  }

  public String getOpenDate() {
    return openDate;
  }
}
