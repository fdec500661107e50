/*
 * Feeds a grid of buildings. getView reuses or inflates an item view, sets the name and a star for
 * favourites, and starts a Picasso load of a 150x150 image. The static MainActivity.isOffline flag
 * picks the image source again on each bind. Offline, it loads a local file and falls back to the
 * building's image URL. Online, it loads the URL, retries once, and then tries the second image.
 * When the last step of either chain fails, the half placeholder is shown.
 */
package app.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for buildings. Images come from the local offline folder or from the network,
 * depending on MainActivity.isOffline.
 */
public class BuildingGridAdapter extends BaseAdapter {

	public List<Building> buildings = new ArrayList<>();
	public Context context = null;

	public BuildingGridAdapter(Context mContext, List<Building> buildings){
		this.context = mContext;
		// getCount and getView read this list directly, and it is not copied, so the caller's
		// later changes to it reach the grid.
		this.buildings = buildings;
	}

	@Override
	public int getCount(){
		return buildings.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the building's image value rather than the Building object. The item id is
		// simply the position.
		return buildings.get(position).getImage();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final void loadOfflineImage(int position, ImageView imageView) {
		// For pack 3 and position 7, the path ends in img_offline/img_03_007.jpg under the app's
		// files directory. The %02d and %03d formats only pad with zeros, so larger numbers are
		// written in full.
		File imgFile = new File(context.getFilesDir()
		  + File.separator
		  + "img_offline"
		  + File.separator
		  + "img_"
		  + String.format("%02d", buildings.get(position).getPack())
		  + "_"
		  + String.format("%03d", buildings.get(position).getPosition())
		  + ".jpg");
		RequestCreator request = Picasso.with(context).load(imgFile);
		request.resize(150, 150);
		request.placeholder(R.drawable.bg_placeholder_half);
		// Only a failed local load starts a network request. Success needs no further step.
		request.into(imageView, new Callback() {
			  @Override
			  public void onError() {
			  // local file failed, load the online image instead
			  RequestCreator fallback = Picasso.with(context).load(buildings.get(position).getImage());
			  fallback.resize(150, 150);
			  fallback.placeholder(R.drawable.bg_placeholder_half);
			  // error() is set only on this final attempt, so a failed network load ends on the
			  // placeholder.
			  fallback.error(R.drawable.bg_placeholder_half);
			  fallback.into(imageView, null);
			  }

			  @Override
			  public void onSuccess() {
			  }
		  });
	}

	public final void loadOnlineImage(int position, ImageView imageView) {
		RequestCreator request = Picasso.with(context).load(buildings.get(position).getImage());
		request.resize(150, 150);
		request.placeholder(R.drawable.bg_placeholder_half);
		// High priority applies only to this first request. The retry and the second-image
		// fallback use Picasso's default priority.
		request.priority(Picasso.Priority.HIGH);
		request.into(imageView, new Callback() {
			  @Override
			  public void onError() {
			  // retry the same image once
			  RequestCreator retry = Picasso.with(context).load(buildings.get(position).getImage());
			  retry.resize(150, 150);
			  retry.placeholder(R.drawable.bg_placeholder_half);
			  // The retry sets no error image because its failure moves on to the building's
			  // second image, which does set one.
			  retry.into(imageView, new Callback() {
				  @Override
				  public void onError() {
				  // then fall back to the second image
				  RequestCreator fallback = Picasso.with(context).load(buildings.get(position).getImage_2());
				  fallback.resize(150, 150);
				  fallback.placeholder(R.drawable.bg_placeholder_half);
				  fallback.error(R.drawable.bg_placeholder_half);
				  fallback.into(imageView, null);
				  }

				  @Override
				  public void onSuccess() {
				  }
			  });
			  }

			  @Override
			  public void onSuccess() {
			  }
		  });
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View grid;

		// convertView is an item view recycled by the grid. Inflating only when it is null avoids
		// creating a view for every bind.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			grid = inflater.inflate(R.layout.fragment_all_buildings_item_item, parent, false);
		} else {
			grid = convertView;
		}

		LinearLayout gridItem = grid.findViewById(R.id.grid_item);
		ImageView imageView = grid.findViewById(R.id.imagepart);
		TextView textview = grid.findViewById(R.id.textpart);
		ImageView fav = grid.findViewById(R.id.fav);
		
		// A NullPointerException during binding is caught here, so a bad item shows the pack
		// drawable instead of stopping the whole grid.
		try {

			if (MainActivity.isOffline) {

				loadOfflineImage(position, imageView);
			} else {

				loadOnlineImage(position, imageView);
			}

			textview.setText(buildings.get(position).getName());

			if (buildings.get(position).getFavourite()) {
				fav.setImageResource(R.drawable.ic_star_gold);
			} else {
				// The star must be cleared because a recycled view may still show the star of the
				// building it held before.
				fav.setImageDrawable(null);
			}

		} catch (NullPointerException nullPointerException){
			
			imageView.setImageResource(R.drawable.frag_pack);
			nullPointerException.printStackTrace();
			System.out.println("Error while loading image!");
		}
	return grid;
	}
}
