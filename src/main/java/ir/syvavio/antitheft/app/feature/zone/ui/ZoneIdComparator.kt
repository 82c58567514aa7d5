/*
 * Compares with compareValues on ids; equal ids give 0, so the stable sortedWith keeps their input
 * order.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import ir.syvavio.antitheft.app.model.Zone

import kotlin.comparisons.compareValues

// Orders zones by ascending id.
class ZoneIdComparator<T> : Comparator<Zone> {
    override fun compare(a: Zone, b: Zone): Int = compareValues(a.id, b.id)
}
