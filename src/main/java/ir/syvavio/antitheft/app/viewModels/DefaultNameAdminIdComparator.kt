/*
 * Sorts items ascending by AdminUser id; the cast fails for any other type.
 */
package ir.syvavio.antitheft.app.viewModels

import ir.syvavio.antitheft.app.model.AdminUser

class DefaultNameAdminIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as AdminUser).id, (b as AdminUser).id)
}
