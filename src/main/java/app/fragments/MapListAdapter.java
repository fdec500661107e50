/*
 * List adapter for world rows that binds each row by hand instead of through SimpleAdapter's
 * from/to mapping. Every row map supplies the strings name, description and thumbnail, which fill
 * a fixed item layout, and Picasso loads either the thumbnail or a bundled default picture.
 */
package app.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.rallevik.builderformcpe.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListAdapter extends SimpleAdapter {
    public Context context;
    public LayoutInflater inflater = null;

    public MapListAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.context = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are and only a missing row is inflated; both text
        // fields and the image are then set again, so nothing from the earlier row stays.
        if (convertView == null)
            vi = inflater.inflate(R.layout.fragment_choose_map_item, null);

        // Each row must be a HashMap whose three keys hold Strings, and thumbnail must not be null
        // because it is compared below.
        HashMap<String, Object> map = (HashMap<String, Object>) this.getItem(position);
        String name = (String) map.get("name");
        String description = (String) map.get("description");
        String thumbnail = (String) map.get("thumbnail");

        ((TextView) vi.findViewById(R.id.installed_item_name)).setText(name);
        ((TextView) vi.findViewById(R.id.installed_item_last_played_value)).setText(description);
        ImageView imageView = vi.findViewById(R.id.installed_item_thumbnail);

        // With an empty thumbnail string the bundled default drawable is loaded instead of a path,
        // and the same drawable serves as placeholder in both branches.
        if (!thumbnail.equals("")) {
            RequestCreator creator = Picasso.with(context).load(thumbnail);
            creator.placeholder(R.drawable.app_installed_thumbnail);
            creator.into(imageView, null);
        }else {
            RequestCreator creator = Picasso.with(context).load(R.drawable.app_installed_thumbnail);
            creator.placeholder(R.drawable.app_installed_thumbnail);
            creator.into(imageView, null);
        }

        return vi;
    }

}
