package ir.syvavio.antitheft.app.feature.support.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.SupportType
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Body of the support screen: the logo and rounded panel with one button per
// support type, and a popup dialog for each support type.
@Composable
fun BoxScope.SupportScreenBoxContent(
    showDFlags: List<MutableState<Boolean>>,
    scope: CoroutineScope,
    model: DeviceSpecificViewModel,
    deviceId: Int,
    subScriptionId: Int?,
    ctx: Context,
    smsSender: SmsSender,
    simpalNumber: String,
    latinAndPersian: LatinAndPersian,
    installerName: MutableState<String>,
    installerPhone: MutableState<String>,
    serialText: MutableState<String>,
    serialHasConfirmed: MutableState<Boolean>,
    popupRequiresConfirm: MutableState<Boolean>
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {

            TopScreenLogo()

            // RoundedCornerShape with two sizes rounds only the top-start and top-end corners. The
            // bottom corners stay square so the panel meets the screen edge.
            Column(modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(84.dp, 84.dp))
                .background(color = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {

                TransitionAwareContent {

                    Column(modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally) {

                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp))

                        // Each click lambda is remembered per list and button, so it is not
                        // rebuilt on every recomposition.
                        SupportType.entries.forEach { button ->
                            val cardOnClick = remember(showDFlags, button) {
                                {
                                    // Each button's value indexes showDFlags, so the list must
                                    // have at least as many entries as the largest value plus one,
                                    // and an entry's index must match its type's value. The dialog
                                    // loop below relies on the same mapping in reverse through
                                    // fromInt.
                                    showDFlags[button.value].value = true
                                }
                            }
                            Button(onClick = cardOnClick,
                                modifier = Modifier.width(240.dp).border(
                                    width = 2.dp,
                                    color = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
                                    shape = RoundedCornerShape(48.dp)
                                ),
                                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)) {
                                Row(modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically) {
                                    // The icon is tinted only in dark theme; in light theme it
                                    // keeps the drawable's own colours. The empty description
                                    // leaves it unannounced by screen readers.
                                    Image(painter = painterResource(
                                        id = R.drawable.ic_support_page),
                                        contentDescription = "",
                                        modifier = Modifier.size(24.dp),
                                        colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(colorResource(id = R.color.ic_support_page_dark)) else null)

                                    Spacer(modifier = Modifier.width(6.dp))
                                    // The weight gives the text whatever width is left after the
                                    // icon and spacer, so the label is centred in that space
                                    // rather than across the whole button.
                                    Box(modifier = Modifier.weight(1f),
                                        contentAlignment = Alignment.Center) {
                                        Text(
                                            text = button.text,
                                            color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                            // This spacer follows every button, so the last one also gets 24dp of
                            // space below it.
                            Spacer(modifier = Modifier
                                .fillMaxWidth()
                                .height(24.dp))
                        }
                    }
                }
            }
        }

        // One popup dialog per support type, shown while its flag is set
        showDFlags.forEachIndexed { index, flagValue ->
            val supportType = SupportType.fromInt(index = index)
            // The installer and serial MutableState holders are not keys here. The lambda passes
            // the holders themselves to the helpers when it runs, so it picks up the latest typed
            // text without being recreated.
            val popUpOnClick: () -> Unit = remember(
                supportType, scope, model,
                deviceId, subScriptionId,
                ctx, smsSender, simpalNumber,
                latinAndPersian, flagValue) {
                {
                    when (supportType) {

                        SupportType.INSTALLER_INFO -> {
                            val newInstaller = Installer(
                                name = installerNameText(installerName),
                                phoneNumber = installerPhoneText(installerPhone))

                            // The installer update runs in the given scope, and this branch never
                            // clears the dialog flag itself.
                            scope.launch(block = installerInfoAction(model = model,
                                deviceId = deviceId,
                                installer = newInstaller))
                        }

                        SupportType.GUARANTEE_SERIAL -> {
                            // The length is checked on the raw input, before persianToEng runs on
                            // it. Any other length shows a toast and leaves the dialog open.
                            if (serialInputText(serialText).length == 6) {
                                // Without a subscription id no SMS is sent, and the dialog stays
                                // open.
                                if (subScriptionId == null)
                                    ToastMaker.show(ctx, "اطلاعات سیم\u200cکارت دستگاه یافت نشد")
                                else {
                                    // The confirmed flag is set before the SMS goes out, so it is
                                    // already true while sendSms runs.
                                    setStateValue(serialHasConfirmed, true)

                                    smsSender.sendSms(
                                        destination = simpalNumber,
                                        smsBody = latinAndPersian.persianToEng(
                                            input = serialInputText(serialText)),
                                        subscriptionId = subScriptionId
                                    )
                                    // Only a sent serial closes this dialog from the OK action;
                                    // every other path leaves the flag set.
                                    flagValue.value = false
                                }
                            }
                            else ToastMaker.show(
                                context = ctx,
                                text = "شماره سریال دستگاه باید ۶ رقم باشد")
                        }

                        // About-us and help have no OK behaviour beyond what CustomPopupDialog
                        // does itself.
                        SupportType.ABOUT_US -> {}
                        SupportType.HELP -> {}
                    }
                }
            }
            // Dismissing only clears this dialog's flag, so any typed text stays in its state
            // holders.
            val popUpOnDismiss = remember(flagValue) {
                {
                    flagValue.value = false
                }
            }
            // The close icon is hidden for about-us and help, and the cancel button shows only for
            // about-us. The cancel text is hidden only for the serial dialog, and the confirm
            // button is hidden only for help.
            CustomPopupDialog(flagCondition = flagValue,
                onOkay = popUpOnClick,
                onCancel = popUpOnDismiss,
                supportPopupContent = {
                    supportPopupContent(
                        supportType,
                        latinAndPersian,
                        ctx,
                        installerName,
                        installerPhone,
                        popupRequiresConfirm,
                        serialText
                    )
                },
                closeIconButtonVisibility = (supportType !in listOf(SupportType.ABOUT_US, SupportType.HELP)),
                cancelBtnVisibility = (supportType == SupportType.ABOUT_US),
                cancelTxtVisibility = (supportType != SupportType.GUARANTEE_SERIAL),
                confirmBtnVisibility = (supportType != SupportType.HELP)
            )
        }
    }
}
