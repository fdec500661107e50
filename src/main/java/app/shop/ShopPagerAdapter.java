/*
 * Pager adapter that builds one page per ShopItem by inflating item_viewpager and filling its
 * title, description and image from the item at that position. Pages are added to the container
 * when instantiated and removed when destroyed. The inflated view is itself the page key, and
 * isViewFromObject checks it by identity.
 */
package app.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.data.model.ShopItem;

public class ShopPagerAdapter extends PagerAdapter {
    public LayoutInflater inflater;
    public ShopItem[] items;

    public ShopPagerAdapter(Context context, ShopItem[] items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count follows the array length, so an empty array gives no pages.
        return items.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast expects every key to be a ConstraintLayout, which holds only while
        // item_viewpager's root view is one; any other root would throw here.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ConstraintLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the view can be added to the container explicitly below, which
        // the pager needs before the view is returned as the key.
        final View view = inflater.inflate(R.layout.item_viewpager, container, false);
        final TextView title = view.findViewById(R.id.label_title);
        final TextView description = view.findViewById(R.id.label_description);
        final ImageView image = view.findViewById(R.id.imageViewMain);

        title.setText(items[position].getTitle());
        description.setText(items[position].getDescription());
        image.setImageResource(items[position].getImage());
        container.addView(view);
        return view;
    }
}
