package ir.syvavio.antitheft.app.feature.contact.ui

import ir.syvavio.antitheft.app.model.WatchmanUser

/**
 * Key of the item at the given position, taken from the [key] lambda.
 *
 * @param index position of the item the key is associated with.
 * @return key associated with the item at that position.
 */
internal class ContactsWatchmanItemKey(key: (item: WatchmanUser) -> Any, list: List<WatchmanUser>,
) :
    Function1<Int, Any> {
    private val key = key
    private val items = list
    /**
     * Maps a list index to the key by looking up the item at that position, so the key stays with
     * the item when the list reorders.
     */
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException. The key lambda's result is
        // returned unchanged.
        return key(items[index])
    }
}
