/*
 * Shows app entries as rows with an icon and a name that has no click handling, so the list is
 * display only. Each bind copies the entry's icon, name and package into the holder and keeps the
 * name view selected.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zone.sidebar.R;

public class RecentAppAdapter extends RecyclerView.Adapter {

    private List<DrawableAppEntry> apps;
    /**
     * Nothing here changes this value, so only the row at position 0 is marked selected.
     */
    private int selectedPosition = 0;
    private Context context;

    public RecentAppAdapter(Context context, List<DrawableAppEntry> apps) {
        this.apps = apps;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindViewHolder((RecentAppViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return apps != null ? apps.size() : 0;
    }

    public RecentAppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        RecentAppViewHolder recentAppViewHolder =
                new RecentAppViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_row2, null), context);

        return recentAppViewHolder;
    }

    public void bindViewHolder(RecentAppViewHolder holder, int pos) {
        DrawableAppEntry selectedApp = apps.get(pos);

        // View.setSelected is passed down to the children, so this also clears the name view's
        // selection on every row except row 0.
        holder.itemView.setSelected(selectedPosition == pos);

        holder.getLayoutPosition();
        holder.appLogo.setImageDrawable(selectedApp.getIcon());
        holder.appPackage = selectedApp.getPackageName();
        holder.appName.setText(selectedApp.getName());
        // This has to run after the itemView call above. Otherwise, for rows other than 0, the
        // name would stay deselected, and a TextView marquee only scrolls while the view is
        // selected.
        holder.appName.setSelected(true);

    }

    public class RecentAppViewHolder extends RecyclerView.ViewHolder {

        protected ImageView appLogo;
        protected TextView appName;
        protected String appPackage;
        protected LayoutInflater inflater = LayoutInflater.from(context);

        public RecentAppViewHolder(View itemView, Context c) {
            super(itemView);
            appLogo = itemView.findViewById(R.id.applogo);
            appName = itemView.findViewById(R.id.name);
            // This selection can be undone by the itemView.setSelected call in bindViewHolder,
            // which is why bindViewHolder sets it again.
            appName.setSelected(true);

        }
    }
}
