/*
 * Drives Request.getIsEmployee for a chosen account and checks what lands in the organization DB.
 * signInAs picks the account through a system property, clears the stored chart date and hash
 * code, registers an observer that records notification ids in arrival order, and signs in through
 * MobilePlatform. For an employee the test waits for ORGANIZATION_DID_RECEIVE and then queries
 * DBHelper. For an outsider no notification is expected, so it waits for the core thread pool to
 * finish a task instead.
 */
package com.zalvovan.ema.request;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.core.Core;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.db.model.OrganizationObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.platform.api.MobilePlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An employee gets the organization tab: the employee check passes and the chart lands in the encrypted DB. */
@RunWith(RobolectricTestRunner.class)
public class RequestEmployeeTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the observer may add ids from a thread other than the test's, which
     * reads the list while waiting.
     */
    private final List<Integer> notifications = Collections.synchronizedList(new ArrayList<>());
    private final NotificationCenter.NotificationCenterDelegate observer = (id, args) -> notifications.add(id);

    private void signInAs(String account) throws Exception {
        // Set first, before the sign-in below runs.
        System.setProperty("standin.account", account);
        EmaDataManager.getInstance().setContext(app);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.ORGANIZATION_EMPLOYEE_CHECK);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.ORGANIZATION_DID_RECEIVE);
        // Nothing stored yet: the chart is due.
        PreferenceManager.saveOranizationDate(app, "");
        PreferenceManager.saveOrganizationHashCode(app, "");
        // MobilePlatform.signIn needs an Activity; a bare one built and set up by Robolectric
        // serves here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean signedIn = new AtomicBoolean();
        // The flag is set only on success, so a failed sign-in leaves waitFor waiting until it
        // gives up.
        MobilePlatform.signIn("netmarbles", activity, (result, userKey) -> signedIn.set(result.isSuccess()));
        waitFor("the sign-in", signedIn::get);
    }

    @Test
    public void anEmployeeGetsTheOrganizationChartInTheEncryptedDb() throws Exception {
        signInAs("minsu.kim@example.com");
        Request.getIsEmployee(app);
        waitFor("the organization chart", () -> notifications.contains(NotificationCenter.ORGANIZATION_DID_RECEIVE));

        // Ids are recorded in order, so index 0 shows the employee check was announced before the
        // chart arrived.
        assertEquals(NotificationCenter.ORGANIZATION_EMPLOYEE_CHECK, (int) notifications.get(0));
        List<String> roots = new ArrayList<>();
        for (OrganizationObj dept : DBHelper.getInstance(app).getRootOrganization()) {
            roots.add(dept.getOrgDeptName());
        }
        assertEquals(List.of("Headquarters"), roots);
        List<String> development = new ArrayList<>();
        // Employees are looked up by department code; D110 must hold three, and CN1001 below is
        // filed under Development.
        for (EmployeeObj e : DBHelper.getInstance(app).getEmployeesByDeptCode("D110")) {
            development.add(e.getUserName());
        }
        assertEquals(3, development.size());
        EmployeeObj me = DBHelper.getInstance(app).getEmployeeByCn("CN1001");
        assertEquals("Development", me.getDeptName());
        // An employee who is an app user is marked as one.
        assertEquals("Y", me.getZalvovanGames());
    }

    @Test
    public void someoneOutsideTheOrganizationIsNoEmployee() throws Exception {
        signInAs("seojun.jung@example.com");
        // No notification is expected here, so the pool's completed-task count, read before the
        // request, tells when the check has run.
        long before = Core.getThreadPool().getCompletedTaskCount();
        Request.getIsEmployee(app);
        waitFor("the employee check", () -> Core.getThreadPool().getCompletedTaskCount() > before);

        assertFalse(notifications.contains(NotificationCenter.ORGANIZATION_EMPLOYEE_CHECK));
    }
}
