/*
 * Mutable holder for one shared image entry in a chat. It keeps the file name, thumbnail and
 * original image references, a photo date and a sender name, all as plain strings. Two flags
 * record whether the entry is selected and whether selection mode is active. Every value is set
 * through the constructor, and each one has a getter and setter with no validation.
 */
package com.zalvovan.ema.chat.setting;

public class ChatSharedImage {

    private String fileName;
    private String thumbnailImage;
    private String originalImage;
    private String photoDate;
    private String senderName;
    /**
     * Per-item selection state, separate from isSelectMode below.
     */
    private boolean isSelected;
    /**
     * Stored on each item rather than shared, so every entry's copy has to be updated for the flag
     * to be consistent.
     */
    private boolean isSelectMode;

    /**
     * Stores all seven arguments as given; null strings are accepted and returned unchanged.
     */
    public ChatSharedImage(String fileName, String thumbnailImage, String originalImage, String photoDate, String senderName, boolean isSelected, boolean isSelectMode){
        this.fileName = fileName;
        this.thumbnailImage = thumbnailImage;
        this.originalImage = originalImage;
        this.photoDate = photoDate;
        this.senderName = senderName;
        this.isSelected = isSelected;
        this.isSelectMode = isSelectMode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }
}
