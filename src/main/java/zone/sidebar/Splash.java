/*
 * A start screen that shows a native ad and a grid of promoted apps fetched as JSON from
 * AdManager.zoneUrl. Fetched items are split into two static lists and cached as Gson JSON in
 * default preferences. When offline, the grid falls back to the cached list. A receiver for Wi-Fi
 * and connectivity broadcasts schedules a delayed reload, guarded by the dataLoaded flag. setUp
 * also starts a once-only PostRequestTask tracked by a "gm" preference flag. The screen's buttons
 * open MainActivity (with an interstitial ad), the privacy page and the store page.
 */
package zone.sidebar;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import unnamed.TypeToken;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.JsonFetcher;
import unnamed.PostRequestTask;
import unnamed.TwoWayAdapterView;

public class Splash extends Activity {
	LinearLayout startLayout;
	private TextView privacyText;
	private LinearLayout rateLayout;
	NativeExpressAdView adView;
	VideoController videoController;
	/**
	 * These static lists outlive any one activity instance. apps holds the first ten fetched items
	 * and backs the grid; gridApps holds the rest. setUp reuses a non-empty apps list instead of
	 * fetching again.
	 */
	public static ArrayList<AdItem> apps = new ArrayList<>();
	public static ArrayList<AdItem> gridApps = new ArrayList<>();
	boolean networkChecked = false;
	/**
	 * Set true only when a fetch returns a non-null JSON object. The delayed run in reloadApps
	 * fetches only while this is false.
	 */
	boolean dataLoaded = false;

	/**
	 * Reads the Gson JSON that saveList stored under key in default preferences. When nothing was
	 * saved it returns null, because Gson maps a null string to null. The TypeToken subclass keeps
	 * the AdItem element type for deserialization.
	 */
	public static ArrayList<AdItem> loadList(Context context, String key) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = sharedPrefs.getString(key, null);
		Type type = new TypeToken<ArrayList<AdItem>>() {
		}.getType();
		ArrayList<AdItem> savedList = gson.fromJson(json, type);

		return savedList;
	}

	@SuppressWarnings("deprecation")
	private void setUp() {
		networkChecked = true;
		// This must come before showAppList or showSavedApps, both of which set an adapter on
		// gridView.
		initGrid();

		// With an empty static list, the code fetches when online. Offline, it shows the list
		// saved by an earlier fetch, and the grid stays empty if none was saved.
		if (apps.size() == 0) {
				if (AdManager.isNetworkAvailable(this)) {
				new DataLoadTask(AdManager.zoneUrl, this).execute(new String[0]);
			} else {
				dataLoaded = false;
				if (loadList(this, appListKey) != null) {
					System.out.println("DD-" + loadList(this, appListKey));
					showSavedApps(this);
				}
			}
		} else {
			// A list filled earlier in this process is shown without fetching again.
			showAppList(this);
		}

		networkReceiver = new NetworkReceiver();



		// Wi-Fi and connectivity changes trigger reloadApps. The receiver is registered on every
		// setUp call and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);

		// Runs on every setUp call. The flag it keeps limits the post request to one successful
		// start.
		checkGmStatus();
	}

	BroadcastReceiver networkReceiver;
	/**
	 * Handles each Wi-Fi or connectivity broadcast. When either network type reports available and
	 * AdManager also reports a connection, it schedules reloadApps.
	 */
	public class NetworkReceiver extends BroadcastReceiver {
		boolean firstEvent = true;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Network Available ", "Flag No 11");
			if (firstEvent) {
				firstEvent = false;
				networkChecked = true;
				Log.d("Network Available ", "Flag No 22");
			}
			// Retrieve an instance of the ConnectivityManager
			ConnectivityManager cm = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo_wifi = cm.getNetworkInfo(cm.TYPE_WIFI);
			NetworkInfo netInfo_mobile = cm.getNetworkInfo(cm.TYPE_MOBILE);

			if ((netInfo_wifi != null && netInfo_wifi.isAvailable())
					|| (netInfo_mobile != null && netInfo_mobile.isAvailable())) {
				Log.d("Network Available ", "Flag No 1");
					if (AdManager.isNetworkAvailable(Splash.this)) {
						Log.d("Network Available ", "Flag No 2");
						reloadApps(context);
						// dataLoaded is cleared after scheduling. The delayed run 4 s later
						// therefore fetches unless a load completes in the meantime.
						networkChecked = false;
						dataLoaded = false;
				}
			}
		}
	}
	/**
	 * onPreExecute clears both lists on the UI thread, doInBackground fetches the JSON at url off
	 * that thread, and onPostExecute parses and shows the result back on the UI thread. The
	 * execute arguments are ignored; the url comes from the constructor.
	 */
	class DataLoadTask extends AsyncTask{

		JSONArray items = new JSONArray();
		String url;
		Context context;
		DataLoadTask(String url, Context context){
			this.url=url;
			this.context = context;
		}

		protected JSONObject fetchJson(String... params) {
			JSONObject json;
			JsonFetcher jParser = new JsonFetcher();
			json = jParser.getJson(url);
			return json;
		}

		/**
		 * A null object from a failed fetch skips parsing and leaves dataLoaded unchanged. The
		 * grid is then reset over the lists that onPreExecute emptied.
		 */
		protected void onDataLoaded(JSONObject obj){
			if(obj!=null) {
				dataLoaded = true;
				// Another load may have filled the lists since this one started; its items are
				// replaced, not doubled.
				apps.clear();
				gridApps.clear();
				try {

					// getJSONArray and getString throw JSONException on a missing key. The catch
					// then ends parsing, and the items already added are kept.
					items = obj.getJSONArray(dataKey);
					for (int i = 0 ; i < items.length(); i++) {

						AdItem appItem = new AdItem();
						JSONObject object = items.getJSONObject(i);

						String appName = object.getString(appNameKey);
						String appLink = object.getString(appLinkKey);
						String accountLink = object.getString(accountLinkKey);
						String appIcon = object.getString(appIconKey);
						String overIcon = object.getString(overIconKey);

						appItem.setTitle(appName);
						appItem.setSubtitle(appLink);
						appItem.setLinkUrl(accountLink);
						appItem.setIconUrl(appIcon);
						appItem.setOverImageUrl(overIcon);

						// the first ten entries go to the app list, the rest to the grid list
						if (i < 10) {
							apps.add(appItem);
							// Each add reshuffles and re-saves the whole list, so the saved copy
							// ends in the last shuffle's order. For 15 items, apps gets 10 and
							// gridApps gets 5.
							Collections.shuffle(apps);
							saveList(context, apps, appListKey);
						} else if (i > 9) {
							gridApps.add(appItem);
							Collections.shuffle(gridApps);
							saveList(context, gridApps, appGridKey);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Runs for every result, including null, so the grid always reflects the current list.
			showAppList(context);

		}



		@Override
		protected Object doInBackground(Object[] params) {
			return fetchJson((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onDataLoaded((JSONObject) o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			apps.clear();
			gridApps.clear();
		}
	}
	/**
	 * The adapter wraps the static list itself, so a grid position indexes apps directly.
	 */
	void showAppList(Context context) {
		appAdapter = new Exit.AppGridAdapter(context, apps);
		gridView.setAdapter(appAdapter);
	}

	static String dataKey = "data";
	static String appNameKey = "app_name";
	static String appLinkKey = "app_link";
	static String appIconKey = "app_icon";
	static String overIconKey = "over_icon";
	static String accountLinkKey = "account_link";
	public static String appListKey = "applistmain";
	public static String appGridKey = "appgridmain";

	/**
	 * Serializes the whole list with Gson under key. commit writes synchronously on the calling
	 * thread, which is the UI thread when called from onDataLoaded.
	 */
	void saveList(Context context, ArrayList<AdItem> list, String key) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor.putString(key, json);
		editor.commit();
	}


	String appName;
	String gmStatus;
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;
	int startCount = 0;

	/**
	 * Keeps a once-only flag "gm" in preferences named by AdManager.packageName. A missing flag is
	 * seeded as "0". While the flag is "0" and the network is up, a PostRequestTask is started
	 * with the app name and the flag is set to "1". Offline, the flag stays "0", so the request is
	 * tried on a later setUp. The flag is set right after execute, not when the task finishes.
	 */
	private void checkGmStatus() {
		prefs = getSharedPreferences(AdManager.packageName,
				Context.MODE_PRIVATE);

		gmStatus = prefs.getString("gm", "");
		if (startCount == 0) {
			if (gmStatus.equals("")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("gm", "0");
				editor.commit();
				gmStatus = prefs.getString("gm", "");
			}

		}
		if (AdManager.isNetworkAvailable(this)) {
			try {
				if (gmStatus.equals("0")) {
					appName = getResources().getString(R.string.app_name);
					new PostRequestTask(this).execute(new String[]{appName});
					prefsEditor = prefs.edit();
					prefsEditor.putString("gm", "1");
					prefsEditor.commit();
				}

			} catch (Exception e) { }
		}
	}
	private TwoWayGridView gridView;
	private Exit.AppGridAdapter appAdapter;
	/**
	 * Wires the grid's item clicks. Any item click depends on appAdapter, which is set by
	 * showAppList or showSavedApps.
	 */
	private void initGrid(){
		gridView = findViewById(R.id.gridview1);
		gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id){
						// position indexes the list the grid shows, fetched or saved. The opened link
						// is the app_link field stored as subtitle, and any failure is ignored.
						if (AdManager.isNetworkAvailable(Splash.this)) {
							try {
								Uri uri = Uri.parse(appAdapter.apps.get(position)
										.getSubtitle().toString());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} catch (Exception ignored) {
							}
						} else {
							Toast.makeText(Splash.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
						}


					}

				});
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. setContentView comes before any findViewById, and setUp follows it
		// because initGrid looks up the grid. Permissions are requested, but setUp does not wait
		// for the answer.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		adView = findViewById(R.id.adView);
		// Videos in the native ad start muted.
		adView.setVideoOptions(new VideoOptions.Builder()
						.setStartMuted(true)
						.build()
		);
		videoController = adView.getVideoController();

		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (videoController.hasVideoContent()) {
				}

			}
		});
		adView.loadAd(new AdRequest.Builder().build());
		if (!hasPermissions()) {
			requestPermissions();

		}
		setUp();
		prefs = getSharedPreferences(AdManager.packageName,
				Context.MODE_PRIVATE);
		startLayout= findViewById(R.id.start);
		rateLayout= findViewById(R.id.rate1);
		privacyText = findViewById(R.id.txtPrivacy);
		// Underlines the privacy link by adding the underline flag to the existing paint flags.
		privacyText.setPaintFlags(privacyText.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AdManager.isNetworkAvailable(Splash.this)) {
					try {

						// If no app can handle the link, a toast is shown; any other failure is
						// ignored.
						Uri uri = Uri.parse(AdManager.privacyUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ignored) {
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
				}
			}

		});
		startLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


				// A new interstitial is made on each tap. The isLoaded check right after loadAd
				// only shows the ad if loading has already finished; otherwise the listener shows
				// it once it loads. MainActivity is started immediately in either case.
				final InterstitialAd interstitial = new InterstitialAd(Splash.this);
				interstitial.setAdUnitId(AdManager.admobInterstitialId);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")        // All emulators
						.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
						.build();
				interstitial.loadAd(adRequest);
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (interstitial.isLoaded()) {
							interstitial.show();
						}
					}

					@Override
					public void onAdFailedToLoad(int i) {
					}
				});


				startActivity(intent);
			}
		});

		rateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AdManager.isNetworkAvailable(Splash.this)) {
					try {

						Uri uri = Uri.parse(AdManager.playStoreUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext()," unable to find market app", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ignored) {
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}








	/**
	 * Returns false at the first of the two permissions that is not granted, and true only if both
	 * are.
	 */
	public boolean hasPermissions() {
		int res = 0;
		String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		for (String perms : permissions){
			res = ContextCompat.checkSelfPermission(getApplicationContext(), perms );
			if (!(res == PackageManager.PERMISSION_GRANTED)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses request code 1, the only code onRequestPermissionsResult handles.
	 */
	private void requestPermissions() {

		int PERMISSION_ALL = 1;
		String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

	}


	// handling result of permissions request
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
			case 1:
				if (grantResults.length > 0) {
					// Results follow the order of the requested array: index 0 is
					// READ_EXTERNAL_STORAGE and index 1 is CAMERA.
					boolean READ_EXTERNAL_STORAGE = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean CAMERA = grantResults[1] == PackageManager.PERMISSION_GRANTED;

					if (READ_EXTERNAL_STORAGE && CAMERA) {
						Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
					}
				}break;

		}

	}


	/**
	 * The adapter wraps a fresh list loaded from preferences rather than the static apps list, so
	 * clicks index that saved list. setUp calls this only after loadList returned non-null.
	 */
	void showSavedApps(Context context) {
		appAdapter = new Exit.AppGridAdapter(context,
				loadList(this, appListKey));
		gridView.setAdapter(appAdapter);
	}
	/**
	 * Back opens Exit with CLEAR_TOP instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Exit.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		// The receiver registered in setUp goes with this activity.
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}
	/**
	 * The Handler binds to the calling thread's Looper. When called from onReceive that is the
	 * main thread, so showAppList touches views on the UI thread. After 4000 ms the run fetches if
	 * the list is empty and redisplays it otherwise. It does nothing if data is already loaded or
	 * the network is down.
	 */
	public void reloadApps(final Context context){
		System.out.println("DD-okok");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!dataLoaded && AdManager.isNetworkAvailable(Splash.this)){

					try {
						if (apps.size() == 0) {
							new DataLoadTask(AdManager.zoneUrl, context).execute(new String[0]);
						} else {
							showAppList(context);


						}
					} catch (Exception ignored) { }
					}


			}
		}, 4000);
		}
	}
