package app.fragments;

import android.content.Context;
import android.widget.ImageView;

import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.Building;

/**
 * Holds the context, building and target view that the a() callback uses. The fragment argument is
 * not kept.
 */
public class BuildingImageLoader implements b.o.a.e_2 {
   public final Context context;
   public final Building building;
   public final ImageView imageView;


   public BuildingImageLoader(PickBuildingFragment fragment, Context context, Building building, ImageView imageView) {
      this.context = context;
      this.building = building;
      this.imageView = imageView;
   }

   @Override
   public void a() {
      // The request is made for the building's image. bg_placeholder_half and frag_pack are set
      // before c() is called with imageView.
      b.o.a.v request = b.o.a.r
            .g(context).e(building.getImage());
      request.e(R.drawable.bg_placeholder_half);
      request.a(R.drawable.frag_pack);
      request.c(imageView, null);
   }

   /**
    * b() is empty, so this callback has no effect.
    */
   @Override
   public void b() {
   }
}
