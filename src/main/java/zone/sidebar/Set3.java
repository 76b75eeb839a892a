/*
 * Settings hub reached from the main screen. It shows a native express ad only when AdManager
 * reports a network, and hides the ad container otherwise. The toolbar back icon finishes the
 * activity, and three buttons open AppsActivity, CallActivity and Theme. This screen keeps no
 * state of its own; each button only starts the matching activity.
 */
package zone.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;

import unnamed.AdManager;

import zone.sidebar.materialdesign.views.ButtonFlat;

public class Set3 extends Activity {
    private Toolbar toolbar;
    private ButtonFlat peapButton, editButton, themesButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set3);
        LinearLayout adviewer = findViewById(R.id.adviewer);
        if (AdManager.isNetworkAvailable(Set3.this)) {
            adviewer.setVisibility(View.VISIBLE);
            NativeExpressAdView adView = findViewById(R.id.adView1);
            // A default AdRequest with no extra targeting is built for the view from the layout.
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            // GONE frees the container's space in the layout, so the buttons move up when offline.
            adviewer.setVisibility(View.GONE);
        }
        //Get the widgets reference from XML layout
        toolbar = findViewById(R.id.tooledge);
        toolbar.setTitle("Settings");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new Set3FinishListener());
        editButton = findViewById(R.id.edap);
        int add = Math.max(editButton.getWidth(), editButton.getHeight()) / 2;
        editButton.setOnClickListener(new Set3AppsListener());

        peapButton = findViewById(R.id.peap);


        peapButton.setOnClickListener(new Set3CallListener());
        themesButton = findViewById(R.id.themes);
        themesButton.setOnClickListener(new Set3ThemeListener());
    }

    class Set3FinishListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class Set3AppsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            startActivity(new Intent(Set3.this, AppsActivity.class));
        }
    }


    class Set3CallListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            startActivity(new Intent(Set3.this, CallActivity.class));
        }
    }

    class Set3ThemeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Started on top of this screen, which stays in the back stack, so leaving Theme
            // returns here.
            Intent themesAc = new Intent(Set3.this, Theme.class);
            startActivity(themesAc);
        }
    }
}
