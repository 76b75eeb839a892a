/*
 * Settings screen that chooses between two modes stored as "back" in the "APCO" preferences: 1 for
 * apps and 2 for people. Two switches show the choice and are kept opposite to each other.
 * Changing either one stops BegaBaa if it is running and writes the new value. Toolbar back
 * finishes the screen, two buttons open AppsActivity and CallActivity, and a banner ad is added
 * when a network is available.
 */
package zone.sidebar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import unnamed.AdManager;

import zone.sidebar.materialdesign.views.ButtonFlat;

public class Set1 extends Activity {
    private Toolbar toolbar;
    private ButtonFlat peapButton, editButton;
    private SwitchCompat appsSwitch, peopleSwitch;
    /**
     * Checks if a service is already running
     * @param serviceClass class object of the service
     * @return true if already running, else false
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set1);
        RelativeLayout adLayout = findViewById(R.id.adViewContainer_Banner);
        if (AdManager.isNetworkAvailable(this)) {
            adLayout.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this,AdManager.facebookBannerAdId , AdSize.BANNER_320_50);
            adLayout.addView(adView);
            // Request an ad
            adView.loadAd();
        }

        //Get the widgets reference from XML layout
        toolbar = findViewById(R.id.tooledge);
        toolbar.setTitle("Settings");

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        // The navigation icon just finishes this activity, returning to whatever started it.
        toolbar.setNavigationOnClickListener(new Set1FinishListener());
        editButton = findViewById(R.id.edap);
        int add = Math.max(editButton.getWidth(), editButton.getHeight()) / 2;
        editButton.setOnClickListener(new Set1AppsListener());

        peapButton = findViewById(R.id.peap);

        peapButton.setOnClickListener(new Set1CallListener());


        appsSwitch = findViewById(R.id.sqitchmain);
        peopleSwitch = findViewById(R.id.sqitchmain2);
        // "back" defaults to 1 when unset, so appsSwitch starts checked and peopleSwitch unchecked.
        int n = getSharedPreferences("APCO", MODE_PRIVATE).getInt("back", 1);
        if (n == 1) {
            appsSwitch.setChecked(true);
            peopleSwitch.setChecked(false);
        } else {

            appsSwitch.setChecked(false);
            peopleSwitch.setChecked(true);
        }
        // Listeners are attached after the initial setChecked calls, so loading the stored value
        // does not write it back or stop BegaBaa.
        peopleSwitch.setOnCheckedChangeListener(new PeopleSwitchListener());
        appsSwitch.setOnCheckedChangeListener(new AppsSwitchListener());

    }

    class Set1FinishListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();

        }
    }

    class Set1AppsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(Set1.this, AppsActivity.class));

        }
    }

    class Set1CallListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(Set1.this, CallActivity.class));

        }
    }

    /**
     * Choosing peopleSwitch stores 2 and unchecks appsSwitch. A running BegaBaa is stopped first.
     */
    class PeopleSwitchListener implements CompoundButton.OnCheckedChangeListener {
        SharedPreferences.Editor editor;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The unchecking here also runs AppsSwitchListener, which writes "back" before
            // this listener does; commit runs last here, so the value isChecked picks stays stored.
            if (isServiceRunning(BegaBaa.class)) {
                stopService(new Intent(Set1.this, BegaBaa.class));
                appsSwitch.setChecked(!isChecked);
                editor = getSharedPreferences("APCO", MODE_PRIVATE).edit();
                peopleSwitch.setChecked(isChecked);
                editor.putInt("back", isChecked ? 2 : 1);
                editor.commit();
            } else {
                editor = getSharedPreferences("APCO", MODE_PRIVATE).edit();
                appsSwitch.setChecked(!isChecked);
                editor.putInt("back", isChecked ? 2 : 1);
                editor.commit();
            }

        }
    }

    /**
     * Choosing appsSwitch stores 1 and unchecks peopleSwitch, stopping a running BegaBaa first.
     */
    class AppsSwitchListener implements CompoundButton.OnCheckedChangeListener {
        SharedPreferences.Editor editor;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // In the running branch this listener sets appsSwitch to its own value, which triggers
            // nothing, and the peopleSwitch change runs PeopleSwitchListener with the opposite
            // value. Both writes store the same mode.
            if (isServiceRunning(BegaBaa.class)) {
                stopService(new Intent(Set1.this, BegaBaa.class));
                peopleSwitch.setChecked(!isChecked);
                appsSwitch.setChecked(isChecked);
                editor = getSharedPreferences("APCO", MODE_PRIVATE).edit();
                // Checked stores 1 (apps) and unchecked stores 2 (people), the reverse of
                // PeopleSwitchListener, so both listeners agree on the value for any toggle.
                editor.putInt("back", isChecked ? 1 : 2);
                editor.commit();
            } else {
                editor = getSharedPreferences("APCO", MODE_PRIVATE).edit();
                peopleSwitch.setChecked(!isChecked);
                editor.putInt("back", isChecked ? 1 : 2);
                editor.commit();

            }
        }
    }

}
