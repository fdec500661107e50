package app.fragments;

import com.rallevik.builderformcpe.data.model.MapItem;

import java.util.Comparator;

/**
 * Sorts maps newest first: comparing rhs to lhs reverses the natural date order.
 */
public class MapItemDateComparator2 implements Comparator {
   @Override
   public int compare(Object lhs, Object rhs) {
      Object lhsSurname = ((MapItem)lhs).getDateTime();
      Object rhsSurname = ((MapItem)rhs).getDateTime();
      return ((Comparable)rhsSurname).compareTo(lhsSurname);
   }


   /**
    * The fragment argument is ignored.
    */
   public MapItemDateComparator2(ChooseMapFragment fragment) {
      super();
   }
}
