package ir.syvavio.antitheft.app.viewModels

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository

//--------------------
// ViewModel for device specific data
//--------------------

@Composable
fun rememberDeviceSpecificViewModel(tirajehDatabase: TirajehDatabase): DeviceSpecificViewModel {
    // Remembered so recomposition keeps one repository and factory instead of building new ones on
    // every pass.
    val repository =
        remember { DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()) }
    val factory = remember { DeviceViewModelFactory(repository) }
    // The factory is only used when no DeviceSpecificViewModel exists yet for the current owner;
    // later calls return the stored instance.
    return viewModel(factory = factory)
}
