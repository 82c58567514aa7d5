/*
 * Turns a per-admin content-type lambda into an index lookup; index must lie within items.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import ir.syvavio.antitheft.app.model.AdminUser

class ContactsAdminItemContentType(
    private val contentType: (AdminUser) -> Any?,
    private val items: List<AdminUser>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
