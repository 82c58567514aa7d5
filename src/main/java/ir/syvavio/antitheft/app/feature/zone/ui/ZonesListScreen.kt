/*
 * Shared pieces of the zone screens, and the zones list itself. zoneDeviceProperties turns the
 * device's stored JSON into DeviceProperties for each zone screen, and ZoneScreenFrame gives them
 * the same logo, rounded panel, lazy list and optional waiting dialog. ZonesListScreen lists the
 * wired zones and the reported wireless ones. A row tap fills shared state and opens one of two
 * popups. The mode popup's submit stores the chosen mode with the zone's current status. The
 * rename popup's submit launches SaveZoneName for a non-blank name.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.google.gson.Gson
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneType
import ir.syvavio.antitheft.app.core.model.enums.ZonesListItems
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.model.Zone
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.rememberDeviceSpecificViewModel
import kotlinx.coroutines.launch

/** The device's stored properties, parsed ("{}" until they load), and the view model they come from. */
@Composable
internal fun zoneDeviceProperties(tirajehDatabase: TirajehDatabase, deviceId: Int): Pair<DeviceSpecificViewModel, DeviceProperties> {
    // The view model comes from rememberDeviceSpecificViewModel and is returned with the
    // properties, so callers can write back through it.
    val model = rememberDeviceSpecificViewModel(tirajehDatabase)
    // Null until the first emission; collection pauses while the lifecycle is below STARTED.
    val propertiesJson by model.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(null)
    // Parsed again only when the JSON text changes. Null is replaced by an empty object, so
    // callers get a DeviceProperties before the data loads.
    return model to remember(propertiesJson) { Gson().fromJson(propertiesJson ?: "{}", DeviceProperties::class.java) }
}

/** The zone screens' frame: logo, rounded panel with the list, and the waiting dialog while [loading] is set. */
@Composable
internal fun ZoneScreenFrame(loading: MutableState<Boolean>? = null, content: LazyListScope.() -> Unit) {
    // The 70 dp bottom gap applies in both states; the loading branch only adds effects on top.
    var modifier = Modifier.fillMaxSize().padding(bottom = 70.dp)
    if (loading?.value == true) {
        // Modifier.blur takes effect only from Android 12 (API 31), so older versions get a darker
        // 0.5 overlay instead of the blur plus 0.2.
        modifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) modifier.blur(30.dp).background(Color.Black.copy(alpha = 0.2f))
        else modifier.background(Color.Black.copy(alpha = 0.5f))
    }
    BackgroundBox(modifier = modifier) {
        Column(Modifier.fillMaxSize().padding(top = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            TopScreenLogo()
            Spacer(Modifier.height(24.dp))
            // Only the two top corners are rounded, at 84 dp each.
            Box(
                Modifier.fillMaxSize().clip(RoundedCornerShape(84.dp, 84.dp, 0.dp, 0.dp))
                    .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
            ) {
                TransitionAwareContent {
                    // content is the caller's item list, run inside TransitionAwareContent with 24
                    // dp side and top padding.
                    LazyColumn(
                        Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 24.dp),
                        contentPadding = PaddingValues(top = 16.dp, bottom = 100.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        content = content
                    )
                }
            }
        }
    }
    // The dialog and the blur read the same flag, so a dismiss, a cancel or the timeout clears
    // both on the next composition.
    if (loading?.value == true) {
        // usePlatformDefaultWidth = false lets the box fill the whole window.
        Dialog(onDismissRequest = { loading.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize()) {
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onTimeout = { loading.value = false },
                    onCancel = { loading.value = false }
                )
            }
        }
    }
}

/**
 * Keeps the selected zone, its draft mode and its draft name in screen state shared by all rows
 * and both popups.
 */
@Composable
fun ZonesListScreen(navController: NavController, tirajehDatabase: TirajehDatabase, deviceId: Int) {
    val latinAndPersian = remember { LatinAndPersian() }
    val (model, properties) = zoneDeviceProperties(tirajehDatabase, deviceId)
    // The six wired zones and as many wireless zones as the device reports
    val zones = properties.zones.filter { it.type == ZoneType.WIRED || it.id - 6 <= properties.wZonesNumbers }
    // One flag per ZonesListItems entry, in declaration order. Rows and popups index the list by
    // each entry's value, so those values must be valid positions in it.
    val dialogStates: List<AppDialogState> = remember { ZonesListItems.entries.map { mutableStateOf(false) } }
    // Stays -1 until a row is tapped. The mode submit looks the id up in zones, so when no zone
    // matches, nothing is saved.
    val zoneId = remember { mutableIntStateOf(-1) }
    // Only a starting value; OpenZoneModeDialog overwrites it with the tapped zone's mode.
    val zoneMode = remember { mutableStateOf(ZoneMode.ACTIVE_MODE) }
    // Raised by the row handlers and lowered by each popup's submit or cancel.
    val isPopupShown = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    // Coroutines launched from popup callbacks are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val rowContent = ZonesListRow(
        zones, dialogStates, zoneId, zoneMode, isPopupShown, latinAndPersian, newName
    )

    ZoneScreenFrame {
        item(content = ComposableSingletons.zoneHintItem)
        // Keyed by zone id, with a null content type for every row.
        items(
            zones.size,
            key = ZonesListItemKey({ (it as Zone).id }, zones),
            contentType = ZonesListItemContentType(
                ZonesListDefaultContentType, zones
            )
        ) { index -> rowContent(this, index) }
        item {
            // Opens the enable/disable screen through the enableZone route for this device.
            androidx.compose.material3.Button(
                onClick = { navController.navigate("enableZone/$deviceId") },
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                content = ComposableSingletons.enableDisableZoneButtonContent
            )
        }
    }

    // The mode has no device command: it is stored with the zone only.
    CustomPopupDialog(
        isVisible = dialogStates[ZonesListItems.ZONE_MODE.value],
        onSubmit = {
            zones.find { it.id == zoneId.intValue }?.let { zone ->
                scope.launch { model.updateZoneStatus(deviceId, zone.id, zone.status, zoneMode.value) }
            }
            isPopupShown.value = false
        },
        onCancel = { isPopupShown.value = false },
        content = {
            ZoneMode.entries.forEach { mode ->
                Row(
                    Modifier.fillMaxWidth().selectable(selected = zoneMode.value == mode, onClick = { zoneMode.value = mode }).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The row and the radio button set the same draft value. It reaches the view
                    // model only on submit. Example: for zone 3, updateZoneStatus(deviceId, 3, its
                    // current status, chosen mode) is called, so only the mode changes.
                    RadioButton(selected = zoneMode.value == mode, onClick = { zoneMode.value = mode })
                    Text(mode.text)
                }
            }
        }
    )
    // shouldDismissOnConfirm is false, so a blank name keeps the popup open, and a valid name
    // closes it by clearing its own flag below.
    CustomPopupDialog(
        isVisible = dialogStates[ZonesListItems.RENAME_ZONE.value],
        shouldDismissOnConfirm = false,
        onSubmit = {
            if (newName.value.isBlank()) {
                // isBlank also rejects names made only of spaces.
                ToastMaker.show(context, context.getString(R.string.nameError))
            } else {
                // Launched before the flags are cleared. SaveZoneName reads zoneId and newName
                // when it runs, and both keep their values after the popup closes.
                scope.launch(block = SaveZoneName(model, deviceId, zoneId, newName))
                // Needed because this popup does not close itself on confirm.
                dialogStates[ZonesListItems.RENAME_ZONE.value].value = false
                isPopupShown.value = false
            }
        },
        onCancel = { isPopupShown.value = false },
        content = {
            OutlinedTextField(
                value = newName.value,
                onValueChange = { newName.value = it },
                label = ComposableSingletons.newNameLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
    )
}
