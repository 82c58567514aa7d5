/*
 * Creates the device view models for a ViewModelProvider and hands each one the same repository.
 */
package ir.syvavio.antitheft.app.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository

class DeviceViewModelFactory(
    private val repository: DeviceRepository
) : ViewModelProvider.Factory {

    /**
     * Lookup uses exact class equality, so a subclass or an unlisted view model reaches the
     * exception. Each key maps to its own class's constructor, which is why the unchecked cast to
     * T holds.
     */
    private val viewModelConstructors: Map<Class<out ViewModel>, (DeviceRepository) -> ViewModel> = mapOf(
        DeviceViewModel::class.java to ::DeviceViewModel,
        DeviceSpecificViewModel::class.java to ::DeviceSpecificViewModel,
        DeviceLogsViewModel::class.java to ::DeviceLogsViewModel,
    )

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = viewModelConstructors[modelClass]
        if (constructor != null) {
            @Suppress("UNCHECKED_CAST")
            return constructor(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.simpleName}")
    }
}
