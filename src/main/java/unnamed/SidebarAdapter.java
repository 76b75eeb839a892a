/*
 * Shows AppEntry items in a RecyclerView, using rows inflated from list_con_de. A row shows the
 * entry's bitmap when it has a URI; otherwise it shows a colorAccent square with the first letter
 * of the name. Tapping the row's ImageButton deletes that entry by id through
 * ShortcutDatabaseHelper. It then finishes the hosting Activity and starts it again with
 * transitions suppressed, so the list is rebuilt. The Context must therefore be an Activity, and
 * bindHolder must run before a click so that contactStore is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zone.sidebar.R;

public class SidebarAdapter extends RecyclerView.Adapter {
    private List<AppEntry> items;
    private int selectedPosition = 0;
   /**
    * A new helper is made on every bind and read by ItemClickListener when a click happens, so a
    * click uses the one made by the latest bind.
    */
   private ShortcutDatabaseHelper contactStore;
    /**
     * ItemClickListener casts this to Activity; any other Context throws ClassCastException on
     * click.
     */
    private Context context;

    public SidebarAdapter(Context context, List<AppEntry> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((SidebarViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SidebarViewHolder createHolder(
            ViewGroup parent,
            int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_con_de,null);

        SidebarViewHolder holder = new SidebarViewHolder(v, context);

        return holder;
    }
    class ItemClickListener implements View.OnClickListener {

        final AppEntry item;

        ItemClickListener(AppEntry item) {
            this.item = item;
        }

        @Override
        public void onClick(View view){
            // Deletes by the id of the entry captured at bind time, not by the row's current
            // position.
            contactStore.deleteEntry(item.getId());
            // restart the activity without animation to show the updated list
            Intent intent = ((Activity) context).getIntent();
            ((Activity) context).overridePendingTransition(0, 0);
            // The flag goes on the relaunch intent, so the new instance also opens without an
            // animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity) context).finish();

            ((Activity) context).overridePendingTransition(0, 0);
            // The Intent that started the finished activity is reused, so the restarted activity
            // gets the same action and extras.
            context.startActivity(intent);
        }
    }


    public void bindHolder(final SidebarViewHolder holder, int position) {
        AppEntry app = items.get(position);
        // Nothing in this class changes selectedPosition, so only row 0 is ever bound as selected.
        holder.itemView.setSelected(selectedPosition == position);

        contactStore = new ShortcutDatabaseHelper(context);
        holder.getLayoutPosition();
        // Both branches set the letter's visibility, because a recycled holder would otherwise
        // keep the state from its last item.
        if (app.getUri() != null) {
            holder.letter.setVisibility(View.GONE);

            holder.icon.setImageBitmap(app.getIcon());
        } else {
            holder.letter.setVisibility(View.VISIBLE);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(context.getResources().getColor(R.color.colorAccent));
            canvas.setBitmap(bitmap);
            holder.icon.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
            // Takes the first character, so "Maps" shows "M"; an empty name throws
            // StringIndexOutOfBoundsException.
            holder.letter.setText(app.getName().substring(0, 1));
        }

        // A new listener is attached on every bind, replacing the one from the holder's previous
        // item.
        holder.checkBox.setOnClickListener(new ItemClickListener(app));

    }

    public class SidebarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView icon;
        private ImageButton checkBox;
        private TextView letter;
        protected LayoutInflater inflater = LayoutInflater.from(context);

        public SidebarViewHolder(final View itemView, final Context context) {
            super(itemView);
            icon = itemView.findViewById(R.id.appicon);
            checkBox = itemView.findViewById(R.id.checkBox1);
            // Taps on the whole row go to this holder's onClick below, which takes no action;
            // deletion happens only through checkBox1.
            itemView.setOnClickListener(this);
            letter = itemView.findViewById(R.id.letter2323);

        }

        @Override
        public void onClick(View v) {

        }
    }


}
