/*
 * A theme settings screen with two mutually exclusive switches that mirror one int, "back", in the
 * "Theme" preferences: 1 for themeSwitch and 2 for quickSwitch. onCreate restores the switch state
 * from that value and then attaches listeners. Each listener writes the value, flips the other
 * switch and restarts BegaBaa if it is running. A banner ad is added only when the network is
 * available. The toolbar's back icon finishes the activity.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.AdManager;

public class Theme extends Activity {
	private SwitchCompat themeSwitch, quickSwitch;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		// The banner is created and loaded only when AdManager reports a network; otherwise the ad
		// container stays empty.
		if (AdManager.isNetworkAvailable(this)) {
			AdView mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(AdManager.admobBannerId);
			RelativeLayout myRelativeLayout = findViewById(R.id.adView);
			myRelativeLayout.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		toolbar = findViewById(R.id.tooledge);
		toolbar.setTitle("Themes");
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
		toolbar.setNavigationOnClickListener(new BackClickListener());
		themeSwitch = findViewById(R.id.sqitchmain);
		quickSwitch = findViewById(R.id.quick_switch);
		SharedPreferences returnLastMode = getSharedPreferences("Theme",	Context.MODE_PRIVATE);
		int i = returnLastMode.getInt("back",1);
		// A value of 1 (the default) checks themeSwitch, and any other value checks quickSwitch.
		// Listeners are attached after this, so these setChecked calls neither write preferences
		// nor restart the service.
		if (i ==1 ){
			themeSwitch.setChecked(true);
		}else {
			quickSwitch.setChecked(true);
		}
		if (quickSwitch != null) {
			quickSwitch.setOnCheckedChangeListener(new AltThemeListener());
		}
		if (themeSwitch != null) {
			themeSwitch.setOnCheckedChangeListener(new DefaultThemeListener());
		}

	}
	/**
	 * Checking stores 1 and clears quickSwitch; unchecking stores 2 and checks it, so one switch
	 * stays on. When quickSwitch's state changes, its own listener fires and stores the same
	 * value. The chain then stops, because this switch already has the state that listener sets.
	 */
	class DefaultThemeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				SharedPreferences settingsPreferences = getSharedPreferences("Theme",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingsPreferences.edit();
				editor.putInt("back", 1);
				editor.commit();
				quickSwitch.setChecked(false);
			} else {
				SharedPreferences settingsPreferences = getSharedPreferences("Theme",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingsPreferences.edit();
				editor.putInt("back", 2);
				editor.commit();
				quickSwitch.setChecked(true);
			}
			// restart the running service so it picks up the new theme
			if (isServiceRunning(BegaBaa.class)) {
				stopService(new Intent(Theme.this, BegaBaa.class));
				startService(new Intent(Theme.this, BegaBaa.class));
			}

		}
	}
	/**
	 * Mirror of DefaultThemeListener with the values swapped: it stores 2 when checked and 1 when
	 * unchecked, and sets themeSwitch to the opposite state.
	 */
	class AltThemeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				SharedPreferences settingsPreferences = getSharedPreferences("Theme",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingsPreferences.edit();
				editor.putInt("back", 2);
				editor.commit();
				themeSwitch.setChecked(false);
			} else {
				SharedPreferences settingsPreferences = getSharedPreferences("Theme",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingsPreferences.edit();
				editor.putInt("back", 1);
				editor.commit();
				themeSwitch.setChecked(true);
			}
			if (isServiceRunning(BegaBaa.class)) {
				stopService(new Intent(Theme.this, BegaBaa.class));
				startService(new Intent(Theme.this, BegaBaa.class));
			}

		}
	}


	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Matches by fully qualified class name against the running services that ActivityManager
	 * reports. The Integer.MAX_VALUE limit asks for all of them.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
