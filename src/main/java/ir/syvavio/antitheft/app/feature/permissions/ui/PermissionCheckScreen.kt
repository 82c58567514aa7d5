/*
 * Startup gate that runs a small state machine before the device list opens. SPLASH holds for two
 * seconds, then CHECKING reads grant status and moves to SUCCESS or REQUESTING. REQUESTING lists
 * every required permission and asks the system for the missing ones; the result rebuilds the list
 * and moves to SUCCESS only when all are granted. SUCCESS starts SmsListenerService in the
 * foreground, waits, and navigates to deviceList, removing the permissions route from the back
 * stack. Grant status is always re-read through requiredPermissions, never taken from the request
 * result.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ScreenState
import ir.syvavio.antitheft.app.tools.sms.SmsListenerService
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColor
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColorDark
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.VisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.customTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The runtime permissions the app asks for on this SDK, each with the string that says what it
 * is for.
 */
private fun requiredPermissions(context: Context): List<PermissionInfo> {
    // These five permissions are requested on every SDK level.
    val wanted = mutableListOf(
        Manifest.permission.SEND_SMS to R.string.SEND_SMS,
        Manifest.permission.RECEIVE_SMS to R.string.RECEIVE_SMS,
        Manifest.permission.READ_PHONE_STATE to R.string.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION to R.string.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION to R.string.ACCESS_COARSE_LOCATION
    )
    // Bluetooth scan and connect are runtime permissions only from API 31, so they are added only
    // there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        wanted += Manifest.permission.BLUETOOTH_SCAN to R.string.BLUETOOTH_SCAN
        wanted += Manifest.permission.BLUETOOTH_CONNECT to R.string.BLUETOOTH_CONNECT
    }
    // Notification permission is a runtime permission only from API 33.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        wanted += Manifest.permission.POST_NOTIFICATIONS to R.string.POST_NOTIFICATIONS
    }
    // Each pair becomes a PermissionInfo. The short name keeps only the text after the last dot,
    // so android.permission.SEND_SMS shows as SEND_SMS. title and usage get the same string.
    // isGranted is read at call time, so a list is out of date after any grant and must be
    // rebuilt.
    return wanted.map { (name, usageId) ->
        val usage = context.getString(usageId)
        PermissionInfo(
            permission = name.substringAfterLast('.'),
            title = usage,
            usage = usage,
            androidPermissionName = name,
            isGranted = ContextCompat.checkSelfPermission(context, name) ==
                    PackageManager.PERMISSION_GRANTED
        )
    }
}

@Composable
fun PermissionCheckScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Every state change restarts the effect below, so the screen advances by assigning this
    // value.
    var screenState by remember { mutableStateOf(ScreenState.SPLASH) }
    // Initial snapshot, so the list has data before CHECKING refreshes it.
    var permissions by remember { mutableStateOf(requiredPermissions(context)) }

    // The result map is ignored and grants are re-read for every permission, so one granted
    // outside this request also counts. A partial grant stays in REQUESTING with the list
    // refreshed.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        permissions = requiredPermissions(context)
        screenState = if (permissions.all { it.isGranted }) ScreenState.SUCCESS else ScreenState.REQUESTING
    }

    // REQUESTING and NAVIGATING have no branch here and just wait for something else to change the
    // state.
    LaunchedEffect(screenState) {
        when (screenState) {
            ScreenState.SPLASH -> {
                // Splash hold before the first check. Leaving the screen during it cancels the
                // effect, so no check runs.
                delay(2000)
                screenState = ScreenState.CHECKING
            }
            ScreenState.CHECKING -> {
                permissions = requiredPermissions(context)
                screenState = if (permissions.all { it.isGranted }) ScreenState.SUCCESS else ScreenState.REQUESTING
            }
            ScreenState.SUCCESS -> {
                // With the SMS and notification permissions granted, the SMS listener can run.
                ContextCompat.startForegroundService(context, Intent(context, SmsListenerService::class.java))
                // The success screen stays up for 1500 ms before navigation.
                delay(1500)
                // NAVIGATING has no effect branch, and the UI still shows SuccessScreen for it, so
                // nothing restarts while navigation runs.
                screenState = ScreenState.NAVIGATING
                // popUpTo with inclusive also removes the permissions destination itself, so Back
                // from deviceList does not return here.
                navController.navigate("deviceList") {
                    popUpTo("permissions") { inclusive = true }
                }
            }
            else -> Unit
        }
    }

    val isDark = isSystemInDarkTheme()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (isDark) SplashBgColorDark else SplashBgColor),
        contentAlignment = Alignment.Center
    ) {
        // SPLASH and CHECKING share one branch, so SplashScreen stays in composition across that
        // change and its animations are not restarted.
        when (screenState) {
            ScreenState.SPLASH, ScreenState.CHECKING -> SplashScreen()
            // Only the permissions still missing are passed to the system request.
            ScreenState.REQUESTING -> PermissionList(permissions, isDark) {
                launcher.launch(permissions.filter { !it.isGranted }.map { it.androidPermissionName }.toTypedArray())
            }
            ScreenState.SUCCESS, ScreenState.NAVIGATING -> SuccessScreen(isDark)
        }
    }
}

@Composable
private fun SplashScreen() {
    // Background, logo and text start invisible and the logo starts at half size. The helper
    // blocks animate them from these values.
    val bgAlpha = remember { Animatable(0f) }
    val logoAlpha = remember { Animatable(0f) }
    val logoScale = remember { Animatable(0.5f) }
    val textAlpha = remember { Animatable(0f) }
    // Keyed on Unit, so the four animations start once when the splash enters composition and run
    // side by side in separate child coroutines.
    LaunchedEffect(Unit) {
        launch(block = FadeInSplashBackground(bgAlpha))
        launch(block = FadeInSplashLogo(logoAlpha))
        launch(block = ScaleUpSplashLogo(logoScale))
        launch(block = FadeInSplashText(textAlpha))
    }
    // The alpha values are read during composition, so each animation frame recomposes these
    // elements.
    Image(
        painter = painterResource(R.drawable.splash_wing_bg),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxSize().alpha(bgAlpha.value)
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(R.drawable.screen_logo),
            contentDescription = stringResource(R.string.tirajehLogo),
            modifier = Modifier.size(160.dp).alpha(logoAlpha.value).scale(logoScale.value)
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.app_name),
            style = customTypography.headlineLarge,
            modifier = Modifier.alpha(textAlpha.value)
        )
    }
}

@Composable
private fun PermissionList(permissions: List<PermissionInfo>, isDark: Boolean, onGrant: () -> Unit) {
    val textColor = if (isDark) TextColor2Dark else TextColor2
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.requiredPermissions), style = customTypography.titleMedium, color = textColor)
        Text(stringResource(R.string.askForPerm), style = customTypography.bodyMedium, color = textColor)
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Rows are keyed by the full Android permission name, which is unique within the list.
            items(permissions, key = { it.androidPermissionName }) { permission ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Granted rows get the check icon and VisibilityIconColor; missing ones get
                    // the warning icon and InvisibilityIconColor.
                    Image(
                        painter = painterResource(if (permission.isGranted) R.drawable.ic_check_circle else R.drawable.ic_warning),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        Text(
                            permission.title,
                            style = customTypography.bodyLarge,
                            color = if (permission.isGranted) VisibilityIconColor else InvisibilityIconColor
                        )
                        // The second line is the short permission name built in
                        // requiredPermissions.
                        Text(permission.permission, style = customTypography.labelSmall, color = textColor)
                    }
                }
            }
        }
        Button(onClick = onGrant, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.grantPermissions), style = customTypography.bodyLarge)
        }
    }
}

@Composable
private fun SuccessScreen(isDark: Boolean) {
    // The check mark grows from zero size and the text fades in. Both start once and run in
    // parallel.
    val checkScale = remember { Animatable(0f) }
    val textAlpha = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        launch(block = ScaleUpSuccessCheck(checkScale))
        launch(block = FadeInSuccessText(textAlpha))
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(R.drawable.ic_check_circle),
            contentDescription = null,
            modifier = Modifier.size(120.dp).scale(checkScale.value)
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.permissionsGranted),
            style = customTypography.titleMedium,
            color = if (isDark) AddDevBtnBgColorDark else AddDevBtnBgColor,
            modifier = Modifier.alpha(textAlpha.value)
        )
    }
}
