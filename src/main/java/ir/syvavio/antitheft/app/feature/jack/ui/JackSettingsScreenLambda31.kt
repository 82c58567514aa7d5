package ir.syvavio.antitheft.app.feature.jack.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import android.content.Context
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel

/**
 * Captures every value the jack settings content needs so it can be passed as a BoxScope content
 * lambda; all state is held by reference, so writes through the MutableState fields reach the
 * screen that owns them.
 */
class JackSettingsScreenLambda31(
    val viewModel: BluetoothConnectionViewModel,
    val deviceProperties: DeviceProperties,
    val savedItems: List<*>,
    val navController: NavController,
    val index: Int,
    val deviceState: State<*>,
    val errorMessage: String?,
    val successMessage: String,
    val isDeviceBusy: MutableState<*>,
    val jackState: String,
    val loadingMessage: LatinAndPersian,
    val isSubmitting: MutableState<*>,
    val showDialog: MutableState<*>,
    val selectedUser: MutableState<*>,
    val showDeleteConfirm: MutableState<*>,
    val showUserRow: MutableState<*>,
    val pendingCommand: MutableState<*>,
    val context: Context,
    val tempJack: MutableState<*>,
    val isConnected: MutableState<*>,
    val composeReadinessRevision: MutableState<*>,
    val connectionState: State<*>
):  Function3<BoxScope, Composer?, Int, Unit> {
    /**
     * Arguments go to jackSettingsScreenLambda36 in the same order as the constructor fields,
     * followed by the scope, composer and change flags; reordering either list silently mismatches
     * the positional call.
     */
    override fun invoke(containingViewGroup: BoxScope, composer: Composer?, changed: Int) {
        jackSettingsScreenLambda36(viewModel, deviceProperties, savedItems, navController, index, deviceState, errorMessage, successMessage, isDeviceBusy, jackState, loadingMessage, isSubmitting, showDialog, selectedUser, showDeleteConfirm, showUserRow, pendingCommand, context, tempJack, isConnected, composeReadinessRevision, connectionState, containingViewGroup, composer, changed)
    }
}
