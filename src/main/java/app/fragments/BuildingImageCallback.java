package app.fragments;

import android.content.Context;
import android.widget.ImageView;

import b.o.a.e_2;
import b.o.a.r;
import b.o.a.v;

import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;

/**
 * Used on the offline image path.
 */
public class BuildingImageCallback implements e_2 {
   public final Context context;
   public final Building building;
   public final ImageView imageView;

   public BuildingImageCallback(PickBuildingFragment fragment, Context context, Building building, ImageView imageView) {
      this.context = context;
      this.building = building;
      this.imageView = imageView;
   }

   @Override
   public void a() {
      // Repeats the request with building.getImage() in place of the offline file, using the two
      // drawables below.
      v creator = r.g(this.context).e(this.building.getImage());
      creator.e(R.drawable.bg_placeholder_half);
      creator.a(R.drawable.frag_pack);
      creator.c(this.imageView, null);
   }

   @Override
   public void b() {
   }
}
