/*
 * Screen listing the device's wired zones, sorted by id, each in a checkbox row that enables or
 * disables it. The device properties come from zoneDeviceProperties, and the rows share its view
 * model for saving. A back button pops the navigation stack, and a second button opens the
 * wireless-zone selection route for the same device.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import ir.syvavio.antitheft.app.core.model.enums.ZoneType
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.model.Zone

@Composable
fun EnableZoneScreen(navController: NavController, tirajehDatabase: TirajehDatabase, deviceId: Int) {
    val latinAndPersian = remember { LatinAndPersian() }
    val (model, properties) = zoneDeviceProperties(tirajehDatabase, deviceId)
    val wiredZones = properties.zones.filter { it.type == ZoneType.WIRED }
        .sortedWith(ZoneIdComparator<Zone>())
    val rowContent = EnableZoneRow(
        wiredZones, 64.dp, model, deviceId, latinAndPersian
    )

    ZoneScreenFrame {
        item {
            Button(
                onClick = { navController.popBackStack() },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                content = ComposableSingletonsEnableZoneScreen.activeZonesButtonContent
            )
        }
        // With no wired zones, a placeholder item sits between the two buttons.
        if (wiredZones.isEmpty()) item(content = ComposableSingletons.noLogsFoundItem)
        // Items are keyed by zone id, so a row's remembered checkbox state follows its zone when
        // the list changes or reorders.
        items(
            wiredZones.size,
            key = ZoneItemKey({ (it as Zone).id }, wiredZones),
            contentType = EnableZoneItemContentType(
                EnableZoneDefaultContentType, wiredZones
            )
        ) { index -> rowContent(this, index) }
        item {
            Button(
                onClick = { navController.navigate("wirelessZonesSelectionSettings/$deviceId") },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                content = ComposableSingletonsEnableZoneScreen.addZoneButtonContent
            )
        }
    }
}
