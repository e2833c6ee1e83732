/*
 * Sorts Entity objects by name through the supplied Collator; names that collate equal compare as
 * zero, so a stable sort keeps their input order.
 */
package gr.pelviren.apps.android.cydatix.database.tools;

import gr.pelviren.apps.android.cydatix.entities.Entity;

import java.text.Collator;
import java.util.Comparator;

class EntityFromIdNameComparator implements Comparator<Entity> {
    final CacheConstants.getEntityFromEntityID outer;

    EntityFromIdNameComparator(final CacheConstants.getEntityFromEntityID outer, final Collator collator) {
        this.outer = outer;
        this.collator = collator;
    }

    private final Collator collator;

    @Override
    public int compare(Entity lhs, Entity rhs) {
        // Only the sign of the result matters: negative puts lhs first.
        return this.collator.compare(lhs.name, rhs.name);
    }
}
