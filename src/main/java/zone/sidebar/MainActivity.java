/*
 * Main screen with two switches that run the BegaBaa and SinglePage services one at a time.
 * Turning either switch stops the other service if it is running and unchecks the other switch
 * before starting or stopping its own service. On API 23+ each switch change also opens the
 * write-settings page when that access is missing. onCreate shows a banner ad when online, asks
 * for overlay access and starts a permission chain: contacts (code 1), then call phone (code 3),
 * then call log (code 2), each step run from onRequestPermissionsResult once the previous one is
 * granted. Two image buttons open Set1 and Set3 after an AdManager interstitial call.
 */
package zone.sidebar;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import unnamed.AdManager;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private ImageView set3Button, set1Button;
    private Toolbar toolbar;
    private SwitchCompat mainSwitch, quickSwitch;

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
    /**
     * Both branches send the same request with code 1, so the rationale result does not change
     * what happens. When contacts is already granted nothing is requested and the chain stops
     * here.
     */
    public void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {

                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        }
    }
    /**
     * Request code 3; once granted, onRequestPermissionsResult goes on to ask for READ_CALL_LOG.
     */
    public void requestCallPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {

                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
            } else {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
            }
        }
    }
    public void requestCallLogPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)) {

                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 2);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 2);
            }
        }
    }
    /**
     * Overlay access is granted at install time before API 23, so only API 23+ checks it. A
     * missing grant opens the system page for this package with request code 101.
     */
    public void requestOverlayPermission() {
        //Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),101);
            }
        }
    }

    @Override
    public void onActivityResult(int permRequestCode, int resultCode, Intent data) {
        if (permRequestCode == 101) {
            if (!Settings.canDrawOverlays(this)) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished directly; CLEAR_TOP removes it
        // only if a Splash instance sits below it in the task.
        Intent i = new Intent(getApplicationContext(), Splash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calling quickSwitch.setChecked(false) runs QuickSwitchListener with false, which stops
        // SinglePage again before this method moves on to BegaBaa.
        if (isServiceRunning(SinglePage.class)) {
            stopService(new Intent(this, SinglePage.class));
            quickSwitch.setChecked(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Without write-settings access on API 23+, the system settings page opens and
                // BegaBaa still follows the switch state.
                boolean settingsCanWrite = Settings.System.canWrite(this);
                if (!settingsCanWrite) {

                    Intent changeWriteSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    changeWriteSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                    changeWriteSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(changeWriteSettingsIntent);
                    if (isChecked) startService(new Intent(this, BegaBaa.class));
                    else stopService(new Intent(this, BegaBaa.class));

                } else {
                    if (isChecked) startService(new Intent(this, BegaBaa.class));
                    else stopService(new Intent(this, BegaBaa.class));
                }
            } else {
                if (isChecked) startService(new Intent(this, BegaBaa.class));
                else stopService(new Intent(this, BegaBaa.class));
            }
        } else {
            if (isChecked) startService(new Intent(this, BegaBaa.class));
            else stopService(new Intent(this, BegaBaa.class));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final RelativeLayout adLayout = findViewById(R.id.adViewContainer_Banner);
        // The banner container is made visible and filled only when a network is available.
        if (AdManager.isNetworkAvailable(this)) {
            adLayout.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this,AdManager.facebookBannerAdId, AdSize.BANNER_320_50);
            adLayout.addView(adView);
            // Request an ad
            adView.loadAd();
        }
        //Get the widgets reference from XML layout
        toolbar = findViewById(R.id.tooledge);
        toolbar.setTitle("Side Bar");
        mainSwitch = findViewById(R.id.sqitchmain);
        quickSwitch = findViewById(R.id.quick_switch);
        requestOverlayPermission();
        requestContactsPermission();
        // The listeners are attached before the switches are set from the running services, so any
        // state change below runs them. For example, if BegaBaa is running and mainSwitch goes
        // from unchecked to checked, startService is sent for BegaBaa again.
        mainSwitch.setOnCheckedChangeListener(this);
        quickSwitch.setOnCheckedChangeListener(new QuickSwitchListener());
        if (isServiceRunning(BegaBaa.class)) mainSwitch.setChecked(true);
        else mainSwitch.setChecked(false);
        if (isServiceRunning(SinglePage.class)) quickSwitch.setChecked(true);
        else quickSwitch.setChecked(false);


        set3Button = findViewById(R.id.set3);
        set3Button.setOnClickListener(new Set3ClickListener());
        set1Button = findViewById(R.id.set1);
        set1Button.setOnClickListener(new Set1ClickListener());
    }

    class Set1ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), Set1.class);
            // The interstitial call is made just before starting Set1, so the ad and the new
            // screen are requested together.
            AdManager.loadAdmobInterstitial(MainActivity.this);
            startActivity(i);
        }
    }


    class Set3ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), Set3.class);
            AdManager.showFacebookInterstitial(MainActivity.this);
            startActivity(i);

        }
    }




    /**
     * Mirror of onCheckedChanged for the quick switch: it stops a running BegaBaa, unchecks
     * mainSwitch (which runs the main listener with false), then starts or stops SinglePage.
     */
    class QuickSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isServiceRunning(BegaBaa.class)) {
                stopService(new Intent(MainActivity.this, BegaBaa.class));
                mainSwitch.setChecked(false);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    boolean settingsCanWrite = Settings.System.canWrite(MainActivity.this);
                    if (!settingsCanWrite) {

                        Intent changeWriteSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        changeWriteSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                        changeWriteSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(changeWriteSettingsIntent);
                        if (isChecked)
                            startService(new Intent(MainActivity.this, SinglePage.class));
                        else
                            stopService(new Intent(MainActivity.this, SinglePage.class));

                    } else {
                        if (isChecked)
                            startService(new Intent(MainActivity.this, SinglePage.class));
                        else
                            stopService(new Intent(MainActivity.this, SinglePage.class));
                    }
                } else {
                    if (isChecked) startService(new Intent(MainActivity.this, SinglePage.class));
                    else stopService(new Intent(MainActivity.this, SinglePage.class));
                }
            } else {
                if (isChecked) startService(new Intent(MainActivity.this, SinglePage.class));
                else stopService(new Intent(MainActivity.this, SinglePage.class));

            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each granted step asks for the next permission. Codes 1, 2 and 3 return without calling
        // super. A denial or an empty result ends the chain.
        switch (requestCode) {
            case 1: {
                if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    requestCallPhonePermission();
                }
                return;
            }
            case 3: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCallLogPermission();
                }
                return;
            }
            case 2: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Call log was just granted, so requestCallLogPermission finds it granted and
                    // sends no new request.
                    requestCallLogPermission();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
