/*
 * Drives the update dialog of the DialogManager singleton under Robolectric. It checks which
 * intent the positive button starts, that a second request is ignored while a dialog is showing,
 * and how the neutral button and a cancel behave. setUp forces old mode through the app's
 * meta-data and resets the manager's private cancelled and dialog fields by reflection, so state
 * left by an earlier test cannot block the next dialog. It also makes a fresh activity the one
 * ActivityTracker reports. show and press let each test open a dialog and click a button by its
 * AlertDialog role, idling the main looper so posted work runs.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.appsflyer.AppGlobals;
import com.appsflyer.Attribution;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;

import app.log.ActivityTracker;

/** The buttons' labels are hidden (""), so the tests press them by their role. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    /**
     * The manager is a process-wide singleton, so its fields keep their values across tests unless
     * setUp clears them.
     */
    private final DialogManager manager = DialogManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The meta-data flag is written into the package's application info before AppGlobals.init
        // is called.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putBoolean("game.new_mode", false);
        AppGlobals.init(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"cancelled", "dialog"}) {
            Field field = DialogManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // dialog gets null and cancelled gets false, which is the state of a manager that has
            // shown nothing.
            field.set(manager, name.equals("dialog") ? null : false);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityTracker.getInstance().activity = activity;
    }

    private AlertDialog show(String message, boolean exitOnClose, String packageName, String url) {
        manager.showUpdateDialog(message, exitOnClose, packageName, url);
        // The dialog is read from Robolectric's latest-dialog record, so a call that shows nothing
        // returns whatever dialog was shown before.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateOpensTheStorePageOrTheUrlAndOneDialogShowsAtATime() {
        AlertDialog store = show("v2 is out", false, "com.example.game", null);
        assertEquals("v2 is out", shadowOf(store).getMessage());
        manager.showUpdateDialog("again", false, null, null);
        assertSame(store, ShadowDialog.getLatestDialog());
        press(store, AlertDialog.BUTTON_POSITIVE);
        assertFalse(store.isShowing());
        // With a package name and no URL, the store link is built from that package, with the
        // attribution id as referrer.
        assertEquals("market://details?id=com.example.game&referrer=" + Attribution.getAttributionId(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // An empty package name together with a URL opens the URL instead of the store.
        press(show("v3", false, "", "https://example.com/update"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://example.com/update", shadowOf(activity).getNextStartedActivity().getDataString());
        // With both values null, the store link falls back to the activity's own package name.
        press(show("v4", false, null, null), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName() + "&referrer=" + Attribution.getAttributionId(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeExitsOnlyWhenForcedAndACancelIsRemembered() {
        AlertDialog optional = show("v2", false, null, null);
        press(optional, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(optional.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog forced = show("v2", true, null, null);
        // This SecurityManager allows every permission but throws on System.exit. That turns the
        // forced close into a catchable exception carrying the exit status, so the test JVM keeps
        // running. The finally block removes it whatever happens.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(forced, AlertDialog.BUTTON_NEUTRAL);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The exit was intercepted, so the forced dialog is still up and must be dismissed before
        // the next show.
        forced.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog cancelled = show("", false, null, null);
        // After a cancel, the manager ignores later update requests: the latest dialog stays the
        // cancelled one and nothing new is shown.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        manager.showUpdateDialog("v3", false, null, null);
        assertSame(cancelled, ShadowDialog.getLatestDialog());
        assertFalse(cancelled.isShowing());
    }
}
