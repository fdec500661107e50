/*
 * Orders Building objects by priority, highest first, because it compares the right-hand priority
 * against the left one. The constructor does not keep its fragment argument.
 */
package app.fragments;

import com.rallevik.builderformcpe.data.model.Building;

import java.util.Comparator;

public class BuildingPriorityComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Integer lhsPriority = ((Building)lhs).getPriority();
        Integer rhsPriority = ((Building)rhs).getPriority();
        return rhsPriority.compareTo(lhsPriority);
    }


    public BuildingPriorityComparator(AllBuildingsFragment fragment) {
        super();
    }
}
