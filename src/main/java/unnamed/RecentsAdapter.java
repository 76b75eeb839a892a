/*
 * Binds a contact's call list to RecyclerView rows inflated from list_recent. Each row shows the
 * call's type, date and duration texts, and then either the contact's photo or a coloured square
 * with a letter over it. The adapter keeps the caller's list rather than a copy, so clear()
 * empties it for the caller too, and any other change to the list needs a notify call before it
 * shows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zone.sidebar.R;

/**
 * The calls of one contact, one row each with type, date and duration.
 */
public class RecentsAdapter extends RecyclerView.Adapter {

    private List<CallLogEntry> calls;
    private Context context;

    public RecentsAdapter(Context context, List<CallLogEntry> calls) {
        this.calls = calls;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with no parent, so the row's own layout_ sizes from the XML are dropped and
        // RecyclerView gives it default layout parameters.
        return new RecentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_recent, null));
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        protected ImageView photo;
        protected TextView letterText;
        protected TextView typeText;
        protected TextView dateText;
        protected TextView durationText;

        /**
         * Each view is looked up once per created row, so binding a recycled row only sets values.
         */
        public RecentViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            letterText = view.findViewById(R.id.letter);
            typeText = view.findViewById(R.id.type);
            dateText = view.findViewById(R.id.date);
            durationText = view.findViewById(R.id.duration);
        }
    }

    /**
     * Clears the caller's list itself, since the adapter holds a reference to it.
     */
    public void clear() {
        calls.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates RecentViewHolder rows.
        RecentViewHolder holder = (RecentViewHolder) viewHolder;
        CallLogEntry call = calls.get(i);
        holder.typeText.setText(call.getType());
        holder.dateText.setText(call.getDate());
        holder.durationText.setText(call.getDuration());

        if (call.getPhoto() != null) {
            // Rows are recycled, so both branches set the letter's visibility; otherwise a row
            // that last showed a letter would keep it over a photo.
            holder.letterText.setVisibility(View.GONE);
            holder.photo.setImageBitmap(call.getPhoto());
        } else {
            // With no photo, an accent-coloured square is shown under the contact's letter.
            holder.letterText.setVisibility(View.VISIBLE);
            // The square is a fresh 100 by 100 bitmap made on each such bind rather than one
            // shared between rows.
            Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            new Canvas(b).drawColor(context.getResources().getColor(R.color.colorAccent));
            holder.photo.setImageBitmap(b);
            holder.letterText.setText(call.getLetter());
        }
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }
}
