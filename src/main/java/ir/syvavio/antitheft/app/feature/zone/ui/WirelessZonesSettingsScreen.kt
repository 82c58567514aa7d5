/*
 * Lists the device's wireless zones, one row per number from 1 to the reported count, and gives
 * the rows an SMS sender. The rows share the loading flag and the pendingUpdates map. When
 * lastSync changes while that map is non-empty, both are reset, which closes the waiting dialog.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.ui.SmsSenderDisposable
import ir.syvavio.antitheft.app.tools.sms.SmsSender

@Composable
fun WirelessZonesSettingsScreen(tirajehDatabase: TirajehDatabase, deviceId: Int) {
    val latinAndPersian = remember { LatinAndPersian() }
    val context = LocalContext.current
    val (_, properties) = zoneDeviceProperties(tirajehDatabase, deviceId)
    // Shows the unknownDevice string until the device loads, or when none is found; remember keeps
    // one flow per deviceId.
    val deviceName = remember(deviceId) { tirajehDatabase.deviceDao().getDevice(deviceId) }
        .collectAsStateWithLifecycle(null).value?.name ?: stringResource(R.string.unknownDevice)
    // Rebuilt when the name changes, such as from the fallback to the loaded name. The
    // DisposableEffect below then runs the previous sender's SmsSenderDisposable result.
    val smsSender = remember(deviceId, deviceName) { SmsSender(context, deviceId, deviceName) }
    DisposableEffect(smsSender) { SmsSenderDisposable(smsSender) }
    val loading = remember { mutableStateOf(false) }
    val pendingUpdates = remember { mutableStateMapOf<Int, Boolean>() }
    // The device answers a removal with its state: its new wireless count is then listed.
    LaunchedEffect(properties.lastSync) {
        // An empty map means nothing is waiting, so the first sync value and unrelated syncs
        // change nothing.
        if (pendingUpdates.isNotEmpty()) {
            loading.value = false
            pendingUpdates.clear()
        }
    }
    // A count of 3 gives [1, 2, 3]; zero gives an empty list and the placeholder item.
    val numbers = (1..properties.wZonesNumbers).toList()
    // The SIM number loses its first character and gains +98, so 09… becomes +989…; a null number
    // stays null.
    val rowContent = WirelessZoneRow(
        numbers, 64f, latinAndPersian, properties.zones, "${properties.pin}", properties.selectedSimSlot,
        smsSender, properties.simCardNumber?.let { "+98" + it.drop(1) }, loading, pendingUpdates
    )

    ZoneScreenFrame(loading) {
        item(content = ComposableSingletonsWirelessZonesSettingsScreen.wirelessZonesHeader)
        if (numbers.isEmpty()) item(content = ComposableSingletons.noLogsFoundItem)
        items(
            numbers.size,
            key = ZoneItemKey({ it!! }, numbers),
            contentType = WirelessZoneItemContentType(
                WirelessZoneDefaultContentType, numbers
            )
        ) { index -> rowContent(this, index) }
    }
}
