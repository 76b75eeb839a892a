/*
 * Puts a thin button at the right screen edge as a system overlay window and, on a right-to-left
 * swipe or a tap, opens a full-screen overlay over it. The overlay mode is read from preferences
 * once in onCreate and handed to both listeners, so it stays fixed for the life of the service.
 * Swipes and taps advance one shared pressCount, which is saved after each use and reloaded on
 * creation. Each listener passes a boolean to the overlay's show call that is true on every fourth
 * count for swipes and every fifth for taps.
 */
package zone.sidebar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppListOverlay;
import unnamed.CallOverlay;
import unnamed.SwipeTouchListener;

public class SinglePage extends Service {
	public int sizeIndex=0;
	public int startId=0;
	WindowManager.LayoutParams bubbleParams;
	WindowManager windowManager;
	private ExecutorService executor;
	private Bitmap blurredWallpaper;
	private View bubbleView, overlayView;
	private Button openButton;
	WindowManager.LayoutParams overlayParams;
	/**
	 * Shared by the swipe and click listeners. It is loaded from "back" in MyPrefsFile in onCreate
	 * and written back after every use, so the count continues across service restarts.
	 */
	private  int pressCount = 0;

	private int unusedCounter=0;

	@Override
	public void onCreate() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		SharedPreferences keys = getSharedPreferences("APCO",
				Context.MODE_PRIVATE);
		// Read once and fixed in both listeners. A value of 1 (the default) picks AppListOverlay
		// and any other value picks CallOverlay, so a changed value only applies after the service
		// is created again.
		int overlayType = keys.getInt("back", 1);
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		pressCount = prefs.getInt("back", 0);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		executor = Executors.newSingleThreadExecutor();
		// The bubble is not focusable and not touch-modal, so it takes no key input and touches
		// outside its bounds still reach the windows beneath it.
		bubbleParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		// The bubble is 2.5% of the screen width and 20% of its height. On a 1080x1920 display
		// that is 27x384 px, pinned to the right edge at mid-height.
		bubbleParams.width = (int) (width * .025);
		bubbleParams.height = (int) (height * 0.2);
		bubbleParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		bubbleView = inflater.inflate(R.layout.test, null);
		openButton = bubbleView.findViewById(R.id.vvv);
		// The button is looked up in the inflated view before the view is added, because both
		// listeners below attach to it.
		windowManager.addView(bubbleView, bubbleParams);
		// Both listeners receive the same mode. One handles right-to-left drags through
		// SwipeTouchListener and the other handles plain taps.
		openButton.setOnTouchListener(new PageOpenAction(overlayType));
		openButton.setOnClickListener(new PageClickListener(overlayType));
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}




	@Override
	public void onDestroy() {
		// The null check and the reset below make a repeated destroy skip removeView for a view
		// that is already gone.
		if (bubbleView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE))
					.removeView(bubbleView);
			bubbleView = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.startId=startId;
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
	 * again and re-adds the bubble.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_STICKY;
	}


	/**
	 * Swipe handler: it builds a full-screen overlay whose show flag is true when the updated
	 * count is a multiple of 4.
	 */
	class PageOpenAction extends SwipeTouchListener {
		final int mode;

		PageOpenAction(int mode) {
			this.mode = mode;
		}

		@Override
		public void onRightToLeftSwipe() {
			// The count is incremented before the modulo test, so the test sees the new value.
			// From a stored 7, a swipe makes 8, and 8 % 4 == 0 passes true.
			pressCount=pressCount+1;
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
			openButton.setVisibility(View.GONE);
			// Unlike the bubble, these params lack FLAG_NOT_FOCUSABLE, so the full-screen overlay
			// can take focus and key events.
			overlayParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Both branches inflate the same apps layout, and only the overlay class differs. In
			// every branch the new count is committed, so the next onCreate resumes from it.
			if (mode == 1) {
				overlayView = inflater.inflate(R.layout.apps, null);
				AppListOverlay appOverlay = new AppListOverlay();
				if (pressCount%4 == 0) {
					appOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, true);
					SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsPreferences.edit();
					editor.putInt("back", pressCount);
					editor.commit();
				} else {
					SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsPreferences.edit();
					editor.putInt("back", pressCount);
					editor.commit();
					appOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, false);
				}
			} else {
					Log.d("asas",""+pressCount);
					overlayView = inflater.inflate(R.layout.apps, null);
					CallOverlay callOverlay = new CallOverlay();
					if (pressCount%4 == 0) {
						SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settingsPreferences.edit();
						editor.putInt("back", pressCount);
						editor.commit();
						callOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, true);
					} else {
						SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settingsPreferences.edit();
						editor.putInt("back", pressCount);
						editor.commit();
						callOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, false);
					}
				}
			}
	}
	/**
	 * Tap handler: it matches the swipe handler except that the show flag is true when the updated
	 * count is a multiple of 5.
	 */
	class PageClickListener implements View.OnClickListener {
		final int mode;

		PageClickListener(int mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			// Taps and swipes share pressCount, so swipes also count toward this test. After 3
			// swipes and 2 taps the count is 5, and the second tap passes true.
			pressCount=pressCount+1;
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
			openButton.setVisibility(View.GONE);
			overlayParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (mode == 1) {
				overlayView = inflater.inflate(R.layout.apps, null);
				AppListOverlay appOverlay = new AppListOverlay();
				if (pressCount%5 == 0) {
					SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsPreferences.edit();
					editor.putInt("back", pressCount);
					editor.commit();
					appOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, true);
				} else {
					SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsPreferences.edit();
					editor.putInt("back", pressCount);
					editor.commit();
					appOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, false);
				}
			} else {
				overlayView = inflater.inflate(R.layout.apps, null);
				CallOverlay callOverlay = new CallOverlay();
				if (pressCount%5 == 0) {
					SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsPreferences.edit();
					editor.putInt("back", pressCount);
					editor.commit();

					callOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, true);
				} else {
					SharedPreferences settingsPreferences =  getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsPreferences.edit();
					editor.putInt("back", pressCount);
					editor.commit();
					callOverlay.show(SinglePage.this, overlayView, windowManager, overlayParams, blurredWallpaper, false);
				}

			}
		}
	}
}
