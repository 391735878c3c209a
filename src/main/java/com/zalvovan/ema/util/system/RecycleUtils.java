package com.zalvovan.ema.util.system;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtils {

    /**
     * Releases the drawables of a view tree when a screen is destroyed: backgrounds and image
     * drawables are unbound and view groups emptied. AdapterViews are not emptied (they do not
     * support removeAllViews). A null root does nothing.
     */
    @SuppressWarnings("deprecation")
    public static void recursiveRecycle(View root) {
        if (root == null) return;

        root.setBackgroundDrawable(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
