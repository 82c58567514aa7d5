/*
 * Orders items ascending by WatchmanUser id, casting both arguments to WatchmanUser.
 */
package ir.syvavio.antitheft.app.viewModels

import ir.syvavio.antitheft.app.model.WatchmanUser

class WatchmanIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as WatchmanUser).id, (b as WatchmanUser).id)
}
