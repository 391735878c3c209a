/*
 * Prepares a notice for display by turning its text into a styled CharSequence and an optional
 * sticker image. The six-argument constructor stores its fields and, when contentType is "1" and
 * content is not "NULL", calls addSpans. addSpans walks every emoticon group from EmaDataManager
 * and sends sticker groups to searchSticker and all other groups to searchEmoticon. Both search
 * methods rewrite showMessage, may set stickerDrawable, and look up drawables through the stored
 * activity, so that activity must be non-null when they run. getMessage and hasSticker then expose
 * the result.
 */
package com.zalvovan.ema.data.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.zalvovan.ema.data.manager.EmaDataManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficialNoticeData {
  private int messageType;
  private String contentType;
  private String content;
  /**
   * Stays null until a search assigns a drawable, and hasSticker reports exactly that.
   */
  private Drawable stickerDrawable = null;
  private String thumbnailImage;
  private CharSequence showMessage;
  private String name;
  private String startDate = new String();
  private Activity activity;

  /**
   * @brief 생성자
   * @param messageType meesage type
   * @param contentType content type
   * @param content message string
   * @param openDate offiaical date
   */
  public OfficialNoticeData(int messageType, String contentType, String content, String openDate) {
    // This form sets no activity, name or showMessage and runs no search, so getMessage returns
    // "NULL" for such an instance.
    this.messageType = messageType;
    this.contentType = contentType;
    this.content = content;
    startDate = openDate;
  }

  /**
   * @brief 생성자
   * @param contentType content type
   * @param content messagem string
   * @param openDate offical date
   * @param activity activity
   */
  public OfficialNoticeData(String thumbnailImage, String name, String contentType, String content, String openDate, Activity activity) {
    this.thumbnailImage = thumbnailImage;
    this.name = name;
    this.contentType = contentType;
    this.content = content;
    // showMessage starts as the raw content, so getMessage returns that content when no search
    // runs or nothing matches.
    showMessage = content;
    startDate = openDate;
    this.activity = activity;

    // Only content type "1" is searched. contentType and content must be non-null here because
    // equals is called on each of them.
    if (this.contentType.equals("1") == true) {
      if (content.equals("NULL") == false) {
        addSpans(content);
      }
    }
  }

  /**
   * @brief sticker 검색
   * @param emoticonList Emoticon list
   * @param message message
   */
  private void searchSticker(List<Emoticon> emoticonList, CharSequence message) {
    // Tags are matched as plain text because of Pattern.LITERAL, so regex characters need no
    // escaping. Each match removes the first remaining occurrence of the tag from showMessage.
    // The last match's drawable becomes the sticker.
    Iterator<Emoticon> iterator = emoticonList.iterator();
    while(iterator.hasNext()) {
      Emoticon emoticon = iterator.next();
      String tag = emoticon.getTag();

      Pattern mPattern = Pattern.compile(tag, Pattern.LITERAL);
      // Matches are found in the original message, but deletion happens in showMessage, which an
      // earlier group may already have changed. If the tag is gone from showMessage, indexOf
      // returns -1 and nothing is deleted, yet the drawable is still assigned.
      Matcher matcher = mPattern.matcher(message);
      while (matcher.find()) {
        int len = tag.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(showMessage);
        int start = ssb.toString().indexOf(tag);
        if (start >= 0) {
          ssb.delete(start, start + len);
        }
        showMessage = ssb;
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
        // Resources.NotFoundException.
        int resId = activity.getResources().getIdentifier(emoticon.getDrawableName(), "drawable", activity.getApplicationContext().getPackageName());
        Drawable drawable = activity.getResources().getDrawable(resId);
        stickerDrawable = drawable;
      }
    }
  }

  /**
   * @brief emoticon 검색
   * @param emoticonList emoticon list
   * @param message message
   */
  private void searchEmoticon(List<Emoticon> emoticonList, CharSequence message) {
    // Spans for every tag build up in this one builder, which becomes showMessage after the loop.
    SpannableStringBuilder ssb = new SpannableStringBuilder(message);
    Iterator<Emoticon> iterator = emoticonList.iterator();
    while(iterator.hasNext()) {
      Emoticon emoticon = iterator.next();
      String tag = emoticon.getTag();

      Pattern mPattern = Pattern.compile(tag, Pattern.LITERAL);
      Matcher matcher = mPattern.matcher(message);
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Density is read once per tag and only decides the image size below.
      int density = metrics.densityDpi;

      while (matcher.find()) {
        int resId = activity.getResources().getIdentifier(emoticon.getDrawableName(), "drawable", activity.getApplicationContext().getPackageName());
        Drawable drawable = activity.getResources().getDrawable(resId);
        // A message that is exactly the tag is turned into a sticker: the text is removed and the
        // drawable is kept. For example, message "(smile)" with tag "(smile)" leaves empty text,
        // so getMessage returns "NULL".
        if (tag.length() == message.length()) {
          int len = tag.length();
          ssb.delete(0, len);
          showMessage = ssb;

          stickerDrawable = drawable;
        } else {
          // At 480 dpi or more the image is 80 by 80 pixels; below that it is 40 by 40. For
          // example, a 420 dpi screen gets 40.
          if (density >= 480) {
            drawable.setBounds(0, 0, 80, 80);
          } else {
            drawable.setBounds(0, 0, 40, 40);
          }

          // If any ImageSpan already overlaps this range, no second image is placed, so an earlier
          // tag keeps the text it covered.
          ImageSpan[] imageSpanArr = ssb.getSpans(matcher.start(), matcher.end(), ImageSpan.class);

          if (imageSpanArr == null || imageSpanArr.length == 0) {
            ssb.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
    }
    showMessage = ssb;
  }

  /**
   * @brief Sticker와 emoticon를 검색
   * @param message message
   */
  private void addSpans(CharSequence message) {
    // The map is only walked, so group order follows the returned Map's own iteration order. That
    // order matters because each group sees the text left by earlier groups.
    Map<Integer, List<Emoticon>> emoticonListMap = EmaDataManager.getInstance().getDefaultEmoticonData();

    Set<Integer> keySet = emoticonListMap.keySet();
    Iterator<Integer> iter = keySet.iterator();
    while (iter.hasNext()) {
      List<Emoticon> emoticonList = emoticonListMap.get(iter.next());
      // Empty groups are skipped. The group type is read from the first emoticon only, and every
      // entry in that group is then handled the same way.
      if (emoticonList.size() > 0) {
        Emoticon emoticon = emoticonList.get(0);
        if (emoticon.getType() == 1 /* Sticker type */) {
          // Stickers are searched in the original message, while emoticons get the current
          // showMessage, which earlier groups may already have altered.
          searchSticker(emoticonList, message);
        } else {
          searchEmoticon(emoticonList, showMessage);
        }
      }
    }
  }

  public String getThumbnailImage() {
    return thumbnailImage;
  }

  public void setThumbnailImage(String thumbnailImage) {
    this.thumbnailImage = thumbnailImage;
  }

  public int getMessageType() {
    return this.messageType;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getContent() {
    return content;
  }

  public String getName() {
    return name;
  }

  public Drawable getStickerDrawable() {
    return stickerDrawable;
  }

  public CharSequence getMessage() {
    // Null or empty text comes back as the literal "NULL", the same marker the constructor checks
    // for in content.
    if (showMessage == null || showMessage.length() == 0) {
      return "NULL";
    }
    return showMessage;
  }

  public void setMessageType(int type) {
    this.messageType = type;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean hasSticker() {
    if (stickerDrawable == null) {
      return false;
    }
    return true;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }
}
