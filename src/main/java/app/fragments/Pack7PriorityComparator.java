/*
 * Orders Building objects by descending priority by comparing the second argument's priority with
 * the first's. For priorities 2 and 4, 4 comes first.
 */
package app.fragments;

import com.rallevik.builderformcpe.data.model.Building;

import java.util.Comparator;

public class Pack7PriorityComparator implements Comparator {
   @Override
   public int compare(Object o1, Object o2) {
      return ((Building) o2).getPriority().compareTo(((Building) o1).getPriority());
   }

   public Pack7PriorityComparator(AllBuildingsFragment fragment) {}
}
