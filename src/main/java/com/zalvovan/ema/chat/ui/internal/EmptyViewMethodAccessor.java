/*
 * Declares two setters that each take an empty view, one public and one internal.
 */
package com.zalvovan.ema.chat.ui.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}
