/*
 * Feeds a RecyclerView with DrawableAppEntry items. Each row is inflated from appssingle and gets
 * two images: the entry's drawable, and a plain 100x100 square filled with bg_screen2.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder. Every bind
 * starts the slide_in animation on both images, and lastPosition carries the last bound position
 * over to the next bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.List;

import zone.sidebar.R;

public class OverlayAppAdapter extends RecyclerView.Adapter {
    /**
     * The list is held by reference and may be null; getItemCount then reports 0, so bindHolder is
     * never reached.
     */
    private List<DrawableAppEntry> apps;
    /**
     * Nothing in this class changes this, so only the row at position 0 is bound as selected.
     */
    private int selectedPosition = 0;
    private Context context;
    private int lastPosition = 0;


    public OverlayAppAdapter(Context context, List<DrawableAppEntry> apps) {
        this.apps = apps;
        this.context = context;
    }

    /**
     * Loads slide_in from resources on each call and starts it at once on the given view.
     */
    private void animateView(View toAnimate, boolean up) {
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.slide_in);
        toAnimate.startAnimation(animation);
    }
    @Override
    public int getItemCount() {
        return (null != apps ? apps.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast only holds for holders made by createHolder, which onCreateViewHolder always
        // returns.
        bindHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the root's layout_ attributes are not turned into
        // layout params here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appssingle,null);
        AppViewHolder holder = new AppViewHolder(v, context);

        return holder;
    }

    public void bindHolder(final AppViewHolder holder, int position) {
        DrawableAppEntry app = apps.get(position);
        holder.itemView.setSelected(selectedPosition == position);
        holder.getLayoutPosition();
        holder.icon.setImageDrawable(app.getIcon());
        // A new bitmap is built on each bind and filled with one color; scaling it from 100x100 to
        // 100x100 yields a same-sized copy.
        Bitmap bitmap  = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(context.getResources().getColor(R.color.bg_screen2));
        canvas.setBitmap(bitmap);
        holder.logo.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        // Binding 5 right after 4 takes the first branch, while scrolling back from 5 to 4 takes
        // the second; both start slide_in on the same two views.
        if (position >lastPosition ) {
            animateView(holder.logo, true);
            animateView(holder.icon, true);
        } else {
            animateView(holder.logo, false);

            animateView(holder.icon, false);
        }
        // Saved so that the next bind can compare its position with this one.
        lastPosition=position;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected ImageView logo;
        protected LayoutInflater inflater = LayoutInflater.from(context);
        public AppViewHolder(final View itemView, final Context context) {
            super(itemView);
            icon = itemView.findViewById(R.id.appicon);
            logo = itemView.findViewById(R.id.applogo);

        }

    }
}
