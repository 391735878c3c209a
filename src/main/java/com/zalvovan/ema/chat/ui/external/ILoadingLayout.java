/*
 * Declares setters for the pull, refreshing, release and last-updated labels, the text typeface
 * and the loading drawable of a loading layout.
 */
package com.zalvovan.ema.chat.ui.external;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);
    
    public void setTextTypeface(Typeface tf);

    public void setLoadingDrawable(Drawable imageDrawable);

    public void setLastUpdatedLabel(CharSequence label);

}
