/*
 * Binds the AppEntry list that CallOverlay fills to rows showing each contact's name and either
 * its icon bitmap or an accent-colored tile with the name's first letter. The adapter reads the
 * very list object CallOverlay appends to in loadContacts, so its rows follow that list.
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

public class ContactListAdapter extends RecyclerView.Adapter {

    /**
     * Never changed in the shown code, so only item 0 is drawn in the selected state.
     */
    private int selectedPosition = 0;
    private int lastPosition = 0;
    private List<AppEntry> contacts;
    private Context context;

    public ContactListAdapter(Context context, List<AppEntry> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ContactListAdapter.ContactListViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row root's XML layout parameters are not applied
        // against the RecyclerView.
        return new ContactListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_contact2, null), context);
    }

    public class ContactListViewHolder extends RecyclerView.ViewHolder {

        protected ImageView photo;
        protected TextView letterText;
        protected TextView nameText;
        private String photoUri;
        protected LayoutInflater inflater = LayoutInflater.from(context);

        public ContactListViewHolder(View view, Context context) {
            super(view);
            photo = view.findViewById(R.id.applogo);
            nameText = view.findViewById(R.id.name);
            letterText = view.findViewById(R.id.letter);

            // A TextView runs marquee scrolling only while selected, so this keeps long names
            // scrolling if the layout sets marquee ellipsizing.
            nameText.setSelected(true);
        }



    }

    /**
     * Clears the caller's list itself, since the adapter holds a reference to it.
     */
    public void clear() {
        contacts.clear();
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder contactViewHolder, int i) {

        ContactListViewHolder holder = (ContactListViewHolder) contactViewHolder;
        bindHolder(holder, i);
    }

    public void bindHolder(ContactListAdapter.ContactListViewHolder contactViewHolder, int i) {

        AppEntry ci = contacts.get(i);

        contactViewHolder.itemView.setSelected(selectedPosition == i);
        contactViewHolder.getLayoutPosition();
        contactViewHolder.nameText.setText(ci.getName());
        contactViewHolder.photoUri= ci.getUri();

        // The icon takes priority: the letter view is hidden so it does not cover the bitmap.
        if (ci.getIcon() != null) {
            contactViewHolder.letterText.setVisibility(View.GONE);

            contactViewHolder.photo.setImageBitmap(ci.getIcon());
        } else {
            // Entries without an icon get a 100x100 accent-colored square with the name's first
            // letter on top; an empty name shows no letter.
            lastPosition = 0;
            contactViewHolder.letterText.setVisibility(View.VISIBLE);

            Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.drawColor(context.getResources().getColor(R.color.colorAccent));
            canvas.setBitmap(b);
            Bitmap alphabetphoto = Bitmap.createScaledBitmap(b, 100, 100, true);
            contactViewHolder.photo.setImageBitmap(alphabetphoto);
            contactViewHolder.letterText.setText(ci.getName().substring(0, Math.min(1, ci.getName().length())));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != contacts ? contacts.size() : 0);
    }

}
