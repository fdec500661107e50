/*
 * Orders MapItem objects newest first by comparing the second item's date-time with the first's.
 * Any other element type throws ClassCastException.
 */
package app.fragments;

import com.rallevik.builderformcpe.data.model.MapItem;

import java.util.Comparator;

public class MapItemDateComparator implements Comparator {
   @Override
   public int compare(Object o1, Object o2) {
      return ((MapItem) o2).getDateTime().compareTo(((MapItem) o1).getDateTime());
   }

   public MapItemDateComparator(PickBuildingFragment fragment) {}
}
