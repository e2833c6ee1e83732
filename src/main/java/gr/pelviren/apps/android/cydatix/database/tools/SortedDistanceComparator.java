/*
 * Orders entities by ascending distance; the stored sortResultsList reference is kept, but compare
 * reads only the two distances.
 */
package gr.pelviren.apps.android.cydatix.database.tools;

import gr.pelviren.apps.android.cydatix.entities.Entity;

import java.util.Comparator;

class SortedDistanceComparator implements Comparator<Entity>{
    final CacheConstants.sortResultsList outer;

    SortedDistanceComparator(final CacheConstants.sortResultsList outer){
        this.outer = outer;
    }

    @Override
    public int compare(Entity lhs, Entity rhs) {
        // Boxing to Double compares like Double.compare, so NaN sorts after every number.
        return Double.valueOf(lhs.distance).compareTo(Double.valueOf(rhs.distance));
    }
}
