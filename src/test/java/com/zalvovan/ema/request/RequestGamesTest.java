/*
 * Checks Request.getGames and Request.getEventGames against the rule's game and event servers,
 * then runs them again with the port moved so every request fails. Both requests run on Core's
 * thread pool, so runToTheEnd snapshots the completed-task count, runs the request and waits for
 * the count to grow. Results are read from EmaDataManager and, for games, also from DBHelper.
 * After the failed second run the lists must still match the first.
 */
package com.zalvovan.ema.request;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.core.Core;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.EventGameData;
import com.zalvovan.ema.data.model.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.platform.api.MobilePlatform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The games tab's catalogue and event banners come from the game and event servers, and stay when those fail. */
@RunWith(RobolectricTestRunner.class)
public class RequestGamesTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // The data manager gets the context and the main activity before any request runs, and
        // sign-in must succeed before the tests start.
        EmaDataManager.getInstance().setContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmaDataManager.getInstance().setMainActivity(activity);
        AtomicBoolean signedIn = new AtomicBoolean();
        MobilePlatform.signIn("netmarbles", activity, (result, userKey) -> signedIn.set(result.isSuccess()));
        waitFor("the sign-in", signedIn::get);
    }

    /**
     * Game codes in list order, so the assertions check the sort as well as the members.
     */
    private static List<String> codes(List<Game> games) {
        List<String> codes = new ArrayList<>();
        for (Game game : games) {
            codes.add(game.getGameCode());
        }
        return codes;
    }

    /**
     * Reads EmaDataManager's event list as it stands at call time, in its order.
     */
    private static List<Integer> eventSeqs() {
        List<Integer> seqs = new ArrayList<>();
        for (EventGameData event : EmaDataManager.getInstance().getEventGameList()) {
            seqs.add(event.getCmsSeq());
        }
        return seqs;
    }

    /** The app's URLs now point at a port nobody listens on (the rule clears the setting after the test). */
    private static void serverDown() {
        // Requests made from here on cannot connect, which is the failure case both tests check.
        System.setProperty("standin.port", "1");
    }

    /** Runs the request and waits until the worker thread it went to has finished. */
    private static void runToTheEnd(Runnable request) throws InterruptedException {
        // Read before run, so only a task finishing after the request counts.
        long before = Core.getThreadPool().getCompletedTaskCount();
        request.run();
        waitFor("the request", () -> Core.getThreadPool().getCompletedTaskCount() > before);
    }

    @Test
    public void getGamesListsTheCatalogueSortedAndKeepsTheDbListWhenTheServerFails() throws Exception {
        runToTheEnd(() -> Request.getGames(app));

        // dispSort first, then launch date (newest first), then the Kakao games last.
        assertEquals(List.of("g1", "g2", "g3"), codes(EmaDataManager.getInstance().getGameList()));
        assertEquals("com.example.gameone", EmaDataManager.getInstance().getGameList().get(0).getGooglePackage());
        // The DB holds the same three codes in the same order as memory.
        assertEquals(List.of("g1", "g2", "g3"), codes(DBHelper.getInstance(app).getGames()));

        serverDown();
        runToTheEnd(() -> Request.getGames(app));
        // The failed fetch must leave the in-memory list as it was, not empty it.
        assertEquals(List.of("g1", "g2", "g3"), codes(EmaDataManager.getInstance().getGameList()));
    }

    @Test
    public void getEventGamesShowsTheBannersForEverybodyAndForMeAndKeepsThemWhenTheServerFails() throws Exception {
        // Stored before the request, so it runs with a user e-mail; the expected list takes in
        // banners for everybody and for this user.
        PreferenceManager.saveUserEmail(app, "minsu.kim@example.com");
        runToTheEnd(Request::getEventGames);
        assertEquals(List.of(348, 349), eventSeqs());

        serverDown();
        runToTheEnd(Request::getEventGames);
        // Still 348 and 349 after the failure: the earlier banners stay.
        assertEquals(List.of(348, 349), eventSeqs());
    }
}
