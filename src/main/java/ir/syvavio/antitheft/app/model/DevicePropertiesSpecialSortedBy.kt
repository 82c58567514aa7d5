/*
 * Orders Relay items by ascending id. Any element that is not a Relay makes compare throw
 * ClassCastException.
 */
package ir.syvavio.antitheft.app.model

import kotlin.comparisons.compareValues

class DevicePropertiesSpecialSortedBy<T> : Comparator<T> {
   override fun compare(o1: T, o2: T): Int{
       return compareValues((o1 as Relay).id, (o2 as Relay).id);
    };
}
