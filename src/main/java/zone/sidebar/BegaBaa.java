/*
 * Runs a background service that keeps a thin touch strip on the right edge of the screen as a
 * system overlay window, and opens a full-screen panel from it. onCreate starts an AsyncTask that
 * shrinks and blurs the wallpaper into blurredWallpaper, then adds the strip. A tap or a
 * right-to-left swipe on the strip's button hides the button. It then hands a freshly inflated
 * panel, the window manager, full-screen params and the blurred bitmap to QuickSettingsOverlay.
 * The blur runs alongside the strip setup, so a panel opened before the task finishes receives a
 * null bitmap.
 */
package zone.sidebar;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import unnamed.QuickSettingsOverlay;
import unnamed.SwipeTouchListener;

public class BegaBaa extends Service {
    public int backValue = 0;
    public int startId = 0;
    WindowManager.LayoutParams bubbleParams;
    WindowManager.LayoutParams overlayParams;
    WindowManager windowManager;
    /**
     * Written on the AsyncTask's worker thread and read by the touch handlers on the main thread.
     * It stays null until the task finishes.
     */
    private Bitmap blurredWallpaper;
    private View bubbleView;
    private View overlayView;
    private Button triggerButton;

    /**
     * Doubles the bitmap's size before blurring: a 28 x 50 thumbnail becomes 56 x 100 and is
     * blurred with radius 20, within the 25 that ScriptIntrinsicBlur allows. The output starts as
     * a copy of the scaled bitmap, the blur writes into its allocation, and copyTo brings the
     * pixels back. The RenderScript context is destroyed afterwards, so each call creates a new
     * one.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(2.0f * bitmap.getWidth()), Math.round(2.0f * bitmap.getHeight()), false);
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript renderScript = RenderScript.create(context);
        // U8_4 is four 8-bit channels per pixel, the element the intrinsic blur uses for RGBA
        // bitmaps.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
        blurScript.setRadius(20.0f);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
        renderScript.destroy();
        return outputBitmap;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        new WallpaperBlurTask().execute(new Void[0]);
        this.windowManager = ((WindowManager) getSystemService("window"));
        // Defaults to 1 when nothing has been saved, which selects R.layout.begabaa for the swipe.
        int layoutStyle = getSharedPreferences("Theme", Context.MODE_PRIVATE).getInt("back", 1);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the strip reach the windows behind it. TRANSLUCENT allows transparent
        // pixels.
        this.bubbleParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        // Example: on a 1080 x 1920 screen the strip is 27 px wide and 384 px tall.
        this.bubbleParams.width = (int) (0.025d * widthPixels);
        this.bubbleParams.height = (int) (0.2d * heightPixels);
        // RIGHT | CENTER_VERTICAL pins the bubble to the middle of the right edge.
        this.bubbleParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.bubbleView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.test, null);
        this.triggerButton = this.bubbleView.findViewById(R.id.vvv);
        this.windowManager.addView(this.bubbleView, this.bubbleParams);
        // layoutStyle is captured once here, so a theme change takes effect only when the service
        // is created again.
        this.triggerButton.setOnTouchListener(new OverlayTouchAction(layoutStyle));
        this.triggerButton.setOnClickListener(new OverlayClickListener());
    }

    @Override
    public void onDestroy() {
        // The null check and reset make any later onDestroy call do nothing.
        if (this.bubbleView != null) {
            ((WindowManager) getSystemService("window")).removeView(this.bubbleView);
            this.bubbleView = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        this.startId = startId;
    }

    /**
     * Returning START_STICKY makes the system restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Unlike the swipe, a tap ignores layoutStyle and always inflates begabaa2.
     */
    class OverlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((Vibrator) BegaBaa.this.getSystemService("vibrator")).vibrate(50);
            // The trigger is hidden while the overlay is up.
            BegaBaa.this.triggerButton.setVisibility(View.GONE);
            // MATCH_PARENT in both directions, so the overlay covers the whole screen.
            BegaBaa.this.overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            // Each tap inflates a new view into overlayView. The panel params omit
            // FLAG_NOT_FOCUSABLE, so the panel can take keyboard focus.
            BegaBaa.this.overlayView = ((LayoutInflater) BegaBaa.this.getSystemService("layout_inflater")).inflate(R.layout.begabaa2, null);
            new QuickSettingsOverlay().show(BegaBaa.this, BegaBaa.this.overlayView, BegaBaa.this.windowManager, BegaBaa.this.overlayParams, BegaBaa.this.blurredWallpaper);
        }
    }

    /**
     * Opens the panel on a right-to-left swipe, choosing begabaa when the saved style is 1 and
     * begabaa2 for any other value.
     */
    class OverlayTouchAction extends SwipeTouchListener {
        final int layoutStyle;

        OverlayTouchAction(int layoutStyle) {
            this.layoutStyle = layoutStyle;
        }

        @Override
        public void onRightToLeftSwipe() {
            ((Vibrator) BegaBaa.this.getSystemService("vibrator")).vibrate(50);
            BegaBaa.this.triggerButton.setVisibility(View.GONE);
            BegaBaa.this.overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            LayoutInflater layoutInflater = (LayoutInflater) BegaBaa.this.getSystemService("layout_inflater");
            if (this.layoutStyle == 1) {
                BegaBaa.this.overlayView = layoutInflater.inflate(R.layout.begabaa, null);
            } else {
                BegaBaa.this.overlayView = layoutInflater.inflate(R.layout.begabaa2, null);
            }
            new QuickSettingsOverlay().show(BegaBaa.this, BegaBaa.this.overlayView, BegaBaa.this.windowManager, BegaBaa.this.overlayParams, BegaBaa.this.blurredWallpaper);
        }
    }

    /**
     * computeBlur runs off the main thread. onPostExecute only calls the base method, so the field
     * set in the background is the task's only result.
     */
    class WallpaperBlurTask extends AsyncTask<Void, Void, Void> {
        private WallpaperBlurTask() {
        }

        protected Void computeBlur(Void... voidArr) {
            // The cast requires the wallpaper drawable to be a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(BegaBaa.this.getApplicationContext()).getDrawable()).getBitmap();
            // Example: 1080 x 1920 gives a ratio of 0.5625, so the else branch makes 28 x 50
            // (0.5625 x 50 = 28.125, truncated). 1920 x 1080 gives 50 x 28.
            float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
            int width;
            int height;
            // Scale the longer side down to 50 px, keeping the aspect ratio
            if (ratio > 1.0f) {
                width = 50;
                height = (int) (50.0f / ratio);
            } else {
                width = (int) (ratio * 50.0f);
                height = 50;
            }
            // The thumbnail stays local, so the field only ever holds the blurred bitmap.
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, true);
            BegaBaa.this.blurredWallpaper = BegaBaa.blurBitmap(BegaBaa.this.getApplicationContext(), thumbnail);
            return null;
        }

        protected void finishBlur(Void voidR) {
            super.onPostExecute(voidR);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return computeBlur(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishBlur(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
