/*
 * Callback the pager adapter fires when a shown image is tapped.
 */
package com.zalvovan.ema.chat.setting;

public interface ChatSharedImagePagerClickListener {
    void onClick();
}
