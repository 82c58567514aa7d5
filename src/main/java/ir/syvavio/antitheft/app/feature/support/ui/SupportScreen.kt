/*
 * Shows the support screen for one device. It builds a repository and view models from the given
 * database and turns the device's stored properties, installer record and guarantee record into
 * local Compose state, which it passes to SupportScreenBoxContent. The showDialog flag is shared
 * by the SMS send callback, the save blocks and the log watcher. While that flag is set, each new
 * device log is checked, and a settings-applied message saves a GuaranteeInfo stamped with today's
 * date. The same flag blurs or dims the content and shows LoadingDialog.
 */
package ir.syvavio.antitheft.app.feature.support.ui

import android.annotation.SuppressLint
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.asFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.gson.Gson
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.model.enums.GUARANTEE
import ir.syvavio.antitheft.app.core.model.enums.SupportType
import ir.syvavio.antitheft.app.core.model.enums.ThemeMode
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.GuaranteeInfo
import ir.syvavio.antitheft.app.tools.SharedPrefs
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import ir.syvavio.antitheft.app.ui.navigation.deviceInfo.children_navigation.BottomNavItem
import ir.syvavio.antitheft.app.ui.navigation.jackScreen.JackBottomNavItem
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.viewModels.DeviceLogsViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * Entry composable for the support tab. deviceId selects every record loaded here, and
 * navController is used only by the back handler.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun SupportScreen(
    deviceId: Int,
    tirajehDatabase: TirajehDatabase,
    navController: NavController
) {
    // Back returns to whichever home destination exists in the current graph
    BackHandler {
        // Picks the first home route that exists in the current graph. For example, a graph
        // holding only the Jack destinations resolves to JackBottomNavItem.Home. It falls back to
        // the graph's start route, then to BottomNavItem.Home.route.
        val route = when {
            navController.graph.findNode(BottomNavItem.Home.route) != null -> BottomNavItem.Home.route
            navController.graph.findNode(JackBottomNavItem.Home.route) != null -> JackBottomNavItem.Home.route
            else -> navController.graph.startDestinationRoute ?: BottomNavItem.Home.route
        }
        navController.navigate(route) {
            // Popping inclusively up to the home route and launching single-top replaces any
            // existing home entry rather than stacking a second one.
            popUpTo(route) {
                inclusive = true
            }
            launchSingleTop = true
        }
    }

    // Shared loading flag. It is passed into the content, StoreGuaranteeCode and
    // SaveGuaranteeInfo, and it gates the log watcher below.
    val showDialog = remember {
        mutableStateOf(false)
    }
    val context = LocalContext.current
    val persianValidator = remember {
        LatinAndPersian()
    }

    val scope = rememberCoroutineScope()
    // The stored int is mapped through ThemeMode. The same int is written back to prefs and handed
    // to AppCompatDelegate as the night mode.
    val selectedTheme = remember {
        mutableStateOf(ThemeMode.fromInt(SharedPrefs.getInt("theme_mode", context)))
    }
    // Runs once on first composition and again on every theme change, so the current choice is
    // both persisted and applied.
    LaunchedEffect(selectedTheme.value) {
        SharedPrefs.setInt("theme_mode", selectedTheme.value.value, context)
        AppCompatDelegate.setDefaultNightMode(selectedTheme.value.value)
    }

    // One expansion flag per SupportType entry. It is remembered without a key, so the list size
    // is fixed for the life of this composition.
    val expandedStates = remember {
        List(SupportType.entries.size) { mutableStateOf(false) }
    }

    // Remembered without keys, so the repository keeps the first database instance even if a
    // different one is passed later.
    val repository = remember {
        DeviceRepository(
            tirajehDatabase.deviceDao(),
            tirajehDatabase.deviceSpecificDataDao(),
            tirajehDatabase.deviceLogsDao()
        )
    }
    // A single factory serves both DeviceSpecificViewModel and DeviceLogsViewModel.
    val deviceViewModelFactory = remember {
        DeviceViewModelFactory(repository)
    }
    val deviceSpecificViewModel: DeviceSpecificViewModel =
        viewModel(factory = deviceViewModelFactory)

    val deviceProperties = remember {
        mutableStateOf<DeviceProperties?>(null)
    }
    // Starts as null until the view model's flow emits the properties JSON string.
    val propertiesState = deviceSpecificViewModel.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(
        initialValue = null
    )
    // On a parse failure, deviceProperties keeps its previous value, null at first.
    LaunchedEffect(propertiesState.value) {
        propertiesState.value?.let { propertiesString ->
            try {
                deviceProperties.value = Gson().fromJson(
                    propertiesString,
                    DeviceProperties::class.java
                )
            } catch (e: Exception) {
                // Malformed properties JSON is ignored
            }
        }
    }

    val installerName = remember {
        mutableStateOf("")
    }
    val installerPhone = remember {
        mutableStateOf("")
    }
    val guaranteeCode = remember {
        mutableStateOf("")
    }
    val guaranteeRegisterDate = remember {
        mutableStateOf("")
    }
    
    // Fetch installer and guarantee data
    val installerInfo = remember(deviceId) { deviceSpecificViewModel.getInstallerInfo(deviceId).asFlow() }.collectAsStateWithLifecycle(null)
    // Keyed on deviceId, so the LiveData-to-flow conversion is rebuilt only when the device
    // changes, not on every recomposition.
    val guaranteeInfo = remember(deviceId) { deviceSpecificViewModel.getGuaranteeInfo(deviceId).asFlow() }.collectAsStateWithLifecycle(null)
    
    // Update local states from stored installer data
    LaunchedEffect(installerInfo.value) {
        // A null record leaves the fields untouched, while null name or phone fields become empty
        // strings.
        installerInfo.value?.let {
            installerName.value = it.name ?: ""
            installerPhone.value = it.phone ?: ""
        }
    }

    // Stays null until the properties JSON has been parsed.
    val simSlot = deviceProperties.value?.selectedSimSlot
    val smsNumber = GUARANTEE.SMS_NUMBER.text
    // Uses GUARANTEE.SMS_NUMBER.text as the name while the device row is not yet loaded or has no
    // match.
    val deviceName = remember(deviceId) { repository.getDevice(deviceId) }.collectAsStateWithLifecycle(null).value?.name ?: smsNumber
    // Keyed on deviceName, so the sender is recreated once the real name replaces the fallback.
    // Its sent callback launches StoreGuaranteeCode with the current guaranteeCode and showDialog
    // states.
    val smsSender = remember(deviceId, deviceName) {
        SmsSender(context, deviceId, deviceName, false, onSmsSent =  {
            scope.launch(block = StoreGuaranteeCode(deviceSpecificViewModel, deviceId, context, guaranteeCode, showDialog))
        })
    }

    // Prefixes "+98" to GUARANTEE.SMS_NUMBER.value to form the recipient number.
    val sob = "+98${GUARANTEE.SMS_NUMBER.value}"
    val deviceLogsViewModel: DeviceLogsViewModel = viewModel(factory = deviceViewModelFactory)
    val lastLogFlow = deviceLogsViewModel.getLastLog(deviceId).collectAsStateWithLifecycle(initialValue = null)

    // The effect is keyed only on the last log. The message is read from the database with it,
    // and acts only while the loading dialog is up. Either the English or Persian form of the settings-applied
    // text triggers guarantee registration.
    LaunchedEffect(lastLogFlow.value) {
        // A new log that arrives while the dialog is hidden is ignored. Because the effect is
        // keyed only on the log, reopening the dialog does not re-check the same log.
        if (lastLogFlow.value != null && showDialog.value) {
             // first() reads a single snapshot of the latest message, not an ongoing stream.
             val message = deviceLogsViewModel.getLastLogMessage(deviceId).first()
             if (message == DeviceMessageType.SETTINGS_APPLIED.en || message == DeviceMessageType.SETTINGS_APPLIED.fa) {
                 // Takes the code from current state and stamps the registration with today's
                 // date, converted by convertToPersianDate.
                 val updatedGuarantee = GuaranteeInfo(
                     guaranteeCode = guaranteeCode.value,
                     registerDate = convertToPersianDate(Date())
                 )
                 scope.launch(block = SaveGuaranteeInfo(context, deviceSpecificViewModel, deviceId, updatedGuarantee, showDialog))
             }
        }
    }

    // Stored guarantee data overwrites whatever code is in local state whenever the record emits.
    // Null fields become empty strings.
    LaunchedEffect(guaranteeInfo.value) {
        guaranteeInfo.value?.let {
            guaranteeCode.value = it.guaranteeCode ?: ""
            guaranteeRegisterDate.value = it.registerDate ?: ""
        }
    }

    // Bottom padding of 70 dp keeps the content above the bottom bar.
    var modifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)

    if (showDialog.value) {
        // Blur is applied only on API 31 (S) and newer, with a light 0.2 tint. Older versions get
        // a darker 0.5 tint instead.
        modifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            modifier.blur(30.dp).background(Color.Black.copy(alpha = 0.2f))
        } else {
            modifier.background(Color.Black.copy(alpha = 0.5f))
        }
    }

    BackgroundBox(
        modifier = modifier,
        content = {
            SupportScreenBoxContent(
                expandedStates,
                scope,
                deviceSpecificViewModel,
                deviceId,
                simSlot,
                context,
                smsSender,
                sob,
                persianValidator,
                installerName,
                installerPhone,
                guaranteeCode,
                showDialog,
                guaranteeRegisterDate,
            )
        }
    )

    if (showDialog.value) {
        // Dismissing clears the shared flag, which also stops the log watcher from saving a
        // guarantee.
        Dialog(
            onDismissRequest = { showDialog.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            LoadingDialog()
        }
    }

}

/**
 * White rounded card with a spinner and the English sending-to-server text. It holds no state and
 * is shown only inside the screen's dialog.
 */
@Composable
private fun LoadingDialog() {
    Box(
        modifier = Modifier
            .background(Color.White, shape = RoundedCornerShape(8.dp))
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Text(
                text = DeviceMessageType.SENDING_DATA_TO_SERVER.en,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp)
            )
        }
    }
}
