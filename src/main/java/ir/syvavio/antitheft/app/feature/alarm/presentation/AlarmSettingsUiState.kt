/*
 * Holds the alarm settings screen's state as one immutable value, replaced whole on each change.
 */
package ir.syvavio.antitheft.app.feature.alarm.presentation

import ir.syvavio.antitheft.app.core.model.enums.NotificationState

/**
 * Defaults describe a blank form with no loaded message states, nothing pending and isReady false;
 * data class equality compares every field.
 */
data class AlarmSettingsUiState(
    val deviceName: String = "",
    val devicePhone: String? = null,
    val selectedSim: Int = 1,
    val pin: String = "0000",
    val isLoading: Boolean = false,
    val messageStates: Map<Int, List<NotificationState>> = emptyMap(),
    val hasUnsavedChanges: Boolean = false,
    val changedRowIndex: Int = -1,
    val isReady: Boolean = false
)
