package app.fragments;

import android.content.Context;
import android.widget.ImageView;

import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;

/**
 * Holds the context, building and target view that the onError() callback uses. The fragment argument is
 * not kept.
 */
public class BuildingImageLoader implements com.squareup.picasso.Callback {
   public final Context context;
   public final Building building;
   public final ImageView imageView;


   public BuildingImageLoader(PickBuildingFragment fragment, Context context, Building building, ImageView imageView) {
      this.context = context;
      this.building = building;
      this.imageView = imageView;
   }

   @Override
   public void onError() {
      // The request is made for the building's second-host image. bg_placeholder_half and frag_pack are set
      // before into() is called with imageView.
      com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso
            .with(context).load(building.getImage_2());
      request.placeholder(R.drawable.bg_placeholder_half);
      request.error(R.drawable.frag_pack);
      request.into(imageView, null);
   }

   /**
    * onSuccess() is empty, so this callback has no effect.
    */
   @Override
   public void onSuccess() {
   }
}
