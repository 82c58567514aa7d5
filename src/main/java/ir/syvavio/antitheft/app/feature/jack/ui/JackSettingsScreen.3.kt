package ir.syvavio.antitheft.app.feature.jack.ui

import ir.syvavio.antitheft.app.ui.tools.toDisplayableBluetoothMessage
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavController

import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import ir.syvavio.antitheft.app.ui.tools.toDisplayableBluetoothMessage
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel


private fun navigateToBluetoothSelect(controller: NavController,index: Int) {
    Log.d(TAG, "📋 Bluetooth list button clicked")
    // The index is passed as the route argument, for example "jackBluetoothSelectScreen/2".
    controller.navigate("jackBluetoothSelectScreen/" + index)
}

/**
 * Unlike parseJackUsersList, each message is split on its own, so a line broken across two
 * messages gives two rows.
 */
fun jackUserRows(messages: List<String>): List<String> =
    messages.flatMap { raw ->
        raw.toDisplayableBluetoothMessage()
            .lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

private fun sendAndSaveStatus(
    vm: BluetoothConnectionViewModel,
    command: String
) {
    Log.d(TAG, "📤 Sending command and saving status: '$command'")
    // Failures are only logged, so the caller cannot tell that sending failed.
    try {
        vm.sendCommand(command)
        Log.d(TAG, "✅ Command sent to VM")
    } catch (e: Exception) {
        Log.e(TAG, "❌ Exception in sendAndSaveStatus: ${e.message}")
    }
}

@Preview(name = "Jack Settings Screen Preview")
@Composable
fun JackSettingsScreenPreview() {
    TirajehTheme {
    }
}

/**
 * پارس لیست کاربران از messages
 * فقط خطوطی که با "UID:" شروع می‌شوند پردازش می‌شوند
 */
fun parseJackUsersList(messages: List<String>): List<JackUser> {
    // Messages are joined with no separator before splitting, so a record split across several
    // Bluetooth messages is rebuilt into one line; a line break only comes from the message text
    // itself.
    val fruit = messages.joinToString("") { it.toDisplayableBluetoothMessage() }
    val allLines = fruit
        .lines()
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    val users = mutableListOf<JackUser>()

    for (line in allLines) {
        if (line.startsWith("UID:")) {
            try {
                val uidMatch = Regex("UID:(\\d+)").find(line)
                // A line starting with "UID:" but with no digits after it still yields a user,
                // with this placeholder uid.
                val uid = uidMatch?.groupValues?.get(1) ?: "نامشخص"

                // "inactive" also contains "active", so it is ruled out first.
                val isRemoteActive = line.contains("active", ignoreCase = true) &&
                    !line.contains("inactive", ignoreCase = true)
                val isAdmin = line.contains("[admin]", ignoreCase = true)

                val canLoginRemotely = line.contains("Remote:yes", ignoreCase = true)

                users.add(
                    JackUser(
                        uid = uid,
                        isActive = isRemoteActive,
                        isAdmin = isAdmin,
                        hasRemote = canLoginRemotely
                    )
                )
            } catch (e: Exception) {
                // Lines that fail to parse are skipped
            }
        }
    }

    return users
}
