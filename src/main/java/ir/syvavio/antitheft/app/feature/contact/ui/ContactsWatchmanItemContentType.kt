package ir.syvavio.antitheft.app.feature.contact.ui

import ir.syvavio.antitheft.app.model.WatchmanUser

/**
 * Content type of the item at the given position, taken from the [contentType] lambda.
 *
 * @param index position of the item the type is associated with.
 * @return type associated with the item at that position.
 */
internal class ContactsWatchmanItemContentType(contentType: (item: WatchmanUser) -> Any?, list: List<WatchmanUser>,
) :
    Function1<Int, Any?> {
    private val contentType = contentType
    /**
     * Both fields hold the references passed in. A list that changes later is seen here, so the
     * index must match its current size.
     */
    private val items = list
    /**
     * Index-to-content-type adapter; a null result is passed through unchanged.
     */
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException; for example, index 3 on a
        // three-item list.
        return contentType(items[index])
    }
}
