/*
 * Expands emoticon and sticker tokens in a message into text from string resources looked up by
 * name. The families are tested in order (emoticon_0, then sticker_1 to sticker_4), and only the
 * first family found is expanded, so tokens of a later family in the same message stay as typed.
 * Within that family each index in its range is tried, and every token present is replaced by its
 * resource text.
 */
package com.zalvovan.ema.util.system;

import android.content.Context;

public class ChangeMessage {
    public static String get(Context context, String str) {
        String strChanged = str;
        String strEmoti;
        String strInputId;

        // Indexes 0 to 71 are tried; a token such as "(emoticon_0_5)" loses its parentheses and
        // gains the "default_" prefix, giving the resource name "default_emoticon_0_5".
        if (strChanged.contains("(emoticon_0_")) {
            for (int i = 0; i < 72; i++) {
                strEmoti = "(emoticon_0_" + i + ")";
                if (strChanged.contains(strEmoti)) {
                    strInputId = "default_" + strEmoti.replace("(", "").replace(")", "");
                    // Each in-range token that appears needs a matching string resource, because
                    // the identifier from this lookup goes straight to getString.
                    int id = context.getResources().getIdentifier(strInputId, "string", context.getPackageName());
                    String strText = context.getString(id);
                    while (strChanged.contains(strEmoti)) {
                        strChanged = strChanged.replace(strEmoti, strText);
                    }
                }
            }
        } else if (strChanged.contains("(sticker_1_")) {
            // This family is scanned downward from 84 to 0 and also uses the "default_" prefix.
            for (int i = 84; i >= 0; i--) {
                strEmoti = "(sticker_1_" + i + ")";
                if (strChanged.contains(strEmoti)) {
                    strInputId = "default_" + strEmoti.replace("(", "").replace(")", "");
                    int id = context.getResources().getIdentifier(strInputId, "string", context.getPackageName());
                    String strText = context.getString(id);
                    while (strChanged.contains(strEmoti)) {
                        strChanged = strChanged.replace(strEmoti, strText);
                    }
                }
            }
        } else if (strChanged.contains("(sticker_2_")) {
            for (int i = 0; i < 22; i++) {
                strEmoti = "(sticker_2_" + i + ")";
                if (strChanged.contains(strEmoti)) {
                    // From sticker_2 on there is no prefix, so "(sticker_2_3)" maps to the
                    // resource "sticker_2_3". Indexes run 0 to 21 here, 0 to 55 for sticker_3 and
                    // 0 to 15 for sticker_4.
                    strInputId = "" + strEmoti.replace("(", "").replace(")", "");
                    int id = context.getResources().getIdentifier(strInputId, "string", context.getPackageName());
                    String strText = context.getString(id);
                    while (strChanged.contains(strEmoti)) {
                        strChanged = strChanged.replace(strEmoti, strText);
                    }
                }
            }
        } else if (strChanged.contains("(sticker_3_")) {
            for (int i = 0; i < 56; i++) {
                strEmoti = "(sticker_3_" + i + ")";
                if (strChanged.contains(strEmoti)) {
                    strInputId = "" + strEmoti.replace("(", "").replace(")", "");
                    int id = context.getResources().getIdentifier(strInputId, "string", context.getPackageName());
                    String strText = context.getString(id);
                    while (strChanged.contains(strEmoti)) {
                        strChanged = strChanged.replace(strEmoti, strText);
                    }
                }
            }
        } else if (strChanged.contains("(sticker_4_")) {
            for (int i = 0; i < 16; i++) {
                strEmoti = "(sticker_4_" + i + ")";
                if (strChanged.contains(strEmoti)) {
                    strInputId = "" + strEmoti.replace("(", "").replace(")", "");
                    int id = context.getResources().getIdentifier(strInputId, "string", context.getPackageName());
                    String strText = context.getString(id);
                    while (strChanged.contains(strEmoti)) {
                        strChanged = strChanged.replace(strEmoti, strText);
                    }
                }
            }
        }

        // Text with no known token, or with indexes outside the scanned ranges, comes back
        // unchanged.
        return strChanged;
    }
}
