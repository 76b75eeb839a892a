/*
 * Exit confirmation screen that also shows a grid of promoted apps. onCreate fills the grid from
 * Splash.gridApps, or from the list Splash.loadList returns for Splash.appGridKey when gridApps is
 * empty. It then wires four handlers: a grid tap opens the tapped item's subtitle as a URL, "yes"
 * closes the app's activities and sends an "ACTION_CLOSE" broadcast, "no" returns to Splash, and
 * the "more" area opens the first link in Splash.apps. Both link handlers first check
 * AdManager.isNetworkAvailable and show a toast when offline.
 */
package zone.sidebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdItem;
import unnamed.AdManager;
import com.squareup.picasso.Picasso;

public class Exit extends Activity {
    Button btnYes, btnNo;
    private RelativeLayout moreLayout;
    GridView appGrid;
    AppGridAdapter adapter;

    /**
     * Left empty so the back key does nothing, and the user has to leave through the yes or no
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        btnYes = findViewById(R.id.btnyes);
        btnNo = findViewById(R.id.btnno);
        moreLayout = findViewById(R.id.btnMore);
        appGrid = findViewById(R.id.list_exit);

        try {
            // Splash.gridApps is read first; the saved list is only used when it is empty.
            if (Splash.gridApps.size() >= 1) {
                adapter = new AppGridAdapter(Exit.this, Splash.gridApps);
                appGrid.setAdapter(adapter);
                // The adapter holds this same list object, so shuffling it in place after
                // setAdapter still reorders the grid, and the click handler, which reads
                // adapter.apps, sees the same order as the cells.
                Collections.shuffle(Splash.gridApps);
            } else {
                // Each loadList call reads the saved list again; when it is null or empty no
                // adapter is set and the grid stays empty.
                if (Splash.loadList(getApplicationContext(), Splash.appGridKey) != null && Splash.loadList(getApplicationContext(), Splash.appGridKey).size() > 0) {
                    adapter = new AppGridAdapter(Exit.this, Splash.loadList(getApplicationContext(), Splash.appGridKey));
                    appGrid.setAdapter(adapter);
                }
            }
        }catch (Exception d){
        }
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (AdManager.isNetworkAvailable(Exit.this)) {
                    try {
                        // The grid may show the saved list, so read the item from the adapter's own list
                        Uri url = Uri.parse(adapter.apps.get(i).getSubtitle().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                    }catch (Exception f){
                    }
                }
                else
                    Toast.makeText(Exit.this,"Start Internet Connection",Toast.LENGTH_SHORT).show();


            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                try {
                    // finishAffinity ends this activity and the activities below it in the task
                    // that share its affinity. The broadcast then reaches any receiver registered
                    // for the "ACTION_CLOSE" action.
                    finishAffinity();
                    sendBroadcast(new Intent("ACTION_CLOSE"));

                    Exit.this.finish();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent mainAct = new Intent(Exit.this, Splash.class);
                    // If a Splash instance is already in the task, the activities above it are
                    // cleared instead of another copy being stacked on top.
                    mainAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainAct);
                    Exit.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdManager.isNetworkAvailable(Exit.this)) {
                    try {
                        // Only the first entry of Splash.apps is used; an empty list throws
                        // and the catch below ignores the click.
                        String urls = Splash.apps.get(0).getLinkUrl().toString();
                        Uri url = Uri.parse(urls);
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                    }catch (Exception e){

                    }
                }
                else
                    Toast.makeText(getApplicationContext(),"No Internet Connection Available",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Grid adapter that shows each AdItem's title and its icon, loaded by Picasso from getIconUrl,
     * in splash_adview_listitem cells. getItem and getItemId both return the position, so callers
     * index apps themselves.
     */
    public static class AppGridAdapter extends BaseAdapter {


        Context context;
        ArrayList<AdItem> apps;
        LayoutInflater inflater;

        public AppGridAdapter(Context context, ArrayList<AdItem> apps) {
            // Caching the Layout Inflater
            this.context = context;
            this.apps = apps;
            // Picasso and the click handler both read apps by position, so the list must not
            // shrink while the grid is showing.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New cells are inflated and get a fresh ViewHolder in their tag, and recycled cells
            // reuse the holder from the tag. The holder's views are still looked up on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.splash_adview_listitem, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.icon = convertView.findViewById(R.id.appicon);
            holder.appName = convertView.findViewById(R.id.appname);


            holder.appName.setText(apps.get(position).getTitle());
            // The load is asynchronous, so a recycled cell gets a new request for the current
            // position's icon.
            Picasso.with(context).load(apps.get(position).getIconUrl()).into(holder.icon);


            return convertView;
        }

        class ViewHolder {
            TextView appName;
            ImageView icon;

            private ViewHolder() {
            }
        }

    }



}
