/*
 * Device list screen driven by DeviceViewModel's uiState. Each stored device appears as a card
 * with its icon, name, reorder arrows, and edit and delete buttons. Opening a device reads its
 * type from DeviceRepository to pick the route, edit and add go to fixed routes, and the arrows
 * rewrite sorting positions through updateSorting. Deleting is a round trip through the view
 * model: showDeleteDialog sets the flags uiState carries, the popup follows them, and confirming
 * calls deleteDevice, shows a toast and calls hideDeleteDialog.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceIconsEnum
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DeviceListScreen(navController: NavController, tirajehDatabase: TirajehDatabase) {
    val context = LocalContext.current
    // Keyed on the database, so one repository is reused across recompositions and shared by the
    // view model, the open action and every row.
    val repository = remember(tirajehDatabase) { DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()) }
    // The factory is used only when the view model store has no DeviceViewModel yet. Later
    // recompositions get the existing instance.
    val viewModel: DeviceViewModel = viewModel(factory = remember(repository) { DeviceViewModelFactory(repository) })
    // Collection pauses while the lifecycle is below STARTED, and each new uiState recomposes the
    // screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val textColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2

    // Opens an anti-theft device in its tabbed host and a Jack device in the Jack screens.
    val openDevice: (Device) -> Unit = { device ->
        scope.launch {
            // Only the first value of the type flow is used. A device with no stored type, or an
            // empty flow, goes to the deviceDetails route.
            val type = repository.getDeviceType(device.id).firstOrNull()
            // NavController is called on the main dispatcher, whatever thread the repository read
            // resumed on.
            withContext(Dispatchers.Main) {
                navController.navigate(
                    if (type == DeviceType.JACK.value) "jackScreen/${device.id}" else "deviceDetails/${device.id}"
                )
            }
        }
    }

    // Moving a device rewrites every position, so the stored order always runs 0, 1, 2, ...
    val move: (Int, Int) -> Unit = { from, to ->
        val reordered = uiState.devices.toMutableList().apply { add(to, removeAt(from)) }
        reordered.forEachIndexed { index, device ->
            if (device.sortingMechanism != index) viewModel.updateSorting(device.id, index)
        }
    }

    BackgroundBox(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopScreenLogo()
            Text(stringResource(R.string.addedDevices), style = customTypography.titleMedium, color = textColor)
            // The empty message waits for loading to finish, so it does not flash while the first
            // list is still being read.
            if (!uiState.isLoading && uiState.devices.isEmpty()) {
                Text(
                    stringResource(R.string.noDevsYet),
                    style = customTypography.bodyLarge,
                    color = textColor,
                    modifier = Modifier.padding(vertical = 32.dp)
                )
            }
            // weight(1f) gives the list the height left after the header and the add button, so
            // the button stays on screen however many devices there are.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by device id, so a moved card keeps its own state, including its
                // loaded icon. The first row gets no up callback and the last row no down
                // callback, which disables those arrows. With A, B, C at positions 0, 1, 2,
                // pressing up on C calls move(2, 1): the list becomes A, C, B, C is saved at 1 and
                // B at 2, and A, already at 0, is not written.
                itemsIndexed(uiState.devices, key = { _, device -> device.id }) { index, device ->
                    DeviceRow(
                        device = device,
                        repository = repository,
                        onOpen = { openDevice(device) },
                        onEdit = { navController.navigate("editDevice/${device.id}") },
                        onDelete = { viewModel.showDeleteDialog(device) },
                        onUp = if (index > 0) ({ move(index, index - 1) }) else null,
                        onDown = if (index < uiState.devices.lastIndex) ({ move(index, index + 1) }) else null
                    )
                }
            }
            // Adding goes to the addDevice route. The button background follows the system dark
            // theme.
            Button(
                onClick = { navController.navigate("addDevice") },
                modifier = Modifier.padding(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                ),
                content = ComposableSingletonsDeviceListScreenKt.addDeviceButtonContent
            )
        }
    }

    // A new MutableState is made, seeded from isDeleteDialogOpen, each time that flag changes. The
    // view model flag therefore decides visibility, and anything the popup writes into this state
    // lasts only until the flag changes again.
    val deleteDialogVisible = remember(uiState.isDeleteDialogOpen) { mutableStateOf(uiState.isDeleteDialogOpen) }
    // Confirm and cancel both end in hideDeleteDialog, which clears the flag this popup's
    // visibility follows.
    CustomPopupDialog(
        isVisible = deleteDialogVisible,
        onSubmit = {
            val device = uiState.deviceToDelete
            scope.launch {
                // deviceToDelete is read when confirm is pressed, before the coroutine starts. A
                // null device passes a null id, and the Boolean result picks the toast text.
                val deleted = viewModel.deleteDevice(device?.id)
                ToastMaker.show(context, context.getString(if (deleted) R.string.devDelMsg else R.string.devDelFailMsg))
                // The dialog is hidden after the toast whether or not the delete succeeded.
                viewModel.hideDeleteDialog()
            }
        },
        onCancel = { viewModel.hideDeleteDialog() },
        content = {
            Text(
                text = stringResource(R.string.deleteQuestion) + "\n" + (uiState.deviceToDelete?.name ?: ""),
                style = customTypography.bodyLarge,
                color = textColor
            )
        },
        confirmText = stringResource(R.string.delete)
    )
}

/**
 * One device card. It receives callbacks instead of the view model, and a null onUp or onDown
 * marks the first or last position.
 */
@Composable
private fun DeviceRow(
    device: Device,
    repository: DeviceRepository,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onUp: (() -> Unit)?,
    onDown: (() -> Unit)?
) {
    // Starts with the HOME icon and swaps in the stored one once the repository lookup returns. It
    // is keyed on device.id, so a row reused for another device reloads its icon.
    val icon by produceState(DeviceIconsEnum.HOME, device.id) {
        value = DeviceIconsEnum.fromString(repository.getDeviceIcon(device.id))
    }
    // Clicking anywhere on the card opens the device. The buttons inside handle their own clicks.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
    ) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(icon.drawableResId),
                contentDescription = stringResource(icon.stringNamesResId),
                modifier = Modifier.size(40.dp)
            )
            Text(
                text = device.name,
                style = customTypography.bodyLarge,
                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp)
            )
            // A null callback disables the arrow, so the ?.invoke() runs only while the arrow is
            // enabled.
            IconButton(onClick = { onUp?.invoke() }, enabled = onUp != null) {
                Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
            }
            IconButton(onClick = { onDown?.invoke() }, enabled = onDown != null) {
                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
            }
            IconButton(onClick = onEdit) {
                Image(painterResource(R.drawable.ic_edit), contentDescription = stringResource(R.string.edit), modifier = Modifier.size(24.dp))
            }
            // Delete only reports the click upward. The device is removed later, after the confirm
            // popup.
            IconButton(onClick = onDelete) {
                Image(painterResource(R.drawable.ic_delete), contentDescription = stringResource(R.string.delete), modifier = Modifier.size(24.dp))
            }
        }
    }
}
