/*
 * Returns key(items[index]) as an index-based key; an index outside items throws.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import ir.syvavio.antitheft.app.model.AdminUser

class ContactsAdminItemKey(
    private val key: (AdminUser) -> Any,
    private val items: List<AdminUser>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
