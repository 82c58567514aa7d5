/*
 * Describes each admin action for a jack device: an index, the command keyword sent to the device,
 * a Persian label and an icon drawable.
 */
package ir.syvavio.antitheft.app.core.model.enums

import ir.syvavio.antitheft.app.R

/**
 * sendValue is the Latin keyword used in commands, kept apart from the Persian display text; value
 * runs from 0 to 9 in declaration order.
 */
enum class JackAdminOptions(val value: Int,val sendValue: String , val text:String, val resource: Int) {
    ADD_USER(0, "ADDUSER","افزودن کاربر" , R.drawable.ic_add_user),
    DEL_USER(1, "DELUSER","حذف کاربر", R.drawable.ic_del_user),
    BLOCK_USER(2, "BLOCK","بلاک کاربر" , R.drawable.ic_block_user),
    UNBLOCK_USER(3, "UNBLOCK","آنبلاک کاربر" , R.drawable.ic_unblock_user),
    CHANGE_DEVICE_PASS(4, "CHDEVPASS","تغییر رمز دستگاه", R.drawable.ic_change_device_pass),
    CHANGE_USER_PASS(5, "CHPASS","تغییر رمز کاربر", R.drawable.ic_change_user_pass),
    ADD_REMOTE(6, "ADDREMOTE","افزودن ریموت", R.drawable.ic_add_remote),
    REMOVE_REMOTE(7, "DELREMOTE","حذف ریموت", R.drawable.ic_del_remote),
    LIST_USERS(8, "LISTUSERS","لیست کاربران", R.drawable.ic_list_users),
    CLEAR_REMOTE_MEM(9, "CLEAR","پاک\u200cکردن حافظه ریموت", R.drawable.ic_clear_remote);

    companion object {
        fun fromInt(value: Int): JackAdminOptions {
            // Unknown indices fall back to ADD_USER, so fromInt(10) selects adding a user.
            return entries.find { it.value == value } ?: ADD_USER
        }
    }
}
