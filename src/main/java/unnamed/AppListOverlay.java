/*
 * Builds a window overlay that lists the apps saved in AppDatabase, showing each with an icon
 * looked up from the PackageManager, and launches the app that is tapped. show() wraps the given
 * view in an OverlayLayout, adds it to the WindowManager, then fills the adapter's list and a
 * parallel array of package names, both indexed by row position. The back key and taps on the
 * background fade the list and background out, then remove the overlay after 250 ms. Those
 * dismissals and an item tap all restart the SinglePage service. RecyclerItemTouchListener turns
 * raw touches into item clicks by finding the child under the touch and its position.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zone.sidebar.R;
import zone.sidebar.SinglePage;

public class AppListOverlay {

    private RelativeLayout overlayLayout;
    private ImageView background;
    private OverlayAppAdapter adapter;
    private AppDatabase appStore;
    private Drawable appIcon;
    /**
     * packageNames[i] is the package of row i in apps. AppClickHandler looks it up by the position
     * of the tapped child, so the two must stay in the same order.
     */
    private String[] packageNames;
    private int index;
    private Context context;
    private View overlayView;

    private List<DrawableAppEntry> appInfos = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so the rows that show() adds to it after
     * setAdapter are the ones the adapter displays.
     */
    private List<DrawableAppEntry> apps = new ArrayList<>();
    private RecyclerView appList;
    private int itemCount = 0;
    private DrawableAppEntry appInfo;

    /**
     * show() stores the context and overlay view in fields that the dismiss handlers and the click
     * handler read later. A dismissal clears overlayView, so those handlers remove the window only
     * once.
     */
    public void show(final Context context, View overlay, WindowManager windowManager,
                     WindowManager.LayoutParams params, Bitmap blurredWallpaper, final Boolean singlePageOverlay) {

        this.context = context;

        overlayView = overlay;

        // The context is passed twice: once as the View's own context, and once as the context
        // later used for animations, the window service and starting services.
        overlayLayout = new OverlayLayout(context, context, singlePageOverlay);
        overlayLayout.addView(overlayView);

        // The overlay is attached to the window before the list is filled.
        windowManager.addView(overlayLayout, params);

        appStore = new AppDatabase(context);

        appList = overlayView.findViewById(R.id.recapp);
        background = overlayView.findViewById(R.id.backg);
        background.setOnClickListener(new BackgroundClickListener(context, singlePageOverlay));

        appList.setLayoutManager(new LinearLayoutManager(context));

        adapter = new OverlayAppAdapter(context, apps);

        appList.setAdapter(adapter);

        // index counts the rows written so far and is the next free slot in packageNames.
        index = 0;

        // Sized from getCount(), so this count must match the number of rows getAll() returns or
        // the loop below overruns or leaves null slots.
        packageNames = new String[appStore.getCount()];
        // Example: with three stored apps, packageNames has length 3, and the loop fills
        // apps[0..2] and packageNames[0..2] in the same order as getAll() returns them.
        appInfos = appStore.getAll();
        for (DrawableAppEntry appInfo : appInfos) {
            try {
                // If the package lookup fails, appIcon is reset to null, so no other entry's icon
                // is shown.
                appIcon = context.getPackageManager().getApplicationIcon(appInfo.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appIcon = null;
            }

            // The entry shown in the list carries the icon just looked up, or null if the lookup
            // failed.
            this.appInfo = new DrawableAppEntry(appInfo.getName(), appIcon, appInfo.getPackageName());
            apps.add(this.appInfo);
            packageNames[index] = appInfo.getPackageName();
            index++;

        }

        // The gesture detector gets the application context. AppClickHandler gets the context
        // passed to show(), which it uses to reach the window service, restart SinglePage and
        // launch the app.
        appList.addOnItemTouchListener(new AppListOverlay.RecyclerItemTouchListener(
                context.getApplicationContext(), appList, new AppListOverlay.AppClickHandler(context)));

    }

    /**
     * OverlayLayout is the root view added to the window. It holds the service context and
     * consumes the back key so it can dismiss the overlay.
     */
    class OverlayLayout extends RelativeLayout {
        final Context context;
        final Boolean singlePageOverlay;


        OverlayLayout(Context context, Context serviceContext, Boolean singlePageOverlay) {
            super(context);
            this.context = serviceContext;
            this.singlePageOverlay = singlePageOverlay;
        }

        class KeyDismissRunnable implements Runnable {
            @Override
            public void run() {
                if (singlePageOverlay == true) {

                }

                // The null check stops the view from being removed twice, for example when back
                // and a background tap both post a dismissal within 250 ms.
                // WindowManager.removeView throws for a view that is no longer attached.
                if (overlayView != null) {
                    WindowManager windowManager = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(overlayLayout);
                    overlayView = null;
                }
                // SinglePage is stopped and then started again, which restarts it every time the
                // overlay closes.
                context.stopService(new Intent(context, SinglePage.class));
                context.startService(new Intent(context, SinglePage.class));
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the DOWN event of the back key starts the dismissal, and returning true
            // consumes it. The matching UP event falls through to super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                appList.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.fade_outsingle));
                background.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.fade_out222));
                // Removal is delayed by 250 ms so the fade animations started above can run before
                // the window disappears.
                new Handler().postDelayed(new KeyDismissRunnable(), 250);
                return true;

            }
            return super.dispatchKeyEvent(event);
        }
    }


    /**
     * A tap on the background does the same as the back key: it fades both views out and removes
     * the overlay after 250 ms.
     */
    class BackgroundClickListener implements View.OnClickListener {
        final Context context;
        final Boolean singlePageOverlay;

        BackgroundClickListener(Context context, Boolean singlePageOverlay) {
            this.context = context;
            this.singlePageOverlay = singlePageOverlay;
        }

        @Override
        public void onClick(View v) {
            appList.startAnimation(AnimationUtils.
                    loadAnimation(context,
                            R.anim.fade_outsingle));

            background.startAnimation(AnimationUtils.
                    loadAnimation(context,
                            R.anim.fade_out222));
            new Handler().postDelayed(
                    new DismissRunnable(), 250);
        }

        /**
         * Runs the same steps as KeyDismissRunnable: it removes the overlay if it is still
         * attached, then restarts SinglePage.
         */
        class DismissRunnable implements Runnable {
            @Override
            public void run() {
                if (singlePageOverlay == true) {

                }

                if (overlayView != null) {
                    WindowManager windowManager = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(overlayLayout);
                    overlayView = null;
                }
                context.stopService(new Intent(context,
                        SinglePage.class));
                context.startService(new Intent(context,
                        SinglePage.class));

            }
        }


    }

    class AppClickHandler implements ItemClickListener {
        final Context context;

        AppClickHandler(Context context) {
            this.context = context;
        }

        /**
         * Closes the overlay and restarts SinglePage before launching the app. pos comes from
         * getChildPosition, so it indexes packageNames in adapter order.
         */
        @Override
        public void onItemClick(View view, int pos) {

            if (overlayView != null) {
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlayLayout);
                overlayView = null;
            }
            context.stopService(new Intent(context,
                    SinglePage.class));
            context.startService(new Intent(context,
                    SinglePage.class));
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageNames[pos]);
            // NEW_TASK is needed because the context may not be an Activity. An uninstalled app,
            // or one with no launcher activity, has no launch intent.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }

        /**
         * A long press does nothing.
         */
        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    public static interface ItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    /**
     * Passes touches to a GestureDetector and reports a single tap on a row as an item click. It
     * never claims the gesture, so the RecyclerView can still scroll.
     */
    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureListener(recyclerView, listener));
        }

        class GestureListener extends GestureDetector.SimpleOnGestureListener {
            final RecyclerView recyclerView;
            final ItemClickListener listener;

            GestureListener(RecyclerView recyclerView, ItemClickListener listener) {
                this.recyclerView = recyclerView;
                this.listener = listener;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true for the UP event
                // of a single tap. onInterceptTouchEvent waits for exactly that before firing
                // onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The detector calls this from its own timer, and the child is looked up at the
                // press location.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Because of the short-circuit, the detector only sees events that land on a child. A
            // touch that starts over empty space never reaches it.
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, view.getChildPosition(child));
            }
            // Returning false lets the RecyclerView and its children handle every event as usual.
            return false;
        }

        /**
         * RecyclerView calls this only after onInterceptTouchEvent returns true, so it is never
         * reached here.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

}
