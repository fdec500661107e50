package app.fragments;

import com.rallevik.builderformcpe.data.model.Building;

import java.util.Comparator;

/**
 * Sorts buildings by priority, highest first, because rhs is compared to lhs.
 */
public class BuildingPriorityComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Object lhsSurname = ((Building)lhs).getPriority();
        Object rhsSurname = ((Building)rhs).getPriority();
        return ((Comparable)rhsSurname).compareTo(lhsSurname);
    }


    /**
     * The fragment argument is ignored.
     */
    public BuildingPriorityComparator(AllBuildingsFragment fragment) {
        super();
    }
}
