/*
 * Shows a device alert as a window drawn over other apps. showSystemAlert builds a ComposeView on
 * the main thread and gives it its own lifecycle and saved-state owner. It sets
 * DeviceSmsSystemAlert as the content, moves the owner to RESUMED and adds the view to the
 * WindowManager. Each button in the card first runs onDismiss, which destroys the owner and
 * removes the window, and then runs its own action; for disabling, that action sends an SMS to the
 * device. The window type needs the overlay permission, which hasOverlayPermission reports, so
 * callers should check it before showing.
 */
package ir.syvavio.antitheft.app.ui.tools

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.DisableAntiTheftColor
import ir.syvavio.antitheft.app.ui.theme.DisableAntiTheftColorDark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.StopDialingColor
import ir.syvavio.antitheft.app.ui.theme.StopDialingColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.tools.buttons.CustomButton
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import java.util.Date
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Renders the alert card from plain values and callbacks and keeps no state of its own. The title
 * and its color come from messageType, the body is smsText, a timestamp follows, and three buttons
 * are laid out right to left.
 */
@Composable
fun DeviceSmsSystemAlert(
    deviceName: String,
    messageType: DeviceMessageType?,
    onStopDialing: () -> Unit,
    onDisableDevice: () -> Unit,
    onDismiss: () -> Unit,
    smsText: String
) {

    // Each listed message type gets a fixed title. Both a null messageType and any enum value
    // without a branch fall to the else title, so a newly added type shows the generic title until
    // it gets a branch here.
    val title = when (messageType) {
        DeviceMessageType.DEVICE_ACTIVATED -> "دستگاه فعال شد ✅"
        DeviceMessageType.DEVICE_DISABLED -> "دستگاه غیرفعال شد ❌"
        DeviceMessageType.DEVICE_PARTSET -> "دستگاه نیمه‌فعال شد ⚠️"
        DeviceMessageType.RY1_ON -> "رله ۱ روشن شد 🔌"
        DeviceMessageType.RY1_OFF -> "رله ۱ خاموش شد 🔌"
        DeviceMessageType.RY2_ON -> "رله ۲ روشن شد 🔌"
        DeviceMessageType.RY2_OFF -> "رله ۲ خاموش شد 🔌"
        DeviceMessageType.RY3_ON -> "رله ۳ روشن شد 🔌"
        DeviceMessageType.RY3_OFF -> "رله ۳ خاموش شد 🔌"
        DeviceMessageType.SETTINGS_APPLIED -> "تنظیمات اعمال شد ⚙️"
        DeviceMessageType.SETTINGS_ERROR -> "خطا در تنظیمات ⚠️"
        DeviceMessageType.ALARM_TRIGGER -> "هشدار! ⚠️"
        else -> "پیام سیستم 📱"
    }

    // One LatinAndPersian instance serves both the title and the timestamp, each of which is
    // passed through engToPersian.
    val latinAndPersian = LatinAndPersian()

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
        )
    ) {
        // Stacks the logo, title, SMS body, time and buttons 16dp apart. The time line calls
        // Date() during composition, so it shows when the card was drawn or last recomposed, not
        // when the SMS arrived.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // لوگو یا آیکون هشدار
            Image(
                painter = painterResource(R.drawable.screen_logo),
                contentDescription = null,
                modifier = Modifier.size(48.dp)
            )

            // عنوان پیام و نام دستگاه فرستنده
            Text(
                text = latinAndPersian.engToPersian("پیام " + title + " از دستگاه " + deviceName),
                style = customTypography.titleMedium.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                ),
                color = if (messageType == DeviceMessageType.ALARM_TRIGGER && isSystemInDarkTheme()) {
                    // Alarm messages take the disable-button color and all others take the splash
                    // color, each in a dark or light variant. An ALARM_TRIGGER in dark theme gets
                    // DisableAntiTheftColorDark, and a null type in light theme gets
                    // SplashBgColor.
                    DisableAntiTheftColorDark
                }else if (messageType == DeviceMessageType.ALARM_TRIGGER) {
                    DisableAntiTheftColor
                } else if (isSystemInDarkTheme()){
                    SplashBgColorDark
                }else{
                    SplashBgColor
                },
                textAlign = TextAlign.Center
            )

            // متن پیامک
            Text(
                text = smsText,
                style = customTypography.bodyLarge.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                textAlign = TextAlign.Center
            )

            // تاریخ و زمان
            Text(
                text = latinAndPersian.engToPersian("زمان: ${convertToPersianDate(Date())}"),
                style = customTypography.bodySmall,
                color = if (isSystemInDarkTheme()) TextColor2Dark.copy(alpha = 0.7f) else TextColor2.copy(alpha = 0.7f),
                textAlign = TextAlign.Center
            )

            // دکمه‌ها
            CompositionLocalProvider(
                LocalLayoutDirection provides LayoutDirection.Rtl
            ) {
                // The buttons are forced into right-to-left layout whatever the device locale is,
                // while the content above keeps the inherited direction.
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CustomButton(
                        stringResource(R.string.stopDialing),
                        {
                            // onDismiss runs before the action, so the window is already removed
                            // when onStopDialing runs. With the manager's callbacks, stopping the
                            // dialing does nothing beyond closing the alert.
                            onDismiss()
                            onStopDialing()
                        },

                        Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        containerColor = if (isSystemInDarkTheme()) StopDialingColorDark else StopDialingColor
                    )


                    CustomButton(
                        stringResource(R.string.disableAntiTheft),
                        {
                            // The window closes first, then onDisableDevice runs. In
                            // SystemAlertManager that callback sends the OFF command by SMS.
                            onDismiss()
                            onDisableDevice()
                        },

                        Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        containerColor = if (isSystemInDarkTheme()) DisableAntiTheftColorDark else DisableAntiTheftColor
                    )

                    CustomButton(
                        stringResource(R.string.dismiss),
                        {
                            // Only closes the alert and sends nothing to the device.
                            onDismiss()

                        },

                        Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        containerColor = if (isSystemInDarkTheme()) Color.Gray else Color.LightGray
                    )
                }
            }


        }

    }
}

/**
 * Shows [DeviceSmsSystemAlert] over other apps (SYSTEM_ALERT_WINDOW) when a device reports an
 * alarm. Disabling sends OFF-<pin> to the device, as the device screens do; the device's SMS
 * replies name no stop-dialing command, so stopping the dialing only closes the alert.
 */
class SystemAlertManager(private val context: Context) {
    /**
     * Every alert window is added to and removed from this WindowManager, which is taken from the
     * context passed in.
     */
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Adding a TYPE_APPLICATION_OVERLAY window is refused by the system unless this returns true.
     */
    fun hasOverlayPermission(): Boolean = Settings.canDrawOverlays(context)

    /**
     * deviceId and deviceName go to SmsSender, and devicePin, devicePhone and sendingSim are used
     * only when the disable button is pressed. Each call adds a separate window, so repeated
     * alerts stack.
     */
    fun showSystemAlert(
        deviceName: String,
        messageType: DeviceMessageType?,
        deviceId: Int,
        devicePin: String,
        devicePhone: String,
        sendingSim: Int,
        smsText: String
    ) {
        // Called from the SMS receiver's background work: windows are added on the main thread.
        Handler(Looper.getMainLooper()).post {
            // Each alert gets its own owner, so closing one window ends only that window's
            // lifecycle.
            val owner = AlertWindowOwner()
            val view = ComposeView(context).apply {
                setViewTreeLifecycleOwner(owner)
                setViewTreeSavedStateRegistryOwner(owner)
            }
            // Marks the owner DESTROYED before detaching the view, so nothing observing this
            // lifecycle stays active after the window is gone. The button callbacks are the only
            // ones that call it.
            val dismiss = {
                owner.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                windowManager.removeView(view)
            }
            // The content is set before addView, but it is composed only once the view is attached
            // to the window.
            view.setContent {
                TirajehTheme {
                    // Disabling builds the number by replacing the first character of devicePhone
                    // with +98, so "0123" becomes "+98123". This assumes a leading 0, and an empty
                    // devicePhone gives just "+98". The body is "OFF-" followed by the pin, sent
                    // through sendingSim.
                    DeviceSmsSystemAlert(
                        deviceName = deviceName,
                        messageType = messageType,
                        onStopDialing = {},
                        onDisableDevice = {
                            SmsSender(context, deviceId, deviceName)
                                .sendSms("+98" + devicePhone.drop(1), "OFF-$devicePin", sendingSim)
                        },
                        onDismiss = dismiss,
                        smsText = smsText
                    )
                }
            }
            // The window is full width, only as tall as the card, and centered. The flags let it
            // appear over the lock screen and wake the display, and the translucent format keeps
            // the area around the rounded card see-through.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.CENTER }
            // The owner is moved to RESUMED before addView, so the composition that starts on
            // attach finds an active lifecycle.
            owner.lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            windowManager.addView(view, params)
        }
    }

    /** The lifecycle a window outside any activity needs to host Compose. */
    private class AlertWindowOwner : LifecycleOwner, SavedStateRegistryOwner {
        /**
         * Left public so the manager can drive the states directly. It starts INITIALIZED and is
         * moved only to RESUMED and later to DESTROYED.
         */
        val lifecycleRegistry = LifecycleRegistry(this)
        /**
         * performRestore(null) restores no saved state but has to run while the lifecycle is still
         * INITIALIZED. It reads the owner's lifecycle, so lifecycleRegistry must be declared above
         * this field or it would still be null here.
         */
        private val savedStateController = SavedStateRegistryController.create(this).apply { performRestore(null) }
        override val lifecycle: Lifecycle get() = lifecycleRegistry
        override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry
    }
}
