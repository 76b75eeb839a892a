/*
 * Tests for the main screen's two switches. sqitchmain starts and stops BegaBaa, and quick_switch
 * does the same for SinglePage; turning one on stops the other's service if it is running. The
 * running helper sets the running-service list that the screen reads for each switch's starting
 * state, and open sets that list before creating the screen. Without write-settings access, each
 * tap also opens the system page for that access. On opening, the screen asks for overlay access
 * and then chains the permission requests contacts (1), call phone (3) and call log (2).
 * SettingsTest reuses running, open and click.
 */
package zone.sidebar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the given services be seen running. */
    static void running(Class<?>... services) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> c : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            list.add(info);
        }
        // setServices replaces the whole list, so earlier calls leave no trace.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
    }

    /** Opens MainActivity while the given services run. */
    static MainActivity open(Class<?>... services) {
        running(services);
        // The service list is in place before setup() creates the screen, which reads it while
        // opening.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper lets work posted by the click finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services started (or stopped) since the last call, as ".Name" joined. */
    private String services(boolean stopped) {
        // Drains the shadow's queue of started (or stopped) service intents, so each call returns
        // only intents queued since the last one; one BegaBaa start gives ".BegaBaa".
        String s = "";
        Intent i;
        while ((i = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null) {
            // getShortClassName gives ".Name" for classes in the app's own package.
            s += i.getComponent().getShortClassName();
        }
        return s;
    }

    @Test
    public void switchesStartAndStopTheirSideBarsAndBackReturnsToSplash() {
        // With overlay access granted, opening the screen starts no overlay settings page.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = open();
        click(a, R.id.sqitchmain);
        assertEquals(".BegaBaa", services(false));
        click(a, R.id.sqitchmain);
        assertEquals(".BegaBaa", services(true));
        click(a, R.id.quick_switch);
        assertEquals(".SinglePage", services(false));
        click(a, R.id.quick_switch);
        assertEquals(".SinglePage", services(true));
        // Back starts Splash with FLAG_ACTIVITY_CLEAR_TOP set.
        a.onBackPressed();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void turningOneOnStopsTheOthersRunningService() {
        // SinglePage is listed as running, so quick_switch opens already on.
        MainActivity a = open(SinglePage.class);
        CompoundButton quick = a.findViewById(R.id.quick_switch);
        assertTrue(quick.isChecked());
        // Empties the started-service queue left by opening the screen, so the later check sees
        // only starts caused by the tap.
        services(false);
        click(a, R.id.sqitchmain);
        assertFalse(quick.isChecked());
        // Only the first stopped service is checked; any stops after it are ignored.
        assertTrue(services(true).startsWith(".SinglePage"));
        assertEquals(".BegaBaa", services(false));

        // The same case mirrored: BegaBaa running, and the other switch tapped.
        a = open(BegaBaa.class);
        CompoundButton main = a.findViewById(R.id.sqitchmain);
        assertTrue(main.isChecked());
        services(false);
        click(a, R.id.quick_switch);
        assertFalse(main.isChecked());
        assertTrue(services(true).startsWith(".BegaBaa"));
        assertEquals(".SinglePage", services(false));
    }

    @Test
    public void withoutWriteAccessTheSwitchesOpenItsPageAndFollowTheirState() {
        // Setting the write-settings app op to MODE_ERRORED denies this app write access to system
        // settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = open();
        click(a, R.id.sqitchmain);
        click(a, R.id.sqitchmain);
        click(a, R.id.quick_switch);
        click(a, R.id.quick_switch);
        // Each of the four taps opens the write-settings page, with this package as its data.
        for (int n = 0; n < 4; n++) {
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, i.getAction());
            assertEquals("package:zone.sidebar", i.getDataString());
        }
        // Turning a switch off stops its service.
        assertEquals(".BegaBaa.SinglePage", services(false));
        // The services were still started and stopped in tap order, so the switches keep following
        // their state even while the page opens.
        assertEquals(".BegaBaa.SinglePage", services(true));
    }

    @Test
    public void asksForOverlayAccessThenChainsThePermissions() {
        // With overlay access and contacts allowed, the screen asks for nothing.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity a = open();
        // With both access rights already present, nothing is started for a result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // The second open has neither overlay access nor the contacts permission.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        a = open();
        // Newest first: the contacts request, then the overlay page asked before it.
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        IntentForResult overlay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay page uses request code 101.
        assertEquals(101, overlay.requestCode);
        assertRequest(a, Manifest.permission.READ_CONTACTS, 1);
        // A denial asks again for the same permission with the same code.
        answer(a, 1, Manifest.permission.READ_CONTACTS, false);
        assertRequest(a, Manifest.permission.READ_CONTACTS, 1);
        answer(a, 1, Manifest.permission.READ_CONTACTS, true);
        // Once contacts access is granted the chain moves to CALL_PHONE with code 3, and after
        // that to READ_CALL_LOG with code 2, so the codes do not follow the chain's order.
        assertRequest(a, Manifest.permission.CALL_PHONE, 3);
        answer(a, 3, Manifest.permission.CALL_PHONE, false);
        assertRequest(a, Manifest.permission.CALL_PHONE, 3);
        answer(a, 3, Manifest.permission.CALL_PHONE, true);
        assertRequest(a, Manifest.permission.READ_CALL_LOG, 2);
        PermissionsRequest last = shadowOf(a).getLastRequestedPermission();
        answer(a, 2, Manifest.permission.READ_CALL_LOG, true);
        // Granting the call log ends the chain: the last request is still the same object, so no
        // new request was made.
        assertSame(last, shadowOf(a).getLastRequestedPermission());
    }

    private void assertRequest(MainActivity a, String permission, int code) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(new String[]{permission}, r.requestedPermissions);
    }

    /** The user's answer to a permission request, as the system hands it back. */
    private void answer(MainActivity a, int code, String permission, boolean grant) {
        // The shadow is granted first, so a permission check inside the callback agrees with the
        // result array.
        if (grant) shadowOf(app).grantPermissions(permission);
        a.onRequestPermissionsResult(code, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }
}
