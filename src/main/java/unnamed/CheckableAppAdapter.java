/*
 * Shows each app entry as an icon with a button. Pressing the button deletes that entry from
 * AppDatabase by its id and restarts the host Activity without animation. Tapping the row itself
 * does nothing. The context must be an Activity, because the button's listener casts it to one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import zone.sidebar.R;

public class CheckableAppAdapter extends RecyclerView.Adapter {

    private List<DrawableAppEntry> apps;
    /**
     * Nothing here changes this value, so only the row at position 0 is bound as selected.
     */
    private int selectedPosition = 0;
    private Context context;
    private AppDatabase appStore;

    public CheckableAppAdapter(Context context, List<DrawableAppEntry> apps) {
        this.apps = apps;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindViewHolder((CheckableAppViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return apps != null ? apps.size() : 0;
    }

    public CheckableAppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        CheckableAppViewHolder checkableAppViewHolder =
                new CheckableAppViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.list_app_de,
                        null), context);

        return checkableAppViewHolder;
    }

    public void bindViewHolder(CheckableAppViewHolder holder, int pos) {
        DrawableAppEntry selectedApp = apps.get(pos);

        holder.itemView.setSelected(selectedPosition == pos);

        // A new AppDatabase is created on every bind and stored in the shared field. Every
        // AppSelectListener reads that field when clicked, so a click uses whichever instance the
        // latest bind created.
        appStore = new AppDatabase(context);

        holder.getLayoutPosition();
        holder.appIcon.setImageDrawable(selectedApp.getIcon());
        // The listener captures the entry itself, not its position. A recycled holder gets a new
        // listener on each bind, pointing at its current entry.
        holder.checkBox.setOnClickListener(new AppSelectListener(selectedApp));

    }

    class AppSelectListener implements View.OnClickListener {
        final DrawableAppEntry appInfo;

        AppSelectListener(DrawableAppEntry appInfo) {
            this.appInfo = appInfo;

        }

        @Override
        public void onClick(View v) {
            // Deletion is by the entry's id, so the list must hold entries that carry their stored
            // ids.
            appStore.deleteById(appInfo.getId());

            // The activity is finished and restarted from its own intent so the list is rebuilt
            // without the deleted app. The zero transitions and FLAG_ACTIVITY_NO_ANIMATION hide
            // the restart.
            Intent intent = ((Activity) context).getIntent();
            ((Activity) context).overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
            context.startActivity(intent);

        }
    }

    public class CheckableAppViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        protected ImageView appIcon;
        private ImageButton checkBox;
        protected LayoutInflater inflater = LayoutInflater.from(context);

        /**
         * The row is clickable, but tapping it does nothing; only the button's listener acts.
         */
        @Override
        public void onClick(View view) {

        }


        /**
         * The constructor does not read c. It looks up the icon and the button that bindViewHolder
         * fills in.
         */
        public CheckableAppViewHolder(View itemView, Context c) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appicon);
            checkBox = itemView.findViewById(R.id.checkBox1);
            itemView.setOnClickListener(this);
        }
    }
}
