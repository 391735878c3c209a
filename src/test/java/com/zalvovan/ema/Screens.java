package com.zalvovan.ema;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.platform.api.MobilePlatform;

import org.robolectric.Robolectric;

/** What screen tests share: signing in as the app does at start, reading and answering its dialogs, pulling its lists. */
public final class Screens {
    private Screens() {
    }

    /**
     * Signs CN1001 in (as EveryZalvovanApplication and NetworkService do) with a fresh local DB, keeps the
     * linked state as NetworkService does, and loads the buddy list into the DB (Request.getAllBuddy).
     */
    public static void signIn(Application app) throws InterruptedException {
        EmaDataManager.getInstance().setContext(app);
        DBHelper.getInstance(app).deleteBuddy();
        DBHelper.getInstance(app).deleteAllMessage();
        DBHelper.getInstance(app).deleteAllNotices();
        DBHelper.getInstance(app).deleteAllLastNotices();
        DBHelper.getInstance(app).deleteAllImageChat();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean signedIn = new AtomicBoolean();
        MobilePlatform.signIn("netmarbles", activity, (result, userKey) -> signedIn.set(result.isSuccess()));
        waitFor("the sign-in", signedIn::get);
        AtomicBoolean linked = new AtomicBoolean();
        MobilePlatform.getUserLinkedState(activity, (result, state) -> {
            EmaDataManager.getInstance().setUserLinkedState(state);
            linked.set(true);
        });
        waitFor("the linked state", linked::get);
        AtomicBoolean listed = new AtomicBoolean();
        NotificationCenter.NotificationCenterDelegate observer = (id, args) -> listed.set(true);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.BUDDY_UPDATED);
        Request.getAllBuddy(app);
        waitFor("the buddy list", listed::get);
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.BUDDY_UPDATED);
    }

    /** The texts of the dialogs the activity shows now, in the order they were opened. */
    public static List<String> dialogTexts(AppCompatActivity activity) {
        List<String> texts = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The user's pull down from the top of a list (a drag of 390 pixels), laid out 480 x 800 first. */
    public static void pull(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        long time = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps the positive button of the dialog opened last. */
    public static void confirm(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment) {
                ((DialogFragment) fragments.get(i)).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Stores a buddy in the local DB as the buddy sync does: a friend, neither blocked nor hidden; phone may be null. */
    public static void storeBuddy(Application app, String cn, String nickname, String phone) {
        Buddy buddy = new Buddy();
        buddy.setCn(cn);
        buddy.setNickName(nickname);
        buddy.setPhone(phone);
        buddy.setIsFriend("Y");
        buddy.setIsBlock("N");
        buddy.setIsDeletion("N");
        DBHelper.getInstance(app).addBuddy(buddy);
    }
}
