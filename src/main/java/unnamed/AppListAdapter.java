/*
 * Shows app entries as rows with an icon and a name. Tapping a row saves that app as a new entry
 * in AppDatabase and restarts the host Activity with its own intent, with no transition animation.
 * bindViewHolder copies each entry's package into its holder, and the holder's onClick reads that
 * package back together with the displayed name. The adapter's context must be an Activity,
 * because onClick casts it to one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zone.sidebar.R;

public class AppListAdapter extends RecyclerView.Adapter {

    private List<DrawableAppEntry> apps;
    /**
     * Nothing in this class changes this value, so only the row at position 0 is bound as
     * selected.
     */
    private int selectedPosition = 0;
    /**
     * This is the context that onClick casts to Activity, so it must be the screen that hosts the
     * list.
     */
    private Context context;
    private AppDatabase appDatabase;
    private DrawableAppEntry chosenApp;

    public AppListAdapter(Context context, List<DrawableAppEntry> apps) {
        this.apps = apps;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindViewHolder((AppListViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return apps != null ? apps.size() : 0;
    }

    public AppListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        AppListViewHolder appListViewHolder = new AppListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row,
                        null), context);
        return appListViewHolder;
    }

    /**
     * Reads the entry at pos and copies its icon, name and package into the holder. The holder may
     * be recycled, so every field it shows is set again on each bind.
     */
    public void bindViewHolder(AppListViewHolder holder, int pos) {
        DrawableAppEntry selectedApp = apps.get(pos);

        holder.itemView.setSelected(selectedPosition == pos);


        holder.getLayoutPosition();
        holder.appLogo.setImageDrawable(selectedApp.getIcon());
        // The package is kept on the holder so a tap can record the app without going back to the
        // list by position.
        holder.appPackage = selectedApp.getPackageName();
        holder.appName.setText(selectedApp.getName());

        // The colour is set to black on every bind.
        holder.appName.setTextColor(Color.BLACK);

    }

    public class AppListViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        protected ImageView appLogo;
        protected TextView appName;
        protected String appPackage;
        protected LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public void onClick(View view) {

            // A fresh AppDatabase is opened on each tap; getCount's result is not used.
            appDatabase = new AppDatabase(context);
            appDatabase.getCount();

            // Only the displayed name and the package are stored; the icon is passed as null. The
            // name comes from the TextView, so it is whatever the last bind set.
            chosenApp = new DrawableAppEntry(appName.getText().toString(), null, appPackage);
            appDatabase.insert(chosenApp);

            // The activity is finished and then started again from its own intent, so the screen
            // is rebuilt after the insert. overridePendingTransition(0, 0) around finish and
            // FLAG_ACTIVITY_NO_ANIMATION suppress the transitions of both steps.
            Intent intent = ((Activity) context).getIntent();

            ((Activity) context).overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity) context).finish();

            ((Activity) context).overridePendingTransition(0, 0);
            context.startActivity(intent);
        }

        /**
         * The constructor does not read c. The whole row is made clickable, with this holder as
         * its listener.
         */
        public AppListViewHolder(View itemView, Context c) {
            super(itemView);
            appLogo = itemView.findViewById(R.id.applogo);
            appName = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

    }
}
