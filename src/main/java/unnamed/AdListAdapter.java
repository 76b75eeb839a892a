package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import zone.sidebar.R;

/**
 * Splash's grid of promoted apps: each cell shows the app's title and its icon loaded from iconUrl.
 */
public class AdListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AdItem> apps;
    private LayoutInflater inflater;

    public AdListAdapter(Context context, ArrayList<AdItem> apps) {
        this.context = context;
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.splash_adview_listitem, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.appicon);
        TextView appName = (TextView) convertView.findViewById(R.id.appname);
        appName.setText(apps.get(position).getTitle());
        Picasso.with(context).load(apps.get(position).getIconUrl()).into(icon);
        return convertView;
    }
}
