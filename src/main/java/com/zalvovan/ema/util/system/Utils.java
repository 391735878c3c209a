package com.zalvovan.ema.util.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.ChatEmoticon;
import com.zalvovan.ema.data.model.Emoticon;
import com.zalvovan.ema.data.model.EmoticonWithPosition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Posts to the main looper, so it works from any thread and with no activity attached.
     */
    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Short toast, posted to the UI thread because callers are often network callbacks.
     */
    public static void showErrorToast(final Context context, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int getDpToPixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Round profile image: the corner radius is half the shorter side, so a square becomes a
     * circle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        return getRoundedCornerBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
    }

    /**
     * Same drawing as GCMCustomIntentService.getCroppedBitmap, with a rounded rectangle of the
     * given radius (pixels) instead of a circle. Outside the corners stays transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        return InstalledPackageChecker.isInstalledApplication(context, packageName);
    }

    public static void saveBitmapToFile(Bitmap bitmap, String filePath) {
        SaveBitmapToFile.Save(bitmap, filePath);
    }

    /**
     * Creates the "everyZalvovan" folder on external storage that photos, captures and downloads
     * are written to.
     */
    public static void checkAndMakeExternalFolder() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan");
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * True when the organization data has to be loaded again: the date saved by
     * Request.saveOrganizationDate (yyyyMMdd) is not today, or none is saved.
     */
    public static boolean checkOrgnizationDate() {
        String savedDate = PreferenceManager.loadOrganizationDate(EmaDataManager.getInstance().getContext());
        String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return !todayDate.equals(savedDate);
    }

    /**
     * Now in UTC, in the format of Chat dates, e.g. 2016-03-02T07:05:09.123Z.
     */
    public static String getCurrentUTCDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * Finds the emoticon and sticker tags of EmaDataManager.getDefaultEmoticonData in a message.
     * Each emoticon match is listed with its [start, end) position in text order; a sticker sets
     * the sticker drawable name. isOnlySticker: the text is one sticker tag; isOnlyEmoticon: the
     * text is one emoticon tag (the chat row then draws the single image). Never returns null.
     */
    public static ChatEmoticon stringSpanCheck(Context context, String text) {
        ChatEmoticon chatEmoticon = new ChatEmoticon();
        if (TextUtils.isEmpty(text)) {
            return chatEmoticon;
        }

        List<EmoticonWithPosition> emoticonList = new ArrayList<>();
        for (List<Emoticon> emoticons : EmaDataManager.getInstance().getDefaultEmoticonData().values()) {
            for (Emoticon emoticon : emoticons) {
                Matcher matcher = Pattern.compile(emoticon.getTag(), Pattern.LITERAL).matcher(text);
                while (matcher.find()) {
                    if (emoticon.getType() == Emoticon.TYPE_EMOTICON) {
                        List<Integer> positions = new ArrayList<>();
                        positions.add(matcher.start());
                        positions.add(matcher.end());

                        EmoticonWithPosition emoticonWithPosition = new EmoticonWithPosition();
                        emoticonWithPosition.setEmoticonName(emoticon.getDrawableName());
                        emoticonWithPosition.setMatcherPositionList(positions);
                        emoticonList.add(emoticonWithPosition);
                        chatEmoticon.setIsContainEmoticon(true);
                    } else {
                        chatEmoticon.setSticker(emoticon.getDrawableName());
                        chatEmoticon.setIsContainSticker(true);
                        if (text.equals(emoticon.getTag())) {
                            chatEmoticon.setIsOnlySticker(true);
                        }
                    }
                }
            }
        }

        Collections.sort(emoticonList, new Comparator<EmoticonWithPosition>() {
            @Override
            public int compare(EmoticonWithPosition a, EmoticonWithPosition b) {
                return a.getMatcherPositionList().get(0) - b.getMatcherPositionList().get(0);
            }
        });
        chatEmoticon.setEmoticonList(emoticonList);

        List<Integer> first = emoticonList.isEmpty() ? null : emoticonList.get(0).getMatcherPositionList();
        if (emoticonList.size() == 1 && first.get(1) - first.get(0) == text.length()) {
            chatEmoticon.setIsOnlyEmoticon(true);
        }

        return chatEmoticon;
    }
}
