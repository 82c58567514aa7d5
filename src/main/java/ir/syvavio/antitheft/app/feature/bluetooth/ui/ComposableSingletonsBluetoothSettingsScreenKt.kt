/*
 * Holds two reusable Compose lambdas for button rows on the Bluetooth settings screen. Each places
 * a 6 dp spacer before a localized label. The label colour follows the system theme, switching
 * between the dark and light splash background colours, so both buttons look the same under either
 * theme.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark

object ComposableSingletonsBluetoothSettingsScreenKt {
    // Button contents of the bluetooth settings screen
    internal val availableDevicesButtonContent: @Composable RowScope.() -> Unit = {
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.availableDevices),
            color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
        )
    }

    /**
     * Same layout as the available-devices content; only the string resource differs, so a style
     * change has to be made in both lambdas.
     */
    internal val adminsNumbersButtonContent: @Composable RowScope.() -> Unit = {
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.adminsNumbers),
            color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
        )
    }
}
