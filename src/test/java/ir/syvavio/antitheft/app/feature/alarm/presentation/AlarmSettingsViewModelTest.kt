/*
 * Drives AlarmSettingsViewModel against a real Room repository. It loads a device stored with the
 * default SIM and PIN 1234, changes one notification row, and saves it. It then checks the command
 * text handed to the send callback, the two permission lists stored for the device, and that
 * UiSyncPriorityManager no longer holds the device.
 */
package ir.syvavio.antitheft.app.feature.alarm.presentation

import com.google.gson.Gson
import ir.syvavio.antitheft.app.core.model.enums.NotificationState.DISABLED
import ir.syvavio.antitheft.app.core.model.enums.NotificationState.ENABLED
import ir.syvavio.antitheft.app.core.model.enums.ReportMessage
import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.forgetDatabase
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.tools.UiSyncPriorityManager
import ir.syvavio.antitheft.app.waitFor
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AlarmSettingsViewModelTest {
    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun theSystemAdminFlagIsAlwaysSentAndTheRowIsStoredInItsRange() {
        val id = storeDevice()
        val db = database()
        // The repository is built on the same DAOs that storeDevice wrote through, so the view
        // model loads that device.
        val viewModel = AlarmSettingsViewModel(DeviceRepository(db.deviceDao(), db.deviceSpecificDataDao(), db.deviceLogsDao()), Gson())
        viewModel.loadDeviceSettings(id)
        // Loading finishes off the test thread, so the test polls until the state reports ready.
        waitFor { viewModel.uiState.value.isReady }
        val row = ReportMessage.SEND_MESSAGE_TO_DEVICE.value
        // Column 2 of this row ends up as the third entry of messagePermission, the only ENABLED
        // one in the check below.
        viewModel.onNotificationStateChanged(row, 2, true)
        assertEquals(row, viewModel.uiState.value.changedRowIndex)
        var sent = ""
        // onSendSms receives the command text in place of a real send. Its trailing 1234 is the
        // PIN storeDevice stores by default.
        viewModel.saveChanges(id, row, onSendSms = { sent = it })
        // the save waits half a second on the main clock before it marks the row saved
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); !viewModel.uiState.value.isLoading && !viewModel.uiState.value.hasUnsavedChanges }
        assertEquals("ALRNU-1010-1234", sent)
        assertEquals(listOf(DISABLED, DISABLED, ENABLED, DISABLED), storedProperties(id).messagePermission)
        assertEquals(listOf(DISABLED, DISABLED, DISABLED, DISABLED), storedProperties(id).smartResponse)
        // Once the save has finished, the device must be released from UiSyncPriorityManager.
        // Otherwise later repository writes for it would be skipped.
        assertEquals(false, UiSyncPriorityManager.isProcessing(id))
    }
}
