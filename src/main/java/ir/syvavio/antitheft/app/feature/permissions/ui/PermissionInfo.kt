package ir.syvavio.antitheft.app.feature.permissions.ui

/**
 * اطلاعات مربوط به یک مجوز
 */
data class PermissionInfo(
    val permission: String,
    val title: String,
    val usage: String,
    val androidPermissionName: String,
    val isGranted: Boolean = false,
    val isSpecial: Boolean = false
)
