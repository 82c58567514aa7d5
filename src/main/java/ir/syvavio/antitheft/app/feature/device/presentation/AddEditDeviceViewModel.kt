/*
 * Backs a form that adds a new device or edits a stored one, holding every field, its error text
 * and the loading and saving flags in one AddEditUiState flow. On creation it reads which SIM
 * slots are occupied and, when editing, fills the form from the repository's device row, its type
 * and its properties JSON. Each change handler converts the typed text with LatinAndPersian,
 * re-checks that field and updates the state. saveDevice converts the fields back with
 * persianToEng, runs validate, then writes the device row before the type and properties JSON that
 * are keyed by its id.
 */
package ir.syvavio.antitheft.app.feature.device.presentation

import android.content.Context
import android.telephony.SubscriptionManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceIconsEnum
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.core.model.enums.OperatorsEnum
import ir.syvavio.antitheft.app.core.model.enums.SelectedSim
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.AddEditUiState
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update

/**
 * A null deviceId puts the form in add mode, and a non-null one in edit mode for that stored
 * device; saveDevice branches on the same check.
 */
class AddEditDeviceViewModel(
    private val repository: DeviceRepository,
    private val deviceId: Int?,
    private val context: Context
) : ViewModel() {

    /**
     * Every update goes through update { copy(...) }, so concurrent coroutines merge their changes
     * instead of overwriting each other's fields.
     */
    internal val _uiState = MutableStateFlow(AddEditUiState())
    val uiState: StateFlow<AddEditUiState> = _uiState.asStateFlow()

    private val latinAndPersian = LatinAndPersian()
    /**
     * serializeNulls makes Gson write null fields as JSON null instead of leaving them out of the
     * stored properties.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    init {
        checkSimSlots()

        // checkSimSlots and loadDeviceData start separate coroutines whose finishing order is not
        // fixed, which is why checkSimSlots keeps the loaded slot when editing.
        if (deviceId != null) {
            loadDeviceData(deviceId)
        } else {
            _uiState.update { it.copy(isInitialDataLoaded = true) }
        }
    }

    private fun checkSimSlots() {
        // Any exception is swallowed, for example a SecurityException when phone-state permission
        // is missing, and the occupied flags keep their defaults.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
                val sim1 = subscriptionManager?.getActiveSubscriptionInfoForSimSlotIndex(0)
                val sim2 = subscriptionManager?.getActiveSubscriptionInfoForSimSlotIndex(1)
                val hasSim1 = sim1 != null
                val hasSim2 = sim2 != null

                // Only SIM two alone chooses SIM_TWO; both slots filled, or neither, falls back to
                // SIM_ONE.
                val defaultSim = when {
                    hasSim1 && !hasSim2 -> SelectedSim.SIM_ONE.value
                    !hasSim1 && hasSim2 -> SelectedSim.SIM_TWO.value
                    else -> SelectedSim.SIM_ONE.value
                }

                _uiState.update { it.copy(
                    isSim1Occupied = hasSim1,
                    isSim2Occupied = hasSim2,
                    selectedSimSlot = if (deviceId == null) defaultSim else it.selectedSimSlot
                ) }
            } catch (_: Exception) {
                // Silently ignore
            }
        }
    }

    private fun loadDeviceData(id: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                // firstOrNull takes just the first emission of each flow, so the form is filled
                // once and does not follow later database changes. A missing type defaults to 1.
                val device = repository.getDevice(id).firstOrNull()
                val propertiesJson = repository.getPropertiesWithId(id).firstOrNull()
                val deviceType = repository.getDeviceType(id).firstOrNull() ?: 1

                // If either the device row or its JSON is missing, the fields keep their defaults
                // but the form is still marked loaded.
                if (device != null && propertiesJson != null) {
                    var parsedProperties: DeviceProperties? = null
                    try {
                        // Malformed JSON leaves parsedProperties null, so every field below falls
                        // back: empty SIM number and pin, MCI, OFFICE and SIM_ONE.
                        parsedProperties = gson.fromJson(propertiesJson, DeviceProperties::class.java)
                    } catch (_: Exception) {}

                    val name = device.name
                    val simNo = parsedProperties?.simCardNumber?.let { latinAndPersian.engToPersian(it) } ?: ""
                    // An operator name stored in the JSON that matches no OperatorsEnum constant
                    // makes valueOf throw, and MCI is used instead.
                    val operator = parsedProperties?.selectedOperator?.let { 
                        try { OperatorsEnum.valueOf(it) } catch (e: Exception) { OperatorsEnum.MCI } 
                    } ?: OperatorsEnum.MCI
                    val icon = parsedProperties?.selectedIcon?.let { 
                        try { DeviceIconsEnum.valueOf(it) } catch (e: Exception) { DeviceIconsEnum.OFFICE } 
                    } ?: DeviceIconsEnum.OFFICE
                    val pinVal = parsedProperties?.pin ?: ""
                    val selectedSim = parsedProperties?.selectedSimSlot ?: SelectedSim.SIM_ONE.value
                    val savedUserNumber = parsedProperties?.userNumber
                    val savedUserPin = parsedProperties?.userPin ?: ""
                    // The stored integer is matched against each DeviceType value; an unknown
                    // number becomes ANTI_THEFT.
                    val selectedType = DeviceType.entries.find { it.value == deviceType } ?: DeviceType.ANTI_THEFT

                    // The errors are computed with the same rules as the change handlers, so a
                    // stored 10-digit SIM number shows its error at once. existingPropertiesJson
                    // is kept for the duplicate check in validate and for the merge in saveDevice.
                    _uiState.update { current ->
                        current.copy(
                            deviceName = name,
                            simCardNumber = simNo,
                            selectedSimSlot = selectedSim,
                            selectedOperator = operator,
                            selectedIcon = icon,
                            pin = pinVal,
                            selectedDeviceType = selectedType,
                            selectedUserNumber = savedUserNumber,
                            userPin = savedUserPin,
                            existingPropertiesJson = propertiesJson,
                            isInitialDataLoaded = true,
                            // Recalculate errors on load
                            errorMessageName = if (name.isNotEmpty()) "" else context.getString(R.string.nameError),
                            errorMessageSim = if (simNo.length == 11 && latinAndPersian.persianToEng(simNo).startsWith("0")) "" 
                                                 else context.getString(R.string.simNoError),
                            errorMessagePin = if (pinVal.length == 4) "" else context.getString(R.string.pinError)
                        )
                    }
                } else {
                    // The loaded flag is set on every path, including failures, so it never stays
                    // false after loading ends.
                    _uiState.update { it.copy(isInitialDataLoaded = true) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isInitialDataLoaded = true) }
            }
        }
    }

    fun onDeviceNameChange(value: String) {
        _uiState.update { it.copy(
            deviceName = value,
            errorMessageName = if (value.isNotEmpty()) "" else context.getString(R.string.nameError)
        ) }
    }

    fun onSimCardNumberChange(input: String) {
        // Input longer than 11 characters is dropped and the state stays as it was, so the field
        // stops growing at 11.
        if (input.length > 11) return
        val text = latinAndPersian.engToPersian(input)
        // The text is converted back before the leading-zero test. For example, an 11-character
        // number beginning with 0 clears the error, while 10 characters or a leading 9 sets
        // simNoError.
        val error = if (text.length == 11 && latinAndPersian.persianToEng(text).startsWith("0")) ""
                    else context.getString(R.string.simNoError)
        _uiState.update { it.copy(simCardNumber = text, errorMessageSim = error) }
    }

    fun onPinChange(input: String) {
        // Input longer than 4 characters is ignored; exactly 4 characters clears the pin error.
        if (input.length > 4) return
        val text = latinAndPersian.engToPersian(input)
        val error = if (text.length == 4) "" else context.getString(R.string.pinError)
        _uiState.update { it.copy(pin = text, errorMessagePin = error) }
    }

    fun onUserPinChange(input: String) {
        if (input.length > 4) return
        val text = latinAndPersian.engToPersian(input)
        // Only JACK devices need a 4-character user pin. Here "no error" is null, while the name,
        // SIM and pin errors use an empty string.
        val error = if (_uiState.value.selectedDeviceType == DeviceType.JACK && text.length != 4) context.getString(R.string.pinError) else null
        _uiState.update { it.copy(userPin = text, errorMessageUserPin = error) }
    }

    fun onSimSlotChange(slot: Int) {
        _uiState.update { it.copy(selectedSimSlot = slot) }
    }

    fun onOperatorChange(operator: OperatorsEnum) {
        _uiState.update { it.copy(selectedOperator = operator) }
    }

    fun onIconChange(icon: DeviceIconsEnum) {
        _uiState.update { it.copy(selectedIcon = icon) }
    }

    fun onDeviceTypeChange(type: DeviceType) {
        _uiState.update { it.copy(selectedDeviceType = type) }
    }

    fun onUserNumberChange(userNum: String?) {
        // Choosing a user number always clears its error.
        _uiState.update { it.copy(selectedUserNumber = userNum, errorMessageUserNumber = null) }
    }

    fun toggleUserPinVisibility() {
        _uiState.update { it.copy(userPinVisible = !it.userPinVisible) }
    }

    /**
     * Checks every field the device type shows, touched or not, and shows each field's error.
     * A SIM number stored for another device is refused. Returns the first error, or null.
     */
    private suspend fun validate(state: AddEditUiState, simNo: String): String? {
        // The SIM number this device already has stored is read, so keeping it is not counted as a
        // duplicate.
        val existingSim = state.existingPropertiesJson?.let { gson.fromJson(it, DeviceProperties::class.java)?.simCardNumber }
        val nameError = if (state.deviceName.isNotEmpty()) "" else context.getString(R.string.nameError)
        val pinError = if (state.pin.length == 4) "" else context.getString(R.string.pinError)
        val simError = when {
            // Devices other than ANTI_THEFT skip every SIM check, so any SIM number passes for
            // them.
            state.selectedDeviceType != DeviceType.ANTI_THEFT -> ""
            simNo.length != 11 || !simNo.startsWith("0") -> context.getString(R.string.simNoError)
            // The repository lookup runs only when the number differs from the stored one, because
            // && stops before the call.
            simNo != existingSim && repository.isSimNumberExists(simNo) -> context.getString(R.string.simNumberExists)
            else -> ""
        }
        // All three errors are shown together, fields the user never touched included. userPin and
        // user number are not checked here.
        _uiState.update { it.copy(errorMessageName = nameError, errorMessageSim = simError, errorMessagePin = pinError) }
        // The order is name, SIM, then pin. For example, an empty name with a 3-digit pin shows
        // both errors but returns the name error for the toast.
        return listOf(nameError, simError, pinError).firstOrNull { it.isNotEmpty() }
    }

    fun saveDevice(onSuccess: () -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                // isSaving is set before the snapshot is read, and every early return or exception
                // clears it again.
                _uiState.update { it.copy(isSaving = true) }
                val state = _uiState.value
                // The converted values are the ones validated and saved, so the SIM number is
                // stored and compared in the form persianToEng produces.
                val finalDeviceName = latinAndPersian.persianToEng(state.deviceName)
                val finalSimNo = latinAndPersian.persianToEng(state.simCardNumber)
                val finalPin = latinAndPersian.persianToEng(state.pin)
                val finalUserPin = latinAndPersian.persianToEng(state.userPin)
                val error = validate(state, finalSimNo)
                if (error != null) {
                    _uiState.update { it.copy(isSaving = false) }
                    ToastMaker.show(context, error)
                    return@launch
                }

                if (deviceId == null) {
                    // The device row is written first with id 0 and sorting 0. The returned row
                    // id, converted from Long to Int, keys the specific data written below.
                    val newId = repository.upsertDevice(Device(0, finalDeviceName, 0)).toInt()
                    // Only JACK devices store userNumber and userPin; other types leave those
                    // arguments out.
                    val props = if (state.selectedDeviceType == DeviceType.JACK) {
                        DeviceProperties(
                            simCardNumber = finalSimNo,
                            selectedSimSlot = state.selectedSimSlot,
                            selectedOperator = state.selectedOperator.name,
                            selectedIcon = state.selectedIcon.name,
                            pin = finalPin,
                            userNumber = state.selectedUserNumber,
                            userPin = finalUserPin
                        )
                    } else {
                        DeviceProperties(
                            simCardNumber = finalSimNo,
                            selectedSimSlot = state.selectedSimSlot,
                            selectedOperator = state.selectedOperator.name,
                            selectedIcon = state.selectedIcon.name,
                            pin = finalPin
                        )
                    }
                    
                    repository.upsertDeviceSpecificData(
                        DeviceSpecificData(newId, state.selectedDeviceType.value, gson.toJson(props))
                    )
                } else {
                    // The device's current sortingMechanism is kept when it is rewritten, or 0 if
                    // the row is gone.
                    val sorting = repository.getDevice(deviceId).firstOrNull()?.sortingMechanism ?: 0
                    repository.upsertDevice(Device(deviceId, finalDeviceName, sorting))
                    // Copying from the stored JSON keeps every property this form does not set. A
                    // non-JACK copy therefore still carries any stored userNumber and userPin.
                    val propsObj = if (state.existingPropertiesJson != null) {
                        // This parse is not guarded, so malformed stored JSON throws, and the
                        // catch below only clears isSaving.
                        val old = gson.fromJson(state.existingPropertiesJson, DeviceProperties::class.java)
                        if (state.selectedDeviceType == DeviceType.JACK) {
                            old.copy(
                                simCardNumber = finalSimNo,
                                selectedSimSlot = state.selectedSimSlot,
                                selectedOperator = state.selectedOperator.name,
                                selectedIcon = state.selectedIcon.name,
                                pin = finalPin,
                                userNumber = state.selectedUserNumber,
                                userPin = finalUserPin
                            )
                        } else {
                            old.copy(
                                simCardNumber = finalSimNo,
                                selectedSimSlot = state.selectedSimSlot,
                                selectedOperator = state.selectedOperator.name,
                                selectedIcon = state.selectedIcon.name,
                                pin = finalPin
                            )
                        }
                    } else {
                        if (state.selectedDeviceType == DeviceType.JACK) {
                            DeviceProperties(
                                simCardNumber = finalSimNo,
                                selectedSimSlot = state.selectedSimSlot,
                                selectedOperator = state.selectedOperator.name,
                                selectedIcon = state.selectedIcon.name,
                                pin = finalPin,
                                userNumber = state.selectedUserNumber,
                                userPin = finalUserPin
                            )
                        } else {
                            // The positional arguments follow the same order as the named ones
                            // above: SIM number, slot, operator, icon, pin.
                            DeviceProperties(finalSimNo, state.selectedSimSlot, state.selectedOperator.name, state.selectedIcon.name, finalPin)
                        }
                    }
                    
                    repository.upsertDeviceSpecificData(
                        DeviceSpecificData(deviceId, state.selectedDeviceType.value, gson.toJson(propsObj))
                    )
                }
                // The work runs on Dispatchers.Default, so the completion, and with it onSuccess,
                // is switched to the main thread.
                withContext(Dispatchers.Main) {
                    SaveDeviceCompletion(this@AddEditDeviceViewModel, onSuccess).invoke()
                }
            } catch (_: Exception) {
                // Any failure in saving only clears the saving flag; no toast or error text is
                // shown.
                _uiState.update { it.copy(isSaving = false) }
            }
        }
    }
}
