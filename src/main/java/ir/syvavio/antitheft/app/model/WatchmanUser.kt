package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserPriority
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import kotlinx.serialization.Serializable

/**
 * One of the device's six alert contacts; a null phone means the slot is not defined on the device.
 */
@Serializable
data class WatchmanUser(
    val id: Int,
    val name: String,
    val phone: String? = null,
    val password: String? = null,
    val userCommunicationType: UserCommunicationType = UserCommunicationType.CALL_SMS,
    val userPriority: UserPriority = UserPriority.HIGH,
    val userStatus: UserStatus = UserStatus.DISABLED
)
