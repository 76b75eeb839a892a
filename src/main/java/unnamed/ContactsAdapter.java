/*
 * Lists AppEntry contacts for picking. Tapping a row stores that contact in
 * ShortcutDatabaseHelper, the store CallOverlay.loadContacts reads, and restarts the current
 * activity so its screen is rebuilt. Each holder keeps the bound entry's number and photo URI,
 * copied in bindHolder, because the click builds the saved entry from those holder fields and the
 * displayed name rather than from the list. The context must be an Activity, since the click casts
 * it to one.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zone.sidebar.R;

public class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Never changed in the shown code, so only item 0 is drawn as selected.
     */
    private int selectedPosition = 0;
    private int lastPosition = 0;
    private List<AppEntry> contacts;
    private ShortcutDatabaseHelper contactStore;
    private Context context;

    public ContactsAdapter(Context context, List<AppEntry> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ContactsAdapter.ContactViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row root's XML layout parameters are not applied
        // against the RecyclerView.
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contacts, null), context);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected ImageView photo;
        protected TextView nameText;
        protected TextView letterText;
        /**
         * Set in bindHolder from getPackageName() and saved as the new entry's second field, which
         * CallOverlay later uses as the phone number.
         */
        protected String number;
        private String photoUri;
        private AppEntry contact;
        protected LayoutInflater inflater = LayoutInflater.from(context);
        public ContactViewHolder(View view, Context context) {

            super(view);
            photo = view.findViewById(R.id.ci);
            nameText = view.findViewById(R.id.cn);
            letterText = view.findViewById(R.id.ct);
            view.setOnClickListener(this);
        }

        /**
         * The saved entry has a null icon. CallOverlay.loadContacts loads a bitmap from the stored
         * URI when it reads the entry back.
         */
        @Override
        public void onClick(View v) {
            contactStore = new ShortcutDatabaseHelper(context);
            contactStore.getEntryCount();

            contact = new AppEntry(nameText.getText().toString(), number, null, photoUri);
            contactStore.insertEntry(contact);
            // Restarts the activity with its own intent. The overridePendingTransition(0, 0) calls
            // around finish and FLAG_ACTIVITY_NO_ANIMATION suppress the transition animations, so
            // the reload shows no animation.
            Intent intent = ((Activity)context).getIntent();
            ((Activity)context).overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ((Activity)context).finish();
            ((Activity)context).overridePendingTransition(0, 0);
            context.startActivity(intent);
        }
    }

    /**
     * Empties the list passed to the constructor and redraws the rows.
     */
    public void clear() {
        contacts.clear();
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder contactViewHolder, int i) {

        ContactViewHolder holder = (ContactViewHolder) contactViewHolder;
        bindHolder(holder, i);
    }

    public void bindHolder(ContactsAdapter.ContactViewHolder contactViewHolder, int i) {

        AppEntry ci = contacts.get(i);

        contactViewHolder.itemView.setSelected(selectedPosition == i);
        contactViewHolder.getLayoutPosition();
        contactViewHolder.nameText.setText(ci.getName());
        // Both values are kept on the holder, because onClick saves them to the database.
        contactViewHolder.number = ci.getPackageName();
        contactViewHolder.photoUri = ci.getUri();

        if (ci.getIcon() != null) {
            contactViewHolder.letterText.setVisibility(View.GONE);

            contactViewHolder.photo.setImageBitmap(ci.getIcon());
        } else {
            // With no icon, a 100x100 bitmap filled with the accent color is shown under the first
            // letter of the name; an empty name shows no letter.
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
