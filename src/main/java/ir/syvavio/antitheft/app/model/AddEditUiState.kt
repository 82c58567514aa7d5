/*
 * Holds the state of a form for adding or editing a device: its typed values, its chosen options,
 * one optional error message for each of five inputs, and flags for initial loading and saving.
 */
package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.DeviceIconsEnum
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.core.model.enums.OperatorsEnum

/**
 * Every field has a default, so a bare constructor call gives an empty form with preset choices.
 * Being a data class, a changed state is made with copy. An error field that is null shows no
 * message.
 */
data class AddEditUiState(
    val deviceName: String = "",
    val simCardNumber: String = "",
    val selectedSimSlot: Int = 0,
    val selectedOperator: OperatorsEnum = OperatorsEnum.MCI,
    val selectedIcon: DeviceIconsEnum = DeviceIconsEnum.OFFICE,
    val pin: String = "",
    val selectedDeviceType: DeviceType = DeviceType.ANTI_THEFT,
    val selectedUserNumber: String? = null,
    val userPin: String = "",
    val userPinVisible: Boolean = false,
    val isSim1Occupied: Boolean = false,
    val isSim2Occupied: Boolean = false,
    val isInitialDataLoaded: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessageName: String? = null,
    val errorMessageSim: String? = null,
    val errorMessagePin: String? = null,
    val errorMessageUserNumber: String? = null,
    val errorMessageUserPin: String? = null,
    val existingPropertiesJson: String? = null
)
