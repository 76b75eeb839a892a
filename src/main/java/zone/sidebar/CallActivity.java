/*
 * Screen for picking contacts. It shows a list of phone contacts filtered by a name prefix from
 * the search field, and a two-column grid of contacts already saved through
 * ShortcutDatabaseHelper. onCreate starts loading a native ad, asks for contact access and builds
 * both lists. It fills the grid from the saved entries with their photos, runs one search with the
 * current text, and then reruns the search on every text change. findContacts reads the phone rows
 * sorted by display name and appends matches to matchedContacts, the list the contacts adapter was
 * given. Granting contact access leads straight to a request for call access.
 */
package zone.sidebar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.AppEntry;
import unnamed.ContactsAdapter;
import unnamed.SidebarAdapter;
import unnamed.ShortcutDatabaseHelper;

public class CallActivity extends Activity {
    private int searchMode = 1;
    /**
     * Raw display name of the last row findContacts handled. The first-row step and the loop share
     * it, so consecutive rows with the same name are compared against it.
     */
    private String lastName;

    /**
     * Backing list handed to contactsAdapter in onCreate; findContacts appends its matches here.
     */
    private List<AppEntry> matchedContacts = new ArrayList<>();
    AppEntry currentContact;

    private List<AppEntry> selectedContacts = new ArrayList<>();
    private RecyclerView contactsRecycler;

    private List<AppEntry> allContacts = new ArrayList<>();
    private EditText searchInput;
    /**
     * Scratch slot for the latest decoded photo, overwritten for each contact. It is null when
     * reading fails.
     */
    private Bitmap contactPhoto;

    ContactsAdapter contactsAdapter;
    SidebarAdapter selectedContactsAdapter;

    private RecyclerView selectedRecycler;
    /**
     * Source of the saved selection shown in the grid, read once in onCreate.
     */
    private ShortcutDatabaseHelper contactLoader;
    private Toolbar toolbar;
    private TextWatcher searchWatcher;
    private LinearLayout nativeAdView;
    private com.facebook.ads.NativeAd nativeAd;
    private LinearLayout adContainer;


    /**
     * Creates the ad, registers the listener and starts the load. Views are only touched in
     * onAdLoaded, and a failed load leaves the container empty because onError does nothing.
     */
    private void loadNativeAd() {
        nativeAd = new com.facebook.ads.NativeAd(this, AdManager.facebookNativeAdId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Add the Ad view into the ad container.
                adContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(CallActivity.this);
                // Inflate the Ad view.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad, adContainer, true);


                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());

                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(CallActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button are registered as clickable; the
                // other parts of the ad view do not open it.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);


            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Request code 1 routes the answer to the first case of onRequestPermissionsResult. When
     * access is already granted nothing is requested, so the call-permission step is not reached
     * from here.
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
     * The photo at uri, or null when it cannot be read.
     */
    private Bitmap readPhoto(String uri) {
        try {
            return MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills matchedContacts with contacts whose display name starts with prefix, case-insensitively,
     * over its first length characters.
     */
    public void findContacts(String prefix, int length) {
        // Each search first clears the adapter; matches are then appended to matchedContacts.
        contactsAdapter.clear();
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            // Passing null for the projection returns every column, including photo_uri. A contact
            // with several numbers yields one row per number, and all of them sit next to each
            // other under the name ordering.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
            // An empty cursor skips the whole scan. A null cursor throws inside the try and is
            // caught, so both cases end with no matches.
            if (cursor.moveToFirst()) {
                this.lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String img_uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                // The first row's number only loses spaces and plus signs, while later rows drop
                // every non-digit. For example, "+1 (555) 010" becomes "1(555)010" here but
                // "1555010" below.
                number = number.replace(" ", "").replace("+", "");
                // Names shorter than the query, or missing, are skipped before substring so it
                // cannot go out of range.
                if (lastName != null && lastName.length() >= length && lastName.substring(0, length).equalsIgnoreCase(prefix)) {
                    if (img_uri != null) {
                        // A photo that cannot be read leaves this contact without one.
                        contactPhoto = readPhoto(img_uri);
                        currentContact = new AppEntry(lastName, number, contactPhoto, img_uri);
                    } else {
                        currentContact = new AppEntry(lastName, number, null, null);
                    }
                    matchedContacts.add(currentContact);
                }
                // The do loop starts again at the first row. Its name equals lastName, so that row
                // is not added a second time.
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // Skip further rows of the contact that was handled last, and rows with no name
                    if (name != null && !name.equals(lastName)) {
                        String phoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        cursor.getString(cursor.getColumnIndex("_id"));
                        phoneNum = phoneNum.replaceAll("\\D", "");
                        phoneNum = phoneNum.replace("+", "");
                        // Matching and display use the name with every & and | removed; lastName
                        // keeps the raw name that the next rows are compared with.
                        String cleanName = name.replaceAll("&", "");
                        phoneNum = phoneNum.replace(" ", "");
                        cleanName.replace("|", "");
                        Log.v(cleanName, phoneNum);
                        String displayName = cleanName.replace("|", "");
                        Log.v(displayName, phoneNum);
                        img_uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                        // Example: the query "an" with length 2 turns "Anna" into "An", which
                        // equals "an" when case is ignored, so it is added. "A" is shorter than 2
                        // and is skipped before substring runs.
                        if (displayName.length() >= length && displayName.substring(0, length).equalsIgnoreCase(prefix)) {
                            if (img_uri != null) {
                                contactPhoto = readPhoto(img_uri);
                                currentContact = new AppEntry(displayName, phoneNum, contactPhoto, img_uri);
                                Log.e(displayName, img_uri);
                            } else {
                                currentContact = new AppEntry(displayName, phoneNum, null, null);
                            }
                            matchedContacts.add(currentContact);
                        }
                        // lastName advances only for named rows that differ from it, so a run of
                        // rows with one name is handled once. Rows with a null name leave it
                        // unchanged.
                        lastName = name;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed whether the scan finished or threw.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Request code 2; it is reached from the contacts grant in onRequestPermissionsResult.
     */
    public void requestCallPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
            } else {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_call);
        loadNativeAd();

        this.contactLoader = new ShortcutDatabaseHelper(this);
        requestContactsPermission();


        this.toolbar = findViewById(R.id.toolcon);
        this.toolbar.setTitle("Select People");
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        this.toolbar.setNavigationOnClickListener(new BackClickListener());

        this.searchInput = findViewById(R.id.Search2);
        this.contactsRecycler = findViewById(R.id.rcc2);
        this.contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.contactsAdapter = new ContactsAdapter(this, matchedContacts);
        this.contactsRecycler.setAdapter(this.contactsAdapter);
        this.selectedRecycler = findViewById(R.id.rcc3);
        this.selectedRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        this.selectedContactsAdapter = new SidebarAdapter(this, this.selectedContacts);
        this.selectedRecycler.setAdapter(this.selectedContactsAdapter);
        // The count and the list come from two separate reads. The arrays below are sized by the
        // count and filled from the list, so the two must agree in length.
        int contactCount = this.contactLoader.getEntryCount();
        List<AppEntry> entries = this.contactLoader.getAllEntries();
        // An entry whose photo fails to load is shown without one.
        for (AppEntry contactsEntry : entries) {
            // Photos are decoded on the main thread, one for each saved entry that has a uri.
            if (contactsEntry.getUri() != null) {
                Log.e("lumo", contactsEntry.getUri());
                this.contactPhoto = readPhoto(contactsEntry.getUri());
                this.selectedContacts.add(
                        new AppEntry(
                                contactsEntry.getId(),
                                contactsEntry.getName(),
                                contactsEntry.getPackageName(),
                                this.contactPhoto,
                                contactsEntry.getUri()));

            } else {
                this.selectedContacts.add(new AppEntry(contactsEntry.getId(), contactsEntry.getName(), contactsEntry.getPackageName(), null, contactsEntry.getUri()));
            }
        }
        int index = 0;
        int[] ids = new int[contactCount];
        String[] names = new String[contactCount];

        for (AppEntry entry : entries) {
            ids[index] = entry.getId();
            names[index] = entry.getName();
            index++;
        }
        // With an empty field, length 0 makes substring(0, 0) equal "" for every name, so every
        // named contact is listed. If contact access is not yet granted, the query throws, and the
        // list stays empty until the text changes.
        findContacts(this.searchInput.getText().toString().trim(), this.searchInput.length());
        this.searchWatcher = new SearchTextWatcher();
        this.searchInput.addTextChangedListener(this.searchWatcher);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A single granted result for contacts chains into the call-permission request. A
                // denial ends here with no further prompt.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCallPermission();
                    return;
                }
                return;
            case 2:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the toast is shown; the contact list is not reloaded here.
                    Toast.makeText(this, "PLEASE RE-ENTER THE CONTACT LIST", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                // Request codes other than 1 and 2 go to the base handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Only onTextChanged acts. It reads the field again instead of using charSequence, so the
     * trimmed current text drives each search.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Clearing the field reruns the search, which then lists every contact again. The length
            // is the trimmed query's, so a trailing space still matches.
            String query = CallActivity.this.searchInput.getText().toString().trim();
            CallActivity.this.findContacts(query, query.length());
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CallActivity.this.finish();
        }
    }
}
