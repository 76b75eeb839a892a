/*
 * Lets the user pick apps. An upper grid of three columns lists launcher apps, and a lower grid of
 * two columns lists the apps already stored in the app database. onCreate shows a banner ad when a
 * network is available, opens the repository and copies the stored names into a plain array. It
 * then fills chosenApps through loadChosenApps, queries every launcher activity and adds each one
 * to launcherApps unless its label equals a stored name. The number of stored rows also decides
 * whether the duplicate check runs at all.
 */
package zone.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.AdManager;
import unnamed.AppDatabase;
import unnamed.AppListAdapter;
import unnamed.CheckableAppAdapter;
import unnamed.DrawableAppEntry;

public class AppsActivity extends Activity {

    private Toolbar toolbar;
    /**
     * appItem, appIcon and currentApp are scratch slots that are overwritten on each loop pass;
     * they hold no per-item state.
     */
    private DrawableAppEntry appItem;
    private Drawable appIcon;
    private DrawableAppEntry currentApp;
    private RecyclerView appsRecycler;
    private ApplicationInfo appInfo;
    private AppListAdapter launcherAdapter;
    private CheckableAppAdapter chosenAdapter;
    private RecyclerView chosenRecycler;
    private AppDatabase appRepository;
    /**
     * Set while one launcher label is compared against the stored names, and cleared before the
     * next label, so each label starts unmatched.
     */
    private Boolean duplicateFound = false;

    List<DrawableAppEntry> launcherApps = new ArrayList<>();
    List<DrawableAppEntry> chosenApps = new ArrayList<>();
    List<DrawableAppEntry> storedApps = new ArrayList<>();

    /**
     * Adds every app stored in the repository to chosenApps, pairing each with its icon from
     * the package manager.
     */
    public void loadChosenApps() {
        // storedApps is replaced on each call, but chosenApps is only ever appended to, so every
        // call adds all stored rows again.
        storedApps = appRepository.getAll();
        for (DrawableAppEntry appEntry : storedApps) {
            // If a package is no longer installed, the entry is still added, with no icon, so it
            // can be removed from the list.
            try {
                appIcon = getPackageManager().getApplicationIcon(appEntry.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appIcon = null;
            }
            appItem = new DrawableAppEntry(appEntry.getId(), appEntry.getName(), appIcon, appEntry.getPackageName());
            chosenApps.add(appItem);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_apps);

        // With no network, no AdView is created and the adView layout stays empty.
        if (AdManager.isNetworkAvailable(this)) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdManager.admobBannerId);
            RelativeLayout layout = findViewById(R.id.adView);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // The repository must exist before loadChosenApps and the getCount and getAll calls below,
        // since all of them read it.
        appRepository = new AppDatabase(this);

        toolbar = findViewById(R.id.toolapp);
        toolbar.setTitle("Select Apps");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The arrays are sized from getCount() but filled from getAll(); the two must return
        // the same number of rows or the loop overruns.
        int appCount = appRepository.getCount();
        int[] ids = new int[appCount];
        String[] names = new String[appCount];
        int i = 0;
        for (DrawableAppEntry appEntry : appRepository.getAll()) {
            ids[i] = appEntry.getId();
            names[i] = appEntry.getName();
            i++;
        }
        PackageManager pm = getPackageManager();
        this.appsRecycler = findViewById(R.id.rview);
        new LinearLayoutManager(this);
        this.appsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        this.launcherAdapter = new AppListAdapter(this, this.launcherApps);
        this.appsRecycler.setAdapter(this.launcherAdapter);

        this.chosenRecycler = findViewById(R.id.rview2);
        new LinearLayoutManager(this);
        this.chosenRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        this.chosenAdapter = new CheckableAppAdapter(this, this.chosenApps);
        this.chosenRecycler.setAdapter(this.chosenAdapter);
        // chosenApps is filled after its adapter is set, so the adapter sees the list only once
        // it is populated.
        loadChosenApps();
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");

        // The query returns every activity that shows in the launcher.
        List<ResolveInfo> activitiesList = pm.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
        final PackageManager packageManager = getPackageManager();
        for (ResolveInfo currentInfo : activitiesList) {
            try {
                this.appInfo = packageManager.getApplicationInfo(
                        currentInfo.activityInfo.applicationInfo.packageName,
                        0);
                this.appIcon = getPackageManager().getApplicationIcon(
                        currentInfo.activityInfo.applicationInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // While appInfo is still null the label is the empty string.
            String label = this.appInfo != null ? (String) packageManager.getApplicationLabel(
                    this.appInfo) : "";
            // i still holds the stored-row count from the copy loop above. When it is 0 there are
            // no stored names, so every launcher app is added without a check.
            if (i == 0) {
                this.currentApp = new DrawableAppEntry(label, this.appIcon,
                        currentInfo.activityInfo.applicationInfo.packageName);
                this.launcherApps.add(this.currentApp);
            } else {
                // Example: with stored names {"Maps", "Notes"} and the label "Notes", x = 1
                // matches and the flag is set. The app is then skipped and the flag is reset for
                // the next label. Matching is exact and case-sensitive, and it compares labels,
                // not package names.
                for (int x = 0; x < i; x++) {
                    if (names[x].equals(label)) {
                        this.duplicateFound = true;
                    }
                }
                if (this.duplicateFound) {
                    this.duplicateFound = false;
                } else {
                    this.currentApp = new DrawableAppEntry(label, this.appIcon,
                            currentInfo.activityInfo.applicationInfo.packageName);
                    this.launcherApps.add(this.currentApp);
                }
            }
        }
    }
}
