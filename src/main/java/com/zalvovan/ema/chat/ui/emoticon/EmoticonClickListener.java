/*
 * Callback that is passed the Emoticon chosen by a click.
 */
package com.zalvovan.ema.chat.ui.emoticon;

import com.zalvovan.ema.data.model.Emoticon;

public interface EmoticonClickListener {
    public void onEmoticonClick(Emoticon emoticonName);
}
