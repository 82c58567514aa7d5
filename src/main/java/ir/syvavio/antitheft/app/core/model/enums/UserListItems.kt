/*
 * Maps codes 1 and 0 to user-list item actions; any other code yields RENAME_USER.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class UserListItems(val value: Int) {
    RENAME_USER(1),
    USER_SETTINGS(0);

    companion object {
        fun fromInt(value: Int): UserListItems = entries.find { it.value == value } ?: RENAME_USER
    }
}
