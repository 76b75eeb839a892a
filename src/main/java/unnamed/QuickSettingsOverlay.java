/*
 * Builds and runs a full-screen overlay window with three panels: a list of stored apps, a list of
 * stored contacts, and quick toggles for Wi-Fi, Bluetooth, ringer, rotation, airplane mode,
 * auto-brightness and the camera torch. show must be called first, since it attaches the passed
 * view inside a RootKeyLayout, fills the lists and their parallel arrays, reads each setting once
 * to pick the starting icon and label, and wires every listener. Tapping a contact opens a second
 * window with the photo, the matching rows of the device call log, and dial, call and message
 * buttons. Leaving the overlay removes the root window, nulls overlayView as the mark that it is
 * gone, and stops then starts the BegaBaa service. Entry and exit animations are sequenced by
 * Handler-posted tasks with fixed millisecond delays, and the sequence depends on a mode read from
 * the "Theme" preferences.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zone.sidebar.BegaBaa;
import zone.sidebar.R;

/**
 * One instance holds all views and state of one overlay session. The inner listener and task
 * classes are non-static, so they read and write these fields directly, and most of them assume
 * show has already assigned the views they touch.
 */
public class QuickSettingsOverlay {

    /**
     * Log tag used when a brightness read fails.
     */
    private static final String TAG = "tag";

    /**
     * Backs the app list. show hands this list to the adapter and then appends one entry per
     * stored app, in the same order as packageNames.
     */
    private List<DrawableAppEntry> appInfos = new ArrayList<DrawableAppEntry>();
    /**
     * Backs the contact list. loadContacts appends to it in the same order as it fills
     * contactNames, contactNumbers and contactPhotoUris, so one list position indexes all four.
     */
    private List<AppEntry> contacts = new ArrayList<AppEntry>();

    /**
     * overlayView is non-null while the main window is attached and callView while the contact
     * window is. Every removal path checks the matching field and then nulls it, so each attached
     * window is removed at most once.
     */
    private View overlayView, callView;
    private RelativeLayout rootLayout, mainPanel, fullPanel, togglePanel, topPanel, appsPanel, peoplePanel, callOverlay;
    private LinearLayout bottomPanel;
    private RecyclerView appListView;
    private RecyclerView contactListView;
    private RecyclerView recentCallsView;
    private RecentAppAdapter appAdapter;
    private ContactListAdapter contactAdapter;
    private RecentsAdapter callRecordAdapter;
    private AppDatabase appLoader;
    private Context context;
    private ShortcutDatabaseHelper contactLoader;
    private ContentResolver contentResolver;
    private ImageView backgroundImage, callContactIcon, secondaryContactIcon;
    private Bitmap wallpaper, contactPhoto, callPhoto;
    private TextView wifiText, bluetoothText, soundText, rotationText, batteryUsageText, airplaneText, autoBrightText, flashText, noCallText, contactNameText;
    private ImageButton wifiButton, bluetoothButton, soundButton, rotateButton, batteryUsageButton, airplaneButton, autoBrightButton, flashButton, messageButton, callButton, dialButton;
    /**
     * The opened camera while the torch is lit, null otherwise.
     */
    private Camera camera;
    /**
     * Parallel arrays filled by loadContacts and indexed by contact list position. The phone
     * number is taken from each entry's package name field.
     */
    private String[] contactNames;
    private String[] contactPhotoUris;
    private String[] contactNumbers;
    /**
     * Scratch copy of the close counter, read from and written back to the "MyPrefsFile"
     * preferences by the close tasks.
     */
    private int backCounter;
    /**
     * Last brightness mode read by readBrightnessMode. It starts at 0, the value of
     * SCREEN_BRIGHTNESS_MODE_MANUAL, and keeps its old value whenever a read is skipped or fails.
     */
    private int brightnessMode;

    private WindowManager windowManager;
    /**
     * Per-app scratch values used only while show builds appInfos.
     */
    private Drawable appIcon;
    private DrawableAppEntry appInfo;
    /**
     * The default Bluetooth adapter, or null when the device has none. BluetoothToggleListener
     * does nothing while it is null.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * packageNames is parallel to appInfos and sized from AppDatabase.getCount; appIndex is the
     * next free slot while show fills it.
     */
    private int appIndex;
    private String[] packageNames;
    private List<DrawableAppEntry> loadedApps = new ArrayList<DrawableAppEntry>();

    private boolean ready = true;
    /**
     * True while the torch is off; FlashToggleListener flips it after each successful step.
     */
    private boolean flashOff = true;
    public Boolean manualBrightness = false;
    /**
     * Set when loadCallHistory finds at least one matching call, and reset to false once used, so
     * the next contact starts clear.
     */
    private Boolean callMatched = false;
    /**
     * Parameters of the contact window, rebuilt on each contact tap.
     */
    WindowManager.LayoutParams callLayoutParams;

    private HashMap<String, String> callMap;
    /**
     * Rows shown by the call history adapter. loadCallHistory appends matching calls here.
     */
    private List<CallLogEntry> callEntries = new ArrayList<CallLogEntry>();

    /**
     * Scans the whole device call log and appends one CallLogEntry for each call whose number
     * equals selectedItem, either as given or with "+91" put in front. For example, selectedItem
     * "9876" matches stored numbers "9876" and "+919876" but not "09876". Each entry carries a
     * direction label, the date text, the duration with " Sec" appended, and the photo and letter
     * passed in. callRecordAdapter and noCallText must already belong to the current contact
     * window.
     */
    private void loadCallHistory(String selectedItem, Bitmap photo, String letter) {
        // The adapter is cleared first. callEntries is a field that outlives each contact window,
        // and the scan below only appends to it.
        callRecordAdapter.clear();
        // Without the call-log permission the query would throw, so no calls are shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            noCallText.setVisibility(View.VISIBLE);
            return;
        }
        StringBuffer sb = new StringBuffer();
        // A null projection, selection and sort order fetch every column of every row in the
        // provider's default order.
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        // Column indexes are looked up once and reused for every row.
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        sb.append("Call Details :");
        // Every row is visited, and one contact can match several calls, each adding its own
        // entry.
        while (managedCursor.moveToNext()) {
            String phNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            String callDate = managedCursor.getString(date);
            // The DATE column holds milliseconds since the epoch, so it becomes a Date directly. A
            // missing or non-numeric value throws NumberFormatException.
            Date callDayTime = new Date(Long.valueOf(callDate));
            String callDuration = managedCursor.getString(duration);
            String dir = null;
            callMap = new HashMap<String, String>();
            // The TYPE column is parsed as an int. Codes other than outgoing, incoming and missed
            // are labelled "Other".
            int dircode = Integer.parseInt(callType);
            switch (dircode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    dir = "Out-Going";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    dir = "In-Coming";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    dir = "Missed";
                    break;
                default:
                    dir = "Other";
            }
            sb.append("\nPhone Number:--- " + phNumber + " \nCall Type:--- " + dir + " \nCall Date:--- " + callDayTime + " \nCall duration in sec :--- " + callDuration);
            // The comparison is exact: no spaces, dashes or other prefixes are stripped, so "98
            // 76" would not match "9876".
            String prePhNumber = "+91"+selectedItem;
            if (selectedItem.equals(phNumber) || prePhNumber.equals(phNumber)) {
                // The duration column is in seconds and is shown as text, e.g. "42 Sec".
                callEntries.add(new CallLogEntry(dir, callDayTime.toString(), callDuration + " Sec", photo, letter));
                callMatched = true;
            }
            sb.append("\n----------------------------------");
        }
        // noCallText ends up hidden when at least one call matched and shown otherwise.
        if(callMatched){
            noCallText.setVisibility(View.GONE);
            callMatched = false;
        } else {
            noCallText.setVisibility(View.VISIBLE);
        }
        managedCursor.close();
    }

    /**
     * Reports airplane mode, treating any non-zero value as on and a missing value as off. Before
     * API 17 the key is read from Settings.System, where it lived on those versions. The
     * Settings.Global key is a compile-time string constant, so it is inlined and no Global class
     * is needed at run time there.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Reads every stored entry from ShortcutDatabaseHelper, loads the photo of each one with a
     * photo URI, and appends one AppEntry per row to contacts while filling the three arrays at
     * the same index. The arrays are sized by getEntryCount, so that count must equal the number
     * of entries getAllEntries returns, or the writes run past the end. Calling it again appends
     * to contacts again while replacing the arrays.
     */
    public void loadContacts() {
        contactLoader = new ShortcutDatabaseHelper(context);
        List<AppEntry> loadedContacts = contactLoader.getAllEntries();
        contactNames = new String[contactLoader.getEntryCount()];
        contactPhotoUris = new String[contactLoader.getEntryCount()];
        contactNumbers = new String[contactLoader.getEntryCount()];
        int i = 0;
        for (AppEntry contact : loadedContacts) {
            if (contact.getUri() != null) {
                try {
                    // The bitmap is decoded through the content resolver. An unreadable URI throws
                    // IOException, which leaves a null photo but keeps the row.
                    contactPhoto = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(contact.getUri()));
                } catch (IOException e) {
                    e.printStackTrace();
                    contactPhoto = null;
                }
                // Both branches fill the arrays with the same values; only the photo passed to the
                // new entry differs.
                contactNames[i] = contact.getName();
                contactNumbers[i] = contact.getPackageName();
                contactPhotoUris[i] = contact.getUri();
                contacts.add(new AppEntry(contact.getName(), contact.getPackageName(), contactPhoto, contact.getUri()));
            } else {
                contacts.add(new AppEntry(contact.getName(), contact.getPackageName(), null, contact.getUri()));
                contactNames[i] = contact.getName();
                contactNumbers[i] = contact.getPackageName();
                contactPhotoUris[i] = contact.getUri();
            }
            // i advances for every entry, with or without a photo, so the array index stays equal
            // to the list position.
            i++;
        }
    }

    /**
     * Reads SCREEN_BRIGHTNESS_MODE into brightnessMode, and points contentResolver at the given
     * context's resolver for the writes AutoBrightnessListener makes. From API 23 the read happens
     * only while the app holds write-settings permission; otherwise brightnessMode keeps its
     * previous value.
     */
    protected void readBrightnessMode(Context context) {
        contentResolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // getInt without a default throws SettingNotFoundException when the setting is
                // absent. The catch only logs it and leaves the field unchanged.
                brightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            if (Settings.System.canWrite(context)) {
                try {
                    brightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Attaches the overlay and fills it. It must run before any listener or task here, since they
     * all use the views, lists and arrays it sets. The view is wrapped in RootKeyLayout so the
     * Back key and the window's detach reach this class, then added with the caller's params.
     * Afterwards it loads the app and contact lists, then reads each system setting once to pick
     * the starting icon and label of each toggle and wires its listener.
     */
    public void show(Context baseContext, View overlay, WindowManager wmgr, WindowManager.LayoutParams params, Bitmap wallpaper) {
        context = baseContext;
        overlayView = overlay;
        this.wallpaper = wallpaper;
        // context.MODE_PRIVATE reaches the static constant through an instance; it is the same
        // value as Context.MODE_PRIVATE.
        SharedPreferences pref = context.getSharedPreferences("Theme", context.MODE_PRIVATE);
        // This "back" key lives in the "Theme" file, default 1. It is separate from the "back"
        // counter that the close tasks keep in "MyPrefsFile", so raising the counter never changes
        // the mode.
        final int mode = pref.getInt("back", 1);
        // RootKeyLayout receives baseContext twice: once as the view's own context, and once for
        // the animations and service calls its tasks make.
        rootLayout = new RootKeyLayout(baseContext, mode, baseContext);
        rootLayout.addView(overlayView);
        wmgr.addView(rootLayout, params);
        mainPanel = overlayView.findViewById(R.id.main);
        mainPanel.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.fade_in));
        appsPanel = overlayView.findViewById(R.id.apps);
        peoplePanel = overlayView.findViewById(R.id.people);
        togglePanel = overlayView.findViewById(R.id.toggle);
        backgroundImage = overlayView.findViewById(R.id.backg);
        // Tapping the background closes the overlay with a mode-dependent exit sequence like the
        // Back key's.
        backgroundImage.setOnClickListener(new BackgroundClickListener(mode, baseContext));
        // Mode 1 staggers the entry: apps slide in at once, people are revealed at 200 ms and
        // toggles at 300 ms. Each is hidden first so it stays out of view until its task runs.
        if (mode == 1) {
            peoplePanel.setVisibility(View.GONE);
            togglePanel.setVisibility(View.GONE);
            appsPanel.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.slide_in));
            new Handler().postDelayed(new ShowPeoplePanelTask(baseContext), 200);
            new Handler().postDelayed(new ShowTogglePanelTask(baseContext), 300);
        } else {
            togglePanel.setVisibility(View.GONE);
            appsPanel.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.slide_in));
            peoplePanel.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.slide_inl));
            new Handler().postDelayed(new FadeInTogglePanelTask(baseContext), 600);
        }

        appLoader = new AppDatabase(baseContext);
        appIndex = 0;
        // Sized from getCount while filled from getAll below; the two must agree, or the loop
        // writes past the end.
        packageNames = new String[appLoader.getCount()];
        appListView = overlayView.findViewById(R.id.recapp);
        appListView.setLayoutManager(new LinearLayoutManager(baseContext));
        // The adapter is handed appInfos while it is still empty; the loop below appends to that
        // same list.
        appAdapter = new RecentAppAdapter(baseContext, appInfos);
        appListView.setAdapter(appAdapter);
        loadedApps = appLoader.getAll();
        for (DrawableAppEntry app : loadedApps) {
            try {
                // A package that is no longer installed gets a null icon but keeps its row and
                // package name, so positions stay aligned.
                appIcon = baseContext.getPackageManager().getApplicationIcon(app.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appIcon = null;
            }
            appInfo = new DrawableAppEntry(app.getName(), appIcon, app.getPackageName());
            appInfos.add(appInfo);
            // The package name at each index matches the appInfos entry at the same position,
            // which AppClickHandler relies on.
            packageNames[appIndex] = app.getPackageName();
            appIndex++;
        }
        // Taps on rows are caught by RecyclerClickListener and passed to AppClickHandler with the
        // tapped position.
        appListView.addOnItemTouchListener(new RecyclerClickListener(baseContext.getApplicationContext(), appListView, new AppClickHandler(baseContext)));

        contactListView = overlayView.findViewById(R.id.recpeo);
        contactListView.setLayoutManager(new LinearLayoutManager(baseContext));
        contactAdapter = new ContactListAdapter(baseContext, contacts);
        contactListView.setAdapter(contactAdapter);
        // The arrays that ContactClickHandler indexes are built here, so contact taps depend on
        // this call having run.
        loadContacts();
        contactListView.addOnItemTouchListener(new RecyclerClickListener(baseContext.getApplicationContext(), contactListView, new ContactClickHandler(baseContext)));

        wifiButton = overlayView.findViewById(R.id.wifid);
        bluetoothButton = overlayView.findViewById(R.id.blue);
        soundButton = overlayView.findViewById(R.id.sound);
        rotateButton = overlayView.findViewById(R.id.data);
        batteryUsageButton = overlayView.findViewById(R.id.datause);
        airplaneButton = overlayView.findViewById(R.id.airo);
        autoBrightButton = overlayView.findViewById(R.id.auto);
        flashButton = overlayView.findViewById(R.id.flash);

        wifiText = overlayView.findViewById(R.id.wifit);
        bluetoothText = overlayView.findViewById(R.id.bluet);
        soundText = overlayView.findViewById(R.id.soundt);
        flashText = overlayView.findViewById(R.id.flasht);
        airplaneText = overlayView.findViewById(R.id.airot);
        autoBrightText = overlayView.findViewById(R.id.autot);
        rotationText = overlayView.findViewById(R.id.datat);
        batteryUsageText = overlayView.findViewById(R.id.datauset);

        // The selected state lets a marquee ellipsize scroll, if the layout sets one.
        // autoBrightText is selected only in the manual branch below.
        wifiText.setSelected(true);
        bluetoothText.setSelected(true);
        airplaneText.setSelected(true);
        flashText.setSelected(true);
        soundText.setSelected(true);
        rotationText.setSelected(true);
        batteryUsageText.setSelected(true);

        // Each toggle below reads the current system state once here; from then on only its
        // listener updates the icon and label.
        WifiManager wifiManager = (WifiManager) baseContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.wifi_on));
            wifiText.setText("Wifi : On");
        } else {
            wifiButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.wifi_off));
            wifiText.setText("Wifi : Off");
        }
        wifiButton.setOnClickListener(new WifiToggleListener(wifiManager, baseContext));

        try {
            // If the Bluetooth classes are absent at run time, NoClassDefFoundError skips the
            // whole block, so the button keeps its layout icon and gets no listener.
            BluetoothManager bluetoothManager = (BluetoothManager) baseContext.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // With no adapter, the icon and label stay as the layout defines them; the listener is
            // still attached but does nothing.
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.blue_on));
                    bluetoothText.setText("Bluetooth : On");
                } else {
                    bluetoothButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.blue_off));
                    bluetoothText.setText("Bluetooth : Off");
                }
            }
            bluetoothButton.setOnClickListener(new BluetoothToggleListener(baseContext));
        } catch (NoClassDefFoundError error) {

        }

        AudioManager audio = (AudioManager) baseContext.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate counts as sound on; only silent shows the off icon.
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            soundButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sound_on));
            soundText.setText("Sound : Normal");
        } else {
            soundButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.sound_off));
            soundText.setText("Sound : Silent");
        }
        soundButton.setOnClickListener(new SoundToggleListener(audio, baseContext));

        if (isAirplaneModeOn(baseContext)) {
            airplaneButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.aero_on));
            airplaneText.setText("Aeroplane Mode : On");
        } else {
            airplaneButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.aero_off));
            airplaneText.setText("Aeroplane Mode : Off");
        }
        airplaneButton.setOnClickListener(new AirplaneToggleListener(baseContext));

        // From API 23 the rotation state is shown only while write-settings permission is held;
        // otherwise the button keeps its layout icon and its clicks do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(baseContext)) {
                // A missing setting reads as 0 and shows as off; any non-zero value shows as on.
                if (Settings.System.getInt(baseContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    rotateButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.rotate_off));
                    rotationText.setText("Rotation : Off");
                    rotationText.setTextColor(baseContext.getResources().getColor(R.color.white));
                } else {
                    rotateButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.rotate_on));
                    rotationText.setText("Rotation : On");
                    rotationText.setTextColor(baseContext.getResources().getColor(R.color.white));
                }
            }
        } else {
            if (Settings.System.getInt(baseContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                rotateButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.rotate_off));
                rotationText.setText("Rotation : Off");
                rotationText.setTextColor(baseContext.getResources().getColor(R.color.white));
            } else {
                rotateButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.rotate_on));
                rotationText.setText("Rotation : On");
                rotationText.setTextColor(baseContext.getResources().getColor(R.color.white));
            }
        }
        rotateButton.setOnClickListener(new RotationToggleListener(baseContext));

        // Battery usage is not a toggle. Its icon and label are fixed, and a click leaves the
        // overlay for the system screen.
        batteryUsageButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.battery));
        batteryUsageText.setText("Battery Usage");
        batteryUsageButton.setOnClickListener(new PowerUsageListener(baseContext));

        // The torch always starts shown as off, since no camera is held when the overlay opens.
        flashButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.flash_off));
        flashText.setText("Flash : Off");
        // Without a flash the button gets no listener, and a toast appears each time the overlay
        // opens.
        if (baseContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setOnClickListener(new FlashToggleListener(baseContext));
        } else {
            Toast.makeText(baseContext, "No Flash Available", Toast.LENGTH_SHORT).show();
        }

        //Brightness Mode
        contentResolver = baseContext.getContentResolver();
        // Reads the mode before the checks below. A skipped read leaves the value from any earlier
        // read, or 0 if none happened.
        readBrightnessMode(baseContext);
        // manualBrightness is false while the system is in automatic mode and true while it is
        // manual. The label text follows the system mode, not the field.
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            manualBrightness = false;
            autoBrightButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.auto_bright));
            autoBrightText.setText("Auto-Brightness : On");
        }
        // When no read has ever succeeded, brightnessMode is still 0, the manual value, so this
        // branch runs and the button shows auto-brightness off.
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            manualBrightness = true;
            autoBrightButton.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.norm_bright));
            autoBrightText.setText("Auto-Brightness : Off");
            autoBrightText.setSelected(true);
        }
        autoBrightButton.setOnClickListener(new AutoBrightnessListener(baseContext));

    }

    /**
     * Launches the tapped app: removes the main window, restarts BegaBaa, then starts the app's
     * launch activity in a new task.
     */
    class AppClickHandler implements ItemListener {
        final Context context;

        AppClickHandler(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (overlayView != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                overlayView = null;
            }
            // Stopping before starting makes the service go through a fresh start whether or not
            // it was running.
            context.stopService(new Intent(context, BegaBaa.class));
            context.startService(new Intent(context, BegaBaa.class));
            // The position indexes packageNames, which was filled in list order in show.
            // An app that was uninstalled, or has no launcher activity, has no launch intent.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageNames[position]);
            if (intent != null) {
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK; every launch in this class adds it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        /**
         * Long presses on an app do nothing.
         */
        @Override
        public void onItemLongClick(View view, int position) {

        }

    }

    /**
     * Opens the contact window for the tapped position. It inflates a fresh layout inside a
     * CallOverlayLayout, fills photo, name and call history from the parallel contact arrays,
     * wires the dial, call and message buttons, and adds it as a second window over the main one.
     * Each tap builds new views and replaces the shared fields that point at them.
     */
    class ContactClickHandler implements ItemListener {
        final Context context;

        ContactClickHandler(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onItemClick(View view, int position) {
            windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            // A full-screen system alert window. FLAG_NOT_FOCUSABLE is not set, so the window can
            // take focus and its CallOverlayLayout receives the Back key.
            callLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            LayoutInflater layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Inflated with a null parent, so the layout's root layout parameters are not applied;
            // addView gives it defaults.
            callView = layoutInflater.inflate(R.layout.call_madakke, null);
            callOverlay = new CallOverlayLayout(context);
            callOverlay.addView(callView);

            callContactIcon = callView.findViewById(R.id.contacticon);
            secondaryContactIcon = callView.findViewById(R.id.contacticon2);
            messageButton = callView.findViewById(R.id.mess);
            callButton = callView.findViewById(R.id.call);
            dialButton = callView.findViewById(R.id.dial);
            noCallText = callView.findViewById(R.id.nocall);
            // A stored photo URI shows the photo and hides the second icon; no URI shows the
            // second icon instead. A URI that fails to load sets a null bitmap, leaving the first
            // icon blank while the second stays hidden.
            if (contactPhotoUris[position] != null) {
                try {
                    // Uses the outer class's context, which show set from the same context this
                    // handler was given.
                    callPhoto = MediaStore.Images.Media.getBitmap(QuickSettingsOverlay.this.context.getContentResolver(), Uri.parse(contactPhotoUris[position]));
                } catch (IOException e) {
                    e.printStackTrace();
                    callPhoto = null;
                }
                callContactIcon.setImageBitmap(callPhoto);
                secondaryContactIcon.setVisibility(View.GONE);
            } else {
                secondaryContactIcon.setVisibility(View.VISIBLE);
            }

            topPanel = callView.findViewById(R.id.top);
            bottomPanel = callView.findViewById(R.id.bottom);
            fullPanel = callView.findViewById(R.id.full);
            contactNameText = callView.findViewById(R.id.name);

            // Top and bottom slide in while the whole panel fades in; CallOverlayLayout plays the
            // matching exit animations on Back.
            topPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidetop));
            bottomPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidebot));
            Drawable blurredWallpaper = new BitmapDrawable(wallpaper);
            fullPanel.setBackgroundColor(context.getResources().getColor(R.color.trans));
            fullPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            contactNameText.setText(contactNames[position]);

            // Each button listener captures the position, so it later reads the same row of
            // contactNumbers.
            dialButton.setOnClickListener(new DialClickListener());
            callButton.setOnClickListener(new CallClickListener(position));
            messageButton.setOnClickListener(new SmsClickListener(position));

            recentCallsView = callView.findViewById(R.id.recents);
            recentCallsView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter over callEntries is made for each window, then loadCallHistory clears
            // it and fills it.
            callRecordAdapter = new RecentsAdapter(context, callEntries);
            recentCallsView.setAdapter(callRecordAdapter);
            // Without a URI, null is passed rather than callPhoto, which may still hold an earlier
            // contact's photo.
            if(contactPhotoUris[position] != null){
               // The first character of the name is used as the letter shown for the contact. An
               // empty name gives an empty letter.
               loadCallHistory(contactNumbers[position], callPhoto, contactNames[position].substring(0, Math.min(1, contactNames[position].length())));
            } else {
                loadCallHistory(contactNumbers[position], null, contactNames[position].substring(0, Math.min(1, contactNames[position].length())));
            }
            // The window is added last, after its views, listeners and call rows are ready.
            windowManager.addView(callOverlay, callLayoutParams);
        }

        /**
         * Long presses on a contact do nothing.
         */
        @Override
        public void onItemLongClick(View view, int position) {

        }

        /**
         * Closes the contact window, then the main window, restarts BegaBaa and opens the dialer.
         * No number is filled in, since the intent carries no data.
         */
        class DialClickListener implements View.OnClickListener {
            Context context;
            @Override
            public void onClick(View view) {
                // context is read from the enclosing handler at click time.
                context = ContactClickHandler.this.context;
                if (callView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(callOverlay);
                    callView = null;
                }
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
                context.stopService(new Intent(context, BegaBaa.class));
                context.startService(new Intent(context, BegaBaa.class));
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        /**
         * Closes both windows, restarts BegaBaa and opens a messaging app addressed to the contact
         * through an sms: URI built from the stored number, e.g. "sms:9876".
         */
        class SmsClickListener implements View.OnClickListener {
            Context context;
            final int position;

            SmsClickListener(int position){
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                context = ContactClickHandler.this.context;
                // The contact window is removed before the main one; each removal is skipped when
                // its field is already null.
                if (callView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(callOverlay);
                    callView = null;
                }
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
                context.stopService(new Intent(context, BegaBaa.class));
                context.startService(new Intent(context, BegaBaa.class));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"+contactNumbers[position]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        /**
         * Closes both windows, restarts the service and places a call straight away with
         * ACTION_CALL. This needs the call permission; without it only a toast is shown.
         */
        class CallClickListener implements View.OnClickListener {
            Context context;
            final int position;

            CallClickListener(int position){
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                context = ContactClickHandler.this.context;
                if (callView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(callOverlay);
                    callView = null;
                }
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
                context.stopService(new Intent(context, BegaBaa.class));
                context.startService(new Intent(context, BegaBaa.class));
                // The tel: URI is the stored number with the scheme put in front, e.g. "tel:9876".
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contactNumbers[position]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The permission is checked after both windows are already closed, so a refusal
                // still ends the overlay session.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Call permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Root view of the contact window. It takes the Back key to animate the window out and
         * remove it, and passes every other key on.
         */
        class CallOverlayLayout extends RelativeLayout {

            CallOverlayLayout(Context context) {
                super(context);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the key-down of Back is acted on and consumed; the matching key-up goes to
                // the default dispatch.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (callView != null) {
                        topPanel.startAnimation(
                                AnimationUtils.loadAnimation(context, R.anim.slidetop2));
                        bottomPanel.startAnimation(
                                AnimationUtils.loadAnimation(context, R.anim.slidebot2));
                        fullPanel.startAnimation(
                                AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        // Removal is delayed 504 ms so the exit animations can play while the
                        // window is still attached.
                        new Handler().postDelayed(new RemoveOverlayTask(), 504);
                    }
                    // Back is consumed whether or not the window is still open.
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }

            /**
             * Delayed second half of the Back sequence: takes the contact window off the screen.
             */
            class RemoveOverlayTask implements Runnable {
                @Override
                public void run() {
                    // A second Back or a button may already have removed the window.
                    if (callView != null) {
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(callOverlay);
                        callView = null;
                    }
                }
            }
        }
    }

    /**
     * Opens the system battery usage screen, then closes the main window and restarts BegaBaa.
     * Here the activity is started before the window is removed.
     */
    class PowerUsageListener implements View.OnClickListener {
        final Context context;

        PowerUsageListener(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (overlayView != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                overlayView = null;
            }
            context.stopService(new Intent(context, BegaBaa.class));
            context.startService(new Intent(context, BegaBaa.class));
        }
    }

    /**
     * Flips the system brightness mode between automatic and manual and updates the button to
     * match. It reads the current mode first, writes the opposite, and sets manualBrightness to
     * the new state. From API 23 it does nothing unless write-settings permission is held.
     */
    class AutoBrightnessListener implements View.OnClickListener {
        final Context context;

        AutoBrightnessListener(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                readBrightnessMode(context);
                // The two checks are separate ifs, but at most one runs: putInt changes the system
                // setting, not brightnessMode. If the mode read is automatic, the first block
                // writes manual; the second check still sees automatic and is skipped.
                if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    manualBrightness = true;
                    // Only the pre-23 path shows this hint.
                    Toast.makeText(context, "Long Press to manually adjust Brightness", Toast.LENGTH_SHORT).show();
                    autoBrightButton.setImageDrawable(context.getResources().getDrawable(R.drawable.norm_bright));
                    autoBrightText.setText("Auto-Brightness : Off");
                    autoBrightText.setTextColor(context.getResources().getColor(R.color.white));
                    // Writes through contentResolver, which readBrightnessMode has just set from
                    // this context.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    manualBrightness = false;
                    autoBrightButton.setImageDrawable(context.getResources().getDrawable(R.drawable.auto_bright));
                    autoBrightText.setText("Auto-Brightness : On");
                    autoBrightText.setTextColor(context.getResources().getColor(R.color.white));
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
            } else {
                if (Settings.System.canWrite(context)) {
                    readBrightnessMode(context);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        manualBrightness = true;
                        autoBrightButton.setImageDrawable(context.getResources().getDrawable(R.drawable.norm_bright));
                        autoBrightText.setText("Auto-Brightness : Off");
                        autoBrightText.setTextColor(context.getResources().getColor(R.color.white));
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        manualBrightness = false;
                        autoBrightButton.setImageDrawable(context.getResources().getDrawable(R.drawable.auto_bright));
                        autoBrightText.setText("Auto-Brightness : On");
                        autoBrightText.setTextColor(context.getResources().getColor(R.color.white));
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    }
                }
            }
        }
    }

    /**
     * Turns the rear camera's torch on or off, keeping the opened Camera in the camera field while
     * lit; flashOff tells which step comes next.
     */
    class FlashToggleListener implements View.OnClickListener {
        final Context context;

        FlashToggleListener(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            try {
                if (flashOff) {
                    // The camera stays open while the torch is on. It is released on the next
                    // click, which sets the field back to null, or when the overlay closes.
                    camera = Camera.open();
                    // The parameters are read, changed and written back as a set, since
                    // setParameters replaces the camera's current parameters.
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();

                    flashOff = false;
                    flashButton.setImageDrawable(context.getResources().getDrawable(R.drawable.flash_on));
                    flashText.setText("Flash Light : On");
                } else {
                    flashOff = true;
                    // The preview is stopped before release, the reverse of the on step.
                    camera.stopPreview();
                    camera.release();
                    flashButton.setImageDrawable(context.getResources().getDrawable(R.drawable.flash_off));
                    flashText.setText("Flash Light : Off");
                    camera = null;
                }
            } catch (Exception e) {
                // Any failure in opening or releasing the camera is only logged. On a failed open,
                // flashOff and the label are left as they were.
                Log.e("Error", "" + e);
            }
        }
    }

    /**
     * Callback used by RecyclerClickListener: onItemClick for a tap on a row and onItemLongClick
     * for a long press, both with the row's adapter position.
     */
    public interface ItemListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    /**
     * Root of the main window. It takes the Back key to run the mode-dependent exit sequence, and
     * releases the torch when the window is detached.
     */
    class RootKeyLayout extends RelativeLayout {
        final int mode;
        final Context context;

        RootKeyLayout(Context baseContext, int mode, Context context) {
            super(baseContext);
            this.mode = mode;
            this.context = context;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // On Back key-down, the exit animation runs only if the window is still open, but
            // BegaBaa is restarted and Back consumed in every case.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Mode 1 exit, timed from the key press: toggles slide out at 0 ms; at 200 ms
                // toggles hide and people slide out; at 300 ms people hide and apps slide out; at
                // 555 ms the window is removed; at 810 ms the close counter goes up. This reverses
                // the entry order.
                if (mode == 1) {
                    if (overlayView != null) {
                        togglePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
                        new Handler().postDelayed(new HideTogglePanelDelayedTask(), 200);
                        new Handler().postDelayed(new HidePeoplePanelDelayedTask(), 300);
                        new Handler().postDelayed(new RemoveRootViewDelayedTask(), 555);
                        new Handler().postDelayed(new CycleBackgroundMod5Task(), 810);
                    }
                } else {
                    // Other modes animate all three panels out at once; removal and the counter
                    // update both run at 500 ms.
                    if (overlayView != null) {
                        appsPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out2));
                        peoplePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_outl));
                        togglePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                        new Handler().postDelayed(new RemoveRootViewLaterTask(), 500);
                        new Handler().postDelayed(new CycleBackgroundTask(), 500);
                    }
                }
                context.stopService(new Intent(context, BegaBaa.class));
                context.startService(new Intent(context, BegaBaa.class));
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        // Every way of closing the overlay removes this layout; a torch left on is released then.
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

        /**
         * 200 ms step of the mode 1 Back exit.
         */
        class HideTogglePanelDelayedTask implements Runnable {
            @Override
            public void run() {
                togglePanel.setVisibility(View.GONE);
                peoplePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
            }
        }

        /**
         * 300 ms step of the mode 1 Back exit.
         */
        class HidePeoplePanelDelayedTask implements Runnable {
            @Override
            public void run() {
                peoplePanel.setVisibility(View.GONE);
                appsPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
            }
        }

        /**
         * 555 ms step of the mode 1 Back exit.
         */
        class RemoveRootViewDelayedTask implements Runnable {
            @Override
            public void run() {
                // A second Back or a background tap may already have removed the window.
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
            }
        }

        /**
         * Adds one to the counter stored under "back" in "MyPrefsFile", starting from 0 when
         * absent. Both branches of the modulo test store the same thing, so the test does not
         * change the result: 4 becomes 5 and 5 becomes 6.
         */
        class CycleBackgroundMod5Task implements Runnable {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE);
                backCounter = prefs.getInt("back", 0);
                if (backCounter % 5 == 0) {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    // commit writes synchronously before returning.
                    editor.commit();
                } else {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                }
            }
        }

        /**
         * Same counter step, run for non-1 modes; the branches of its modulo 4 test also both add
         * one.
         */
        class CycleBackgroundTask implements Runnable {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE);
                backCounter = prefs.getInt("back", 0);
                if (backCounter % 4 == 0) {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                } else {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                }
            }
        }

        /**
         * 500 ms removal step of the non-1 Back exit.
         */
        class RemoveRootViewLaterTask implements Runnable {

            @Override
            public void run() {
                // A second Back or a background tap may already have removed the window.
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
            }
        }
    }

    /**
     * Switches the ringer between normal and silent, reading the current mode at click time so
     * changes made elsewhere are seen. Silent becomes normal; normal or vibrate becomes silent, so
     * vibrate is never chosen here.
     */
    class SoundToggleListener implements View.OnClickListener {
        final AudioManager audioManager;
        final Context context;

        SoundToggleListener(AudioManager audioManager, Context baseContext) {
            this.audioManager = audioManager;
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
                soundButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sound_on));
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                soundText.setText("Sound : Normal");
            } else {
                soundButton.setImageDrawable(context.getResources().getDrawable(R.drawable.sound_off));
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                soundText.setText("Sound : Silent");
            }
        }
    }

    /**
     * Flips auto-rotation through ACCELEROMETER_ROTATION. Only a stored 1 counts as on; 0, or a
     * missing value read as 0, is switched to 1. From API 23 it needs write-settings permission
     * and otherwise does nothing.
     */
    class RotationToggleListener implements View.OnClickListener {
        final Context context;

        RotationToggleListener(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(context)) {
                    if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        rotateButton.setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_off));
                        rotationText.setText("Rotation : Off");
                        rotationText.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        rotateButton.setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_on));
                        rotationText.setText("Rotation : On");
                        rotationText.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            } else {
                if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotateButton.setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_off));
                    rotationText.setText("Rotation : Off");
                    rotationText.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotateButton.setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_on));
                    rotationText.setText("Rotation : On");
                    rotationText.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * From API 17 apps cannot switch airplane mode themselves, so this opens a settings screen
     * instead, then closes the overlay and restarts BegaBaa. Before 17 the airplane mode screen is
     * opened and a missing screen is only logged; from 17 the wireless settings screen is opened
     * without that catch.
     */
    class AirplaneToggleListener implements View.OnClickListener {
        final Context context;

        AirplaneToggleListener(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", "" + e);
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (overlayView != null) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                overlayView = null;
            }
            context.stopService(new Intent(context, BegaBaa.class));
            context.startService(new Intent(context, BegaBaa.class));
        }
    }

    /**
     * Enables or disables the default adapter by its state at click time. The icon and label
     * change at once, before the adapter has finished switching.
     */
    class BluetoothToggleListener implements View.OnClickListener {
        final Context context;

        BluetoothToggleListener(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothButton.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_off));
                    bluetoothAdapter.disable();
                    bluetoothText.setText("Bluetooth : Off");
                } else {
                    bluetoothButton.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_on));
                    bluetoothAdapter.enable();
                    bluetoothText.setText("Bluetooth : On");
                }
            }
        }
    }

    /**
     * Flips Wi-Fi through the WifiManager passed from show. The icon and label switch right away
     * and show the requested state.
     */
    class WifiToggleListener implements View.OnClickListener {
        final WifiManager wifiManager;
        final Context context;

        WifiToggleListener(WifiManager wifiManager, Context baseContext) {
            this.wifiManager = wifiManager;
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (wifiManager.isWifiEnabled()) {
                wifiButton.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_off));
                wifiManager.setWifiEnabled(false);
                wifiText.setText("Wifi : Off");
                wifiText.setTextColor(context.getResources().getColor(R.color.white));

            } else {
                wifiButton.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_on));
                wifiManager.setWifiEnabled(true);
                wifiText.setText("Wifi : On");
                wifiText.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Tapping the background closes the overlay. Mode 1 uses the same 0, 200, 300, 555 and 810 ms
     * steps as the Back key. Other modes slide apps and people out, hide them and fade the toggles
     * out at 600 ms, remove the window at 1100 ms and raise the counter at 1110 ms.
     */
    class BackgroundClickListener implements View.OnClickListener {
        final int mode;
        final Context context;

        BackgroundClickListener(int mode, Context baseContext) {
            this.mode = mode;
            this.context = baseContext;
        }

        @Override
        public void onClick(View view) {
            if (mode == 1) {
                if (overlayView != null) {
                    togglePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
                    new Handler().postDelayed(new HideTogglePanelTask(), 200);
                    new Handler().postDelayed(new HidePeoplePanelTask(), 300);
                    new Handler().postDelayed(new RemoveRootViewTask(), 555);
                    new Handler().postDelayed(new AdvanceBackgroundCounterTask(), 810);
                }
            } else {
                if (overlayView != null) {
                    appsPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out2));
                    peoplePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_outl));
                    new Handler().postDelayed(new HideAppsPanelTask(), 600);
                    new Handler().postDelayed(new RemoveRootTask(), 1100);
                    new Handler().postDelayed(new AdvanceBackgroundTask(), 1110);
                }
            }
            // BegaBaa is restarted at tap time, before the delayed removal runs.
            context.stopService(new Intent(context, BegaBaa.class));
            context.startService(new Intent(context, BegaBaa.class));
        }

        /**
         * 200 ms step of the mode 1 background exit.
         */
        class HideTogglePanelTask implements Runnable {
            @Override
            public void run() {
                togglePanel.setVisibility(View.GONE);
                peoplePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
            }
        }

        /**
         * 300 ms step of the mode 1 background exit.
         */
        class HidePeoplePanelTask implements Runnable {
            @Override
            public void run() {
                peoplePanel.setVisibility(View.GONE);
                appsPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
            }
        }

        /**
         * 555 ms step of the mode 1 background exit.
         */
        class RemoveRootViewTask implements Runnable {
            @Override
            public void run() {
                // A second Back or a background tap may already have removed the window.
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
            }
        }

        /**
         * Counter step for mode 1 background taps; like the Back tasks it stores one more than
         * before, e.g. an absent value becomes 1.
         */
        class AdvanceBackgroundCounterTask implements Runnable {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE);
                backCounter = prefs.getInt("back", 0);
                if (backCounter % 4 == 0) {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                } else {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                }
            }
        }

        /**
         * 600 ms step of the non-1 background exit. Here the toggles fade out later than apps and
         * people, unlike the Back exit, where all three animate at once.
         */
        class HideAppsPanelTask implements Runnable {
            @Override
            public void run() {
                appsPanel.setVisibility(View.GONE);
                peoplePanel.setVisibility(View.GONE);
                togglePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            }
        }

        /**
         * 1100 ms step of the non-1 background exit.
         */
        class RemoveRootTask implements Runnable {
            @Override
            public void run() {
                // A second Back or a background tap may already have removed the window.
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
                    overlayView = null;
                }
            }
        }

        /**
         * Counter step for the non-1 background exit, run 10 ms after the window is removed.
         */
        class AdvanceBackgroundTask implements Runnable {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE);
                backCounter = prefs.getInt("back", 0);
                if (backCounter % 4 == 0) {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                } else {
                    backCounter = backCounter + 1;
                    SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE).edit();
                    editor.putInt("back", backCounter);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Turns raw touches on a RecyclerView into item callbacks. Each intercepted event over a child
     * is fed to a GestureDetector; when it reports a completed single tap, onItemClick gets that
     * child's position. Long presses are reported from the gesture listener. It never intercepts,
     * so scrolling and the row views keep working.
     */
    public static class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
        private ItemListener listener;
        private GestureDetector gestureDetector;

        public RecyclerClickListener(Context context, RecyclerView recyclerView, ItemListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new RecyclerGestureListener(recyclerView, listener));
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
            View childView = view.findChildViewUnder(event.getX(), event.getY());
            // The detector is fed only while a row is under the finger, because the null checks
            // come first; a gesture that starts between rows is never seen by it.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(event)) {
                // getChildPosition gives the adapter position of the row, which indexes the arrays
                // the handlers read.
                listener.onItemClick(childView, view.getChildPosition(childView));
            }
            // Returning false leaves the event with the RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent event) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disable) {
        }

        class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener {
            final RecyclerView recyclerView;
            final ItemListener listener;

            RecyclerGestureListener(RecyclerView recyclerView, ItemListener listener) {
                this.recyclerView = recyclerView;
                this.listener = listener;
            }

            /**
             * Returning true makes GestureDetector.onTouchEvent return true for the up event of a
             * tap, which is the signal onInterceptTouchEvent waits for.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            /**
             * The detector reports a long press after its hold timeout, and the row is found again
             * from the press point.
             */
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (childView != null && listener != null) {
                    listener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                }
            }
        }
    }

    /**
     * 300 ms step of the mode 1 entry: makes the toggle panel visible and slides it in.
     */
    class ShowTogglePanelTask implements Runnable {
        final Context context;

        ShowTogglePanelTask(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void run() {
            togglePanel.setVisibility(View.VISIBLE);
            togglePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in));
        }
    }

    /**
     * This task reveals and fades in the toggle panel. It is the delayed step of
     * the non-1 entry animation.
     */
    class FadeInTogglePanelTask implements Runnable {
        final Context context;

        FadeInTogglePanelTask(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void run() {
            togglePanel.setVisibility(View.VISIBLE);
            togglePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        }
    }

    /**
     * 200 ms step of the mode 1 entry: makes the people panel visible and slides it in.
     */
    class ShowPeoplePanelTask implements Runnable {
        final Context context;

        ShowPeoplePanelTask(Context baseContext) {
            this.context = baseContext;
        }

        @Override
        public void run() {
            peoplePanel.setVisibility(View.VISIBLE);
            peoplePanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in));
        }
    }

}
