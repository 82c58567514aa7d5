/*
 * Log screen for one device that renders DeviceLogsViewModel's logs flow as a lazy list of cards.
 * A fresh first page is fetched whenever the device id changes. Later pages are requested from the
 * list's scroll position through a derived nearEnd flag. Each card turns the numeric log type into
 * a label and an icon and shows the message, an optional SMS status and the formatted date.
 */
package ir.syvavio.antitheft.app.feature.logs.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceLogsTypes
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceLogUiModel
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.viewModels.DeviceLogsViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory

/** A device's logs, newest first, 20 at a time with the next page loaded near the end of the list. */
@Composable
fun DeviceLogsScreen(deviceId: Int, tirajehDatabase: TirajehDatabase) {
    // The factory gets a repository that also holds the log DAO, and it is used only when no
    // DeviceLogsViewModel exists yet for this owner.
    val viewModel: DeviceLogsViewModel = viewModel(factory = remember(tirajehDatabase) {
        DeviceViewModelFactory(DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao(), tirajehDatabase.deviceLogsDao()))
    })
    val logs by viewModel.logs.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Derived from the list layout, so readers recompose only when the boolean flips, not on every
    // scroll frame. The bottom spacer counts in totalItemsCount: with 20 logs there are 21 items,
    // and nearEnd turns true once item 18 is the last visible one, since 18 >= 21 - 3. With no
    // logs it is always true.
    val nearEnd by remember {
        derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 3 }
    }
    // Runs again only when deviceId changes, passing reset = true for the new device.
    LaunchedEffect(deviceId) { viewModel.fetchLogs(deviceId, reset = true) }
    // Also keyed on logs.size. After a page arrives, if the list is still near its end, another
    // page is requested without any scrolling. An empty list never requests a next page, even
    // though nearEnd is true then.
    LaunchedEffect(nearEnd, logs.size) { if (nearEnd && logs.isNotEmpty()) viewModel.loadNextPage(deviceId) }
    val textColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2

    BackgroundBox(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.recentLogs), style = customTypography.titleMedium, color = textColor)
            // The empty message shows whenever the list is empty, including before the first page
            // arrives.
            if (logs.isEmpty()) {
                Text(stringResource(R.string.no_logs_found), style = customTypography.bodyLarge, color = textColor, modifier = Modifier.padding(32.dp))
            }
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // Log ids are the item keys and must be unique across all loaded pages, because
                // LazyColumn rejects duplicate keys.
                items(logs, key = { it.id }) { log -> LogRow(log) }
                // A trailing item after the logs; it is part of the count nearEnd uses.
                item(content = ComposableSingletonsDeviceLogsScreenKt.bottomSpacer)
            }
        }
    }
}

@Composable
private fun LogRow(log: DeviceLogUiModel) {
    // Any logType without a branch here, including new values, shows the unknown label.
    val type = stringResource(
        when (log.logType) {
            DeviceLogsTypes.SMS_RECEIVED_LOGS.value -> R.string.sms_received_log
            DeviceLogsTypes.SMS_DELIVERED_LOGS.value -> R.string.sms_delivered_log
            DeviceLogsTypes.SMS_SENT_LOGS.value -> R.string.sms_sent
            DeviceLogsTypes.SMS_PENDING_LOGS.value -> R.string.sms_pending_log
            DeviceLogsTypes.JACK_LOGS.value -> R.string.jack_device_log
            else -> R.string.unknown_log_type
        }
    )
    // A null or empty status both use the shorter format with only the type and the message.
    val text = if (log.smsStatus.isNullOrEmpty()) stringResource(R.string.log_entry, type, log.data.message)
    else stringResource(R.string.log_entry_with_status, type, log.data.message, log.smsStatus)
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only received SMS logs get the incoming icon; every other type, Jack and unknown
            // included, uses the outgoing one. The type label also serves as the content
            // description.
            Image(
                painter = painterResource(if (log.logType == DeviceLogsTypes.SMS_RECEIVED_LOGS.value) R.drawable.ic_incoming_log else R.drawable.ic_outgoing_log),
                contentDescription = type,
                modifier = Modifier.size(32.dp)
            )
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(text, style = customTypography.bodyMedium, color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2)
                Text(log.formattedDate, style = customTypography.bodySmall, color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2)
            }
        }
    }
}
