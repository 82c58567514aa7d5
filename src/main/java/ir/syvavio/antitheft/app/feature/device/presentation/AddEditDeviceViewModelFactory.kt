/*
 * Supplies the view model provider with an AddEditDeviceViewModel built from the repository,
 * device id and context that it holds.
 */
package ir.syvavio.antitheft.app.feature.device.presentation

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository

class AddEditDeviceViewModelFactory(
    private val repository: DeviceRepository,
    private val deviceId: Int?,
    private val context: Context
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request gets this view model, cast to T.
        return AddEditDeviceViewModel(repository, deviceId, context) as T
    }
}
