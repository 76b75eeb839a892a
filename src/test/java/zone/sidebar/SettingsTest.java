/*
 * Tests for the settings screens reached from MainActivity. Set1 and Theme each store 1 or 2 under
 * "back", in the "APCO" and "Theme" preferences, and show the choice as a pair of switches with
 * exactly one on. Turning the active switch off selects the other choice. A running BegaBaa is
 * stopped by Set1 and restarted by Theme. Set3 opens the pickers and Theme, and hides its ad view
 * when there is no active network. The helpers imported from MainActivityTest control which
 * services appear to be running.
 */
package zone.sidebar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zone.sidebar.MainActivityTest.click;
import static zone.sidebar.MainActivityTest.open;
import static zone.sidebar.MainActivityTest.running;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps MainActivity's button and opens the screen it starts. */
    private <T extends Activity> T fromMain(int id, Class<T> screen) {
        // MainActivity is opened with no services running, the button is tapped, and the started
        // intent must name the expected screen before that screen is built from it.
        Intent i = opens(open(), id);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private Intent opens(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Activity a, int id) {
        assertEquals(screen.getName(), opens(a, id).getComponent().getClassName());
    }

    private int stored(String prefs) {
        // Gives 0 when nothing has been stored yet.
        return app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getInt("back", 0);
    }

    /** Asserts which of the two switches is on. */
    private void assertOn(Activity a, int on, int off) {
        assertTrue(((CompoundButton) a.findViewById(on)).isChecked());
        assertFalse(((CompoundButton) a.findViewById(off)).isChecked());
    }

    @Test
    public void set1ChoosesWhatTheSinglePageShows() {
        Set1 s = fromMain(R.id.set1, Set1.class);
        // With nothing stored, the first choice (1) is shown as on.
        assertOn(s, R.id.sqitchmain, R.id.sqitchmain2);
        click(s, R.id.sqitchmain2);
        // Turning the second switch on stores 2 and turns the first switch off.
        assertEquals(2, stored("APCO"));
        assertOn(s, R.id.sqitchmain2, R.id.sqitchmain);
        click(s, R.id.sqitchmain);
        assertEquals(1, stored("APCO"));
        assertOn(s, R.id.sqitchmain, R.id.sqitchmain2);
        assertOpens(AppsActivity.class, s, R.id.edap);
        assertOpens(CallActivity.class, s, R.id.peap);
    }

    @Test
    public void set1TurningTheChoiceOffChoosesTheOtherAndStopsARunningBegaBaa() {
        // Built directly, with nothing stored and no services running.
        Set1 s = Robolectric.buildActivity(Set1.class).setup().get();
        // Turning off the choice that is on selects the other choice (2) instead of leaving
        // neither on; BegaBaa is not running, so nothing is stopped.
        click(s, R.id.sqitchmain);
        assertEquals(2, stored("APCO"));
        assertOn(s, R.id.sqitchmain2, R.id.sqitchmain);
        assertNull(shadowOf(app).getNextStoppedService());

        running(BegaBaa.class);
        // The new instance reads the stored 2, so the second switch opens on.
        s = Robolectric.buildActivity(Set1.class).setup().get();
        assertOn(s, R.id.sqitchmain2, R.id.sqitchmain);
        click(s, R.id.sqitchmain);
        assertEquals(1, stored("APCO"));
        assertOn(s, R.id.sqitchmain, R.id.sqitchmain2);
        // With BegaBaa running, changing the choice stops it.
        assertEquals(BegaBaa.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(s, R.id.sqitchmain);
        assertEquals(2, stored("APCO"));
        assertOn(s, R.id.sqitchmain2, R.id.sqitchmain);
    }

    @Test
    public void set3OpensThePickersAndThemesUnderItsAd() {
        Set3 s = fromMain(R.id.set3, Set3.class);
        // With the default network state, the ad view is shown.
        assertEquals(View.VISIBLE, s.findViewById(R.id.adviewer).getVisibility());
        assertOpens(AppsActivity.class, s, R.id.edap);
        assertOpens(CallActivity.class, s, R.id.peap);
        assertOpens(Theme.class, s, R.id.themes);

        // Without an active network, a fresh Set3 hides its ad view.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        s = Robolectric.buildActivity(Set3.class).setup().get();
        assertEquals(View.GONE, s.findViewById(R.id.adviewer).getVisibility());
    }

    @Test
    public void themesStoreTheChoiceAndShowItAgain() {
        Theme t = Robolectric.buildActivity(Theme.class).setup().get();
        // With nothing stored, the first theme is on.
        assertOn(t, R.id.sqitchmain, R.id.quick_switch);
        click(t, R.id.quick_switch);
        assertEquals(2, stored("Theme"));
        assertOn(t, R.id.quick_switch, R.id.sqitchmain);
        // A new instance shows the stored 2.
        t = Robolectric.buildActivity(Theme.class).setup().get();
        assertOn(t, R.id.quick_switch, R.id.sqitchmain);
        click(t, R.id.quick_switch);
        assertEquals(1, stored("Theme"));
        assertOn(t, R.id.sqitchmain, R.id.quick_switch);
        // BegaBaa is not running, so changing the theme starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void themesRestartARunningBegaBaa() {
        running(BegaBaa.class);
        Theme t = Robolectric.buildActivity(Theme.class).setup().get();
        click(t, R.id.sqitchmain);
        assertEquals(2, stored("Theme"));
        // A running BegaBaa is stopped and then started again, so the new theme takes effect.
        assertEquals(BegaBaa.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BegaBaa.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
