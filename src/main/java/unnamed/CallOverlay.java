/*
 * Shows a full-screen overlay that lists saved shortcut contacts. Tapping a contact opens a second
 * window, the call panel, with that contact's photo, name, matching call log rows and dial, call
 * and SMS buttons. show attaches the overlay root and empties the shared contacts list through the
 * adapter; loadContacts then refills that list and three parallel arrays from
 * ShortcutDatabaseHelper, so one list position indexes all four. Taps reach ContactClickHandler
 * through RecyclerItemClickListener, which builds the panel and fills it with loadCallLog. Each
 * close path removes its window only while overlayView or callView is non-null and then nulls that
 * field; the overlay and button paths also stop and start the SinglePage service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;

import zone.sidebar.R;
import zone.sidebar.SinglePage;

/**
 * Handles display of call overlay with recent call information
 */
public class CallOverlay {
    // Interface for item click/long-click listener
    public interface ItemListener {
        /**
         * Receives the touched child view and the position RecyclerView.getChildPosition reports
         * for it.
         */
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    // Custom touch listener to detect clicks and long-clicks on list items
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private ItemListener listener;
        private GestureDetector gestureDetector;

        /**
         * The long-press callback keeps this recyclerView for its hit test, so the listener must
         * be added to this same RecyclerView for positions to match.
         */
        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemListener clickListener) {
            listener = clickListener;

            // Every intercepted event is fed to this detector. Because onSingleTapUp returns true,
            // gestureDetector.onTouchEvent returns true on the finger-up of a tap, and that is
            // what fires onItemClick.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // findChildViewUnder returns null when the press is between or past the items,
                    // and then no callback fires.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        listener.onItemLongClick(view, recyclerView.getChildPosition(view));
                    }
                }
            });
        }

        /**
         * Watches taps without claiming the gesture. It always returns false, so scrolling and the
         * children still get every event. A click is reported only when a child lies under the
         * point and the detector has seen a completed tap.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, rv.getChildPosition(childView));
            }
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never returns true, so the RecyclerView never
         * routes a gesture here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    // Contacts shown in the overlay list
    private List<AppEntry> contacts = new ArrayList<>();

    // Contact data for call overlay
    private String[] contactNames;
    /**
     * These arrays run parallel to contacts and contactNames: index i of each describes the entry
     * at list position i. phoneNumbers holds each entry's getPackageName() value, which is the
     * number the call and SMS buttons use.
     */
    private String[] photoUris;
    private String[] phoneNumbers;

    // Adapter and recycler view for displaying contact list
    private RecyclerView contactList;
    /**
     * Holds the same list object as contacts, so its clear() empties this class's list.
     */
    private ContactListAdapter contactStripAdapter;

    // Adapter and recycler view for call log entries
    private RecentsAdapter callLogAdapter;
    private RecyclerView recentsList;

    // Database for storing contacts
    private ShortcutDatabaseHelper contactStore;

    // Store current context and main overlay view
    private Context context;
    /**
     * Non-null while the overlay window is attached. The close paths check it and then null it, so
     * overlayRoot is removed at most once.
     */
    private View overlayView;

    // Contact photo bitmaps
    private Bitmap contactPhoto;
    private Bitmap selectedPhoto;

    // Views for contacts and panels
    private ImageView backgroundView;
    private RelativeLayout overlayRoot;

    // Call log view components
    private WindowManager windowManager;
    WindowManager.LayoutParams callLayoutParams;
    /**
     * Non-null while the call panel is attached. The buttons and the Back handler test it before
     * removing callRoot and then clear it.
     */
    private View callView;
    private RelativeLayout callRoot;
    private ImageView contactIcon;
    private ImageView placeholderIcon;
    private ImageButton messageButton;
    private ImageButton callButton;
    private ImageButton dialButton;
    private RelativeLayout topPanel;
    private LinearLayout bottomPanel;
    private RelativeLayout fullLayout;
    private TextView nameText;
    /**
     * Assigned in onItemClick before loadCallLog runs, because loadCallLog shows or hides this
     * view.
     */
    private TextView noCallText;

    // Call log entries and state flags
    private List<CallLogEntry> callLogEntries = new ArrayList<>();
    /**
     * Set by loadCallLog when a row matches and reset there right after use, so each load starts
     * from false.
     */
    private Boolean callFound = false;

    // Loads call log entries for display in panel
    private void loadCallLog(String selectedNumber, Bitmap contactPhoto, String contactName) {
        // Clear existing call log entries
        callLogAdapter.clear();

        // Collects a text dump of every call log row, matching or not, and prints it to standard
        // output at the end.
        StringBuffer logBuilder = new StringBuffer();
        Uri callsUri = CallLog.Calls.CONTENT_URI;

        // Query call log from provider
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // With a null projection, selection and sort order, the query returns every column of
            // every call in the provider's default order. The column indices are looked up once,
            // before the loop.
            Cursor cursor = context.getContentResolver().query(callsUri, null, null, null, null);
            int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
            int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);

            logBuilder.append("Call Details :");

            while (cursor.moveToNext()) {
                String number = cursor.getString(numberIndex);
                String type = cursor.getString(typeIndex);
                // DATE holds epoch milliseconds as text; it is parsed to a long and formatted with
                // Date.toString().
                String date = new Date(Long.valueOf(cursor.getString(dateIndex))).toString();
                String duration = cursor.getString(durationIndex);
                String callType = null;

                // Determine call type based on value
                switch (Integer.parseInt(type)) {
                    // Any TYPE value other than incoming, outgoing and missed is labelled Other.
                    case CallLog.Calls.INCOMING_TYPE:
                        callType = "In-Coming";
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callType = "Out-Going";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        callType = "Missed";
                        break;
                    default:
                        callType = "Other";
                }

                logBuilder.append("\nPhone Number:--- " + number + " \nCall Type:--- " + callType
                        + " \nCall Date:--- " + date + " \nCall duration in sec :--- " + duration);

                // A row matches when its number equals the selected number or countryCode followed
                // by it. For example, a selected "5550100" matches "5550100" and "+915550100" but
                // not "05550100".
                String countryCode = "+" + "91";

                // Filter calls matching selected number
                if (!selectedNumber.equals(number) && !(countryCode + selectedNumber).equals(number)) {
                    logBuilder.append("\n----------------------------------");
                } else {
                    // Matching rows go into callLogEntries, the list handed to callLogAdapter.
                    // Each carries the photo and letter passed in, and its duration as seconds,
                    // for example "42 Sec".
                    callLogEntries.add(new CallLogEntry(callType, date, duration + " Sec", contactPhoto, contactName));
                    callFound = true;
                    logBuilder.append("\n----------------------------------");
                }
            }

            // Update UI based on whether calls found
            if (callFound) {
                // The no-call text is shown only when no row matched. Without READ_CALL_LOG the
                // method does nothing, so the text keeps the visibility it was inflated with.
                noCallText.setVisibility(View.GONE);
                callFound = false;
            } else {
                noCallText.setVisibility(View.VISIBLE);
            }

            cursor.close();
            System.out.println(logBuilder);
        }
    }

    // Loads all contacts from database for display
    public void loadContacts() {
        // Fills contacts and the three arrays at the same index. Positions line up only if
        // contacts was empty beforehand, which show ensures by clearing the adapter first.
        contactStore = new ShortcutDatabaseHelper(context);
        List<AppEntry> allContacts = contactStore.getAllEntries();

        // Initialize arrays with contact count
        contactNames = new String[contactStore.getEntryCount()];
        // The arrays are sized by getEntryCount(), which has to equal the number of entries
        // getAllEntries() returned above for each index write to land.
        photoUris = new String[contactStore.getEntryCount()];
        phoneNumbers = new String[contactStore.getEntryCount()];

        int index = 0;

        // Process each contact entry
        for (AppEntry contact : allContacts) {
            // Both branches record the same name, number and URI. Only an entry with a URI gets a
            // loaded bitmap as its icon; the other gets null, so the list adapter draws a letter
            // tile for it.
            if (contact.getUri() != null) {
                // Load contact photo from URI
                try {
                    // On IOException contactPhoto is reset, so the entry shows no photo rather than
                    // the previously loaded contact's.
                    contactPhoto = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                            Uri.parse(contact.getUri()));
                } catch (IOException e) {
                    e.printStackTrace();
                    contactPhoto = null;
                }
                contactNames[index] = contact.getName();
                phoneNumbers[index] = contact.getPackageName();
                photoUris[index] = contact.getUri();
                contacts.add(new AppEntry(contact.getName(), contact.getPackageName(), contactPhoto, contact.getUri()));
            } else {
                contacts.add(new AppEntry(contact.getName(), contact.getPackageName(), null, contact.getUri()));
                contactNames[index] = contact.getName();
                phoneNumbers[index] = contact.getPackageName();
                photoUris[index] = contact.getUri();
            }
            index++;
        }
    }

    // Shows the call overlay with contact list
    public void show(Context context, View overlayContent, WindowManager windowManager, WindowManager.LayoutParams layoutParams, Bitmap blurredWallpaper, Boolean isEnabled) {
        // Set before loadContacts and before any tap, since both read this.context.
        this.context = context;
        this.overlayView = overlayContent;

        // Create custom layout root for overlay
        this.overlayRoot = new OverlayRootLayout(context, context, isEnabled);
        // Wrapping the content in OverlayRootLayout lets that root receive the Back key. The same
        // context is passed as both its view context and its service context.
        overlayRoot.addView(overlayContent);
        windowManager.addView(overlayRoot, layoutParams);

        // Initialize database and views
        contactStore = new ShortcutDatabaseHelper(context);
        contactList = overlayContent.findViewById(R.id.recapp);
        backgroundView = overlayContent.findViewById(R.id.backg);

        // Set up background click listener
        backgroundView.setOnClickListener(new CallOverlay.BackgroundClickListener(context, isEnabled));

        // Configure contact list
        contactList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds the same contacts list, so clear() below removes entries left from an
        // earlier show before loadContacts appends fresh ones.
        contactStripAdapter = new ContactListAdapter(context, contacts);
        contactList.setAdapter(contactStripAdapter);
        contactStripAdapter.clear();

        loadContacts();

        // Set up item click listener
        contactList.addOnItemTouchListener(new CallOverlay.RecyclerItemClickListener(context.getApplicationContext(), contactList, new CallOverlay.ContactClickHandler(context)));
    }

    // Click listener for background
    class BackgroundClickListener implements View.OnClickListener {
        final Context context;
        final Boolean isEnabled;

        BackgroundClickListener(Context context, Boolean isEnabled) {
            this.context = context;
            this.isEnabled = isEnabled;
        }

        /**
         * Fades out the list and the background, then removes the overlay 250 ms later so the
         * fades can play before the window disappears.
         */
        @Override
        public void onClick(View view) {
            // Start fade out animations
            contactList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_outsingle));
            backgroundView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out222));

            // Delay closing overlay to allow animation
            new Handler().postDelayed(new CallOverlay.BackgroundClickListener.DelayedCloseRunnable(), 250);
        }

        /**
         * When overlayView is already null, a second close (another tap or Back before the delay
         * ends) skips removeView, which throws for a view that is not attached. The service
         * restart still runs each time.
         */
        class DelayedCloseRunnable implements Runnable {
            @Override
            public void run() {
                if (isEnabled) {

                }
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayRoot);
                    overlayView = null;
                }
                // Restart sidebar service
                context.stopService(new Intent(context, SinglePage.class));
                context.startService(new Intent(context, SinglePage.class));
            }
        }
    }

    // Click listener for contact items in list
    class ContactClickHandler implements ItemListener {
        final Context context;

        ContactClickHandler(Context context) {
            this.context = context;
        }

        /**
         * Builds and attaches a new call panel on every tap, using position to read the arrays
         * filled by loadContacts. The views and callLogAdapter are set up before loadCallLog,
         * because that method uses noCallText and the adapter.
         */
        @Override
        public void onItemClick(View view, int position) {
            // Create call panel window
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // TYPE_PHONE with FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach windows
            // behind it.
            callLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            // Inflate call panel layout
            callView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_madakke, null);
            // callRoot is the view added to and later removed from the window manager; its Back
            // handling closes the panel.
            callRoot = new ClickHandlerRootLayout(context);
            callRoot.addView(callView);

            // Initialize call panel views
            contactIcon = callView.findViewById(R.id.contacticon);
            placeholderIcon = callView.findViewById(R.id.contacticon2);
            messageButton = callView.findViewById(R.id.mess);
            callButton = callView.findViewById(R.id.call);
            dialButton = callView.findViewById(R.id.dial);
            noCallText = callView.findViewById(R.id.nocall);

            // Load contact photo if available
            if (photoUris[position] != null) {
                // Load contact photo into icon
                try {
                    // On IOException selectedPhoto is reset, so no other contact's bitmap is shown.
                    selectedPhoto = MediaStore.Images.Media.getBitmap(CallOverlay.this.context.getContentResolver(),
                            Uri.parse(photoUris[position]));
                } catch (IOException e) {
                    e.printStackTrace();
                    selectedPhoto = null;
                }
                contactIcon.setImageBitmap(selectedPhoto);
                placeholderIcon.setVisibility(View.GONE);
            } else {
                // With no photo URI, the placeholder shows and contactIcon is not given a bitmap
                // here.
                placeholderIcon.setVisibility(View.VISIBLE);
            }

            // Get panel views for animation
            topPanel = callView.findViewById(R.id.top);
            bottomPanel = callView.findViewById(R.id.bottom);
            fullLayout = callView.findViewById(R.id.full);
            nameText = callView.findViewById(R.id.name);

            // Start slide-in animations
            topPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidetop));
            bottomPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidebot));
            fullLayout.setBackgroundColor(context.getResources().getColor(R.color.trans));
            fullLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));

            nameText.setText(contactNames[position]);

            // Set up button click listeners
            dialButton.setOnClickListener(new CallOverlay.ContactClickHandler.DialClickListener());
            // The call and SMS listeners keep position so they use the tapped contact's number.
            callButton.setOnClickListener(new CallOverlay.ContactClickHandler.CallClickListener(position));
            messageButton.setOnClickListener(new CallOverlay.ContactClickHandler.SmsClickListener(position));

            // Set up call log recycler view
            recentsList = callView.findViewById(R.id.recents);
            recentsList.setLayoutManager(new LinearLayoutManager(context));
            // callLogEntries is the list loadCallLog appends to, so the adapter is attached to it
            // before the load.
            callLogAdapter = new RecentsAdapter(context, callLogEntries);
            recentsList.setAdapter(callLogAdapter);

            // Load call log for selected contact
            if (photoUris[position] != null) {
                // Only the first character of the name is passed as the contact name, e.g. "Asha"
                // becomes "A"; an empty name passes an empty letter.
                loadCallLog(phoneNumbers[position], selectedPhoto, contactNames[position].substring(0, Math.min(1, contactNames[position].length())));
            } else {
                loadCallLog(phoneNumbers[position], null, contactNames[position].substring(0, Math.min(1, contactNames[position].length())));
            }

            // Add call panel to window
            windowManager.addView(callRoot, callLayoutParams);
        }

        /**
         * Long presses are delivered here and ignored.
         */
        @Override
        public void onItemLongClick(View view, int position) {}

        // Click listener for dial button
        class DialClickListener implements View.OnClickListener {

            /**
             * Removes the panel and then the overlay, each only if still attached, restarts the
             * SinglePage service, and opens the dialer. ACTION_DIAL with no data opens it without
             * a number filled in.
             */
            @Override
            public void onClick(View view) {
                // Close call panel if open
                if (callView != null) {
                    ((WindowManager) ContactClickHandler.this.context.getSystemService(Context.WINDOW_SERVICE)).removeView(callRoot);
                    callView = null;
                }
                // Close overlay if open
                if (overlayView != null) {
                    ((WindowManager) ContactClickHandler.this.context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayRoot);
                    overlayView = null;
                }
                // Restart sidebar service
                ContactClickHandler.this.context.stopService(new Intent(ContactClickHandler.this.context, SinglePage.class));
                ContactClickHandler.this.context.startService(new Intent(ContactClickHandler.this.context, SinglePage.class));
                // Open dialer
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context
                // that is not an Activity, such as a service.
                dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContactClickHandler.this.context.startActivity(dialIntent);
            }
        }

        // Click listener for call button
        class CallClickListener implements View.OnClickListener {
            final int position;

            CallClickListener(int position) {
                this.position = position;
            }

            /**
             * Does the same teardown as the dial button, then calls "tel:" plus the stored number,
             * for example "tel:5550100". If CALL_PHONE is not granted, a toast appears after both
             * windows are already gone.
             */
            @Override
            public void onClick(View view) {
                // Close call panel if open
                if (callView != null) {
                    ((WindowManager) ContactClickHandler.this.context.getSystemService(Context.WINDOW_SERVICE)).removeView(callRoot);
                    callView = null;
                }
                // Close overlay if open
                if (overlayView != null) {
                    ((WindowManager) ContactClickHandler.this.context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayRoot);
                    overlayView = null;
                }
                // Restart sidebar service
                ContactClickHandler.this.context.stopService(new Intent(ContactClickHandler.this.context, SinglePage.class));
                ContactClickHandler.this.context.startService(new Intent(ContactClickHandler.this.context, SinglePage.class));
                // Initiate call to contact; without the call permission ACTION_CALL would throw
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumbers[position]));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ContextCompat.checkSelfPermission(ContactClickHandler.this.context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    ContactClickHandler.this.context.startActivity(callIntent);
                } else {
                    Toast.makeText(ContactClickHandler.this.context, "Call permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Click listener for SMS button
        class SmsClickListener implements View.OnClickListener {
            final int position;

            SmsClickListener(int position) {
                this.position = position;
            }

            /**
             * Does the same teardown, then sends ACTION_VIEW on an "sms:" URI, for example
             * "sms:5550100", so the messaging app opens with that recipient.
             */
            @Override
            public void onClick(View view) {
                // Close call panel if open
                if (callView != null) {
                    ((WindowManager) ContactClickHandler.this.context.getSystemService(Context.WINDOW_SERVICE)).removeView(callRoot);
                    callView = null;
                }
                // Close overlay if open
                if (overlayView != null) {
                    ((WindowManager) ContactClickHandler.this.context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayRoot);
                    overlayView = null;
                }
                // Restart sidebar service
                ContactClickHandler.this.context.stopService(new Intent(ContactClickHandler.this.context, SinglePage.class));
                ContactClickHandler.this.context.startService(new Intent(ContactClickHandler.this.context, SinglePage.class));
                // Open messaging app
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"+phoneNumbers[position]));
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContactClickHandler.this.context.startActivity(smsIntent);
            }
        }

        // Custom layout that closes the call panel on the back key
        class ClickHandlerRootLayout extends RelativeLayout {
            ClickHandlerRootLayout(Context context) {
                super(context);
            }

            /**
             * Only Back's ACTION_DOWN starts the close. Other key events, including Back's
             * ACTION_UP, go through normal dispatch. The 504 ms delay lets the slide-out and fade
             * animations run before the window is removed.
             */
            @Override
            public boolean dispatchKeyEvent(KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (callView != null) {
                        // Start slide-out animations
                        topPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidetop2));
                        bottomPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slidebot2));
                        fullLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));

                        // Delay closing panel to allow animation
                        new Handler().postDelayed(new DismissRunnable(), 504);
                    }
                    // Back is consumed even when callView is already null, so it never falls
                    // through to super while this root handles it.
                    return true;
                }
                return super.dispatchKeyEvent(keyEvent);
            }

            class DismissRunnable implements Runnable {
                @Override
                public void run() {
                    // Guarded by callView: a second Back or a button may have removed the panel
                    if (callView != null) {
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(callRoot);
                        callView = null;
                    }
                }
            }
        }
    }

    // Custom layout that closes the overlay on the back key
    class OverlayRootLayout extends RelativeLayout {
        /**
         * Used for animations, the window service and the service restart; it can differ from the
         * view context passed to super.
         */
        final Context context;
        final Boolean isEnabled;

        OverlayRootLayout(Context context, Context serviceContext, Boolean isEnabled) {
            super(context);
            this.context = serviceContext;
            this.isEnabled = isEnabled;
        }

        /**
         * Back's ACTION_DOWN closes the overlay with the same fade-then-delay sequence as a
         * background tap, and the press is consumed.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // Start fade out animations
                contactList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_outsingle));
                backgroundView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out222));

                // Delay closing overlay to allow animation
                new Handler().postDelayed(new CallOverlay.OverlayRootLayout.CloseRunnable(), 250);
                return true;
            }
            return super.dispatchKeyEvent(keyEvent);
        }

        /**
         * Does the same guarded removal and service restart as DelayedCloseRunnable, so Back and a
         * background tap in quick succession remove overlayRoot only once.
         */
        class CloseRunnable implements Runnable {
            @Override
            public void run() {
                if (isEnabled) {

                }
                if (overlayView != null) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayRoot);
                    overlayView = null;
                }
                // Restart sidebar service
                context.stopService(new Intent(context, SinglePage.class));
                context.startService(new Intent(context, SinglePage.class));
            }
        }
    }
}
