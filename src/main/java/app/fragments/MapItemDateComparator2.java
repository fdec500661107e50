/*
 * Orders MapItem objects newest first, because it compares the right-hand date and time against
 * the left one. The constructor ignores its fragment argument.
 */
package app.fragments;

import com.rallevik.builderformcpe.data.model.MapItem;

import java.util.Comparator;
import java.util.Date;

public class MapItemDateComparator2 implements Comparator {
   @Override
   public int compare(Object lhs, Object rhs) {
      Date lhsDate = ((MapItem)lhs).getDateTime();
      Date rhsDate = ((MapItem)rhs).getDateTime();
      return rhsDate.compareTo(lhsDate);
   }


   public MapItemDateComparator2(ChooseMapFragment fragment) {
      super();
   }
}
