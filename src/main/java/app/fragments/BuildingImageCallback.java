/*
 * Picasso callback that retries a building picture after a failed load into one ImageView. On
 * error it loads the building's image URL, with a placeholder while loading and a fixed drawable
 * if that load also fails; success does nothing.
 */
package app.fragments;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;

public class BuildingImageCallback implements Callback {
   public final Context context;
   public final Building building;
   public final ImageView imageView;

   public BuildingImageCallback(PickBuildingFragment fragment, Context context, Building building, ImageView imageView) {
      this.context = context;
      this.building = building;
      this.imageView = imageView;
   }

   @Override
   public void onError() {
      RequestCreator creator = Picasso.with(this.context).load(this.building.getImage());
      creator.placeholder(R.drawable.bg_placeholder_half);
      creator.error(R.drawable.frag_pack);
      // A null callback ends the chain, so a second failure settles on the error drawable instead
      // of retrying again.
      creator.into(this.imageView, null);
   }

   @Override
   public void onSuccess() {
   }
}
