/*
 * Holds an emoticon name together with a list of integer positions. Both are stored and returned
 * exactly as given, with no checks and no copying.
 */
package com.zalvovan.ema.data.model;

import java.util.List;

public class EmoticonWithPosition {
  private String emoticonName;
  private List<Integer> matcherPositionList;

  public String getEmoticonName() {
    return emoticonName;
  }

  public void setEmoticonName(String emoticonName) {
    this.emoticonName = emoticonName;
  }

  public List<Integer> getMatcherPositionList() {
    return matcherPositionList;
  }

  public void setMatcherPositionList(List<Integer> matcherPositionList) {
    this.matcherPositionList = matcherPositionList;
  }
}
