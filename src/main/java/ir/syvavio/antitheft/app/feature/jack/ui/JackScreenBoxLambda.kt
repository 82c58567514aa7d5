package ir.syvavio.antitheft.app.feature.jack.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.google.gson.Gson
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel

/**
 * The Box content lambda as a class: it passes every captured value plus the BoxScope, Composer
 * and change-flags Int to JackScreenContent.
 */
class JackScreenBoxLambda(
    private val bluetoothVM: BluetoothConnectionViewModel,
    private val deviceProperties: DeviceProperties,
    private val navController: NavController,
    private val deviceId: Int,
    private val scanningState: State<*>,
    private val tag: String,
    private val devicesState: State<*>,
    private val otherTag: String,
    private val gson: Gson,
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val messageState: MutableState<String?>,
    private val name: String,
    private val connectingState: MutableState<Boolean>
) : Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(p1: BoxScope, p2: Composer, p3: Int) {
        // The order must match JackScreenContent's parameters exactly, because neighbouring values
        // share types (State<*>, String) and a swap would still compile.
        JackScreenContent(
            bluetoothVM,
            deviceProperties,
            navController,
            deviceId,
            scanningState,
            tag,
            devicesState,
            otherTag,
            gson,
            deviceSpecificViewModel,
            messageState,
            name,
            connectingState,
            p1,
            p2,
            p3
        )
    }
}
