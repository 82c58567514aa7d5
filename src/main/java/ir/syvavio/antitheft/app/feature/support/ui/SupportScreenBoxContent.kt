/*
 * Builds the support screen: a rounded panel with one button per SupportType entry, plus a
 * CustomPopupDialog for each entry of showDFlags, whose body comes from SupportContent. Pressing a
 * button sets showDFlags[type.value], and the dialog loop maps each index back through
 * SupportType.fromInt, so the two mappings must agree and showDFlags needs an entry for every
 * value. The caller-owned states for installer name, phone and serial are written by the fields in
 * SupportContent and read again when a dialog is submitted. On submit, installer info is saved in
 * the given scope and a six-character serial is sent by SMS; the other two types do nothing.
 */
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
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.tools.PdfViewerFromAssets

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
    popupRequiresConfirm: MutableState<String>
) {
    // The outer box holds the visible column first and the per-type dialogs after it, so the
    // dialogs are composed on top of the screen content.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The logo sits above the panel, with 16dp of padding at the top of the screen.
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {

            TopScreenLogo()

            // RoundedCornerShape(84.dp, 84.dp) rounds only topStart and topEnd, so the bottom
            // corners stay square. The clip comes before background so the fill follows the
            // rounded shape.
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

                        // Gives the first button a 24dp gap below the panel's top edge.
                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp))

                        // Buttons follow the declaration order of SupportType.entries, and each
                        // button is followed by its own 24dp spacer.
                        SupportType.entries.forEach { button ->
                            val cardOnClick = remember(showDFlags, button) {
                                {
                                    // button.value is used directly as an index into showDFlags,
                                    // so a value without a matching entry throws on tap. For
                                    // example, a type whose value is 2 sets showDFlags[2], and the
                                    // dialog loop below turns index 2 back into a type through
                                    // SupportType.fromInt(2).
                                    showDFlags[button.value].value = true
                                }
                            }
                            // Each button is 240dp wide with a 2dp border of 48dp radius, and its
                            // container is transparent so the panel colour shows through.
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
                                    // The icon is tinted only in the dark theme; in the light
                                    // theme the drawable keeps its own colours.
                                    Image(painter = painterResource(
                                        id = R.drawable.ic_support_page),
                                        contentDescription = "",
                                        modifier = Modifier.size(24.dp),
                                        colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(colorResource(id = R.color.ic_support_page_dark)) else null)

                                    Spacer(modifier = Modifier.width(6.dp))
                                    // weight(1f) gives the label the width left after the 24dp
                                    // icon and the 6dp spacer, so the text is centred in that
                                    // remaining space rather than across the whole button.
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
                            // Added after every button, including the last one.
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
            val supportType = SupportType.fromInt(index)
            // The listed keys rebuild the lambda when they change. installerName, installerPhone,
            // serialText and serialHasConfirmed are not keys, but they are read through .value at
            // click time, so the lambda still sees their latest contents.
            val popUpOnClick: () -> Unit = remember(
                supportType, scope, model,
                deviceId, subScriptionId,
                ctx, smsSender, simpalNumber,
                latinAndPersian, flagValue) {
                {
                    // Picks the submit action by the type of this dialog.
                    when (supportType) {

                        SupportType.INSTALLER_INFO -> {
                            // The Installer is built from the field values at the moment of
                            // submit, not from the values when the dialog opened.
                            val newInstaller = Installer(
                                name = installerName.value,
                                phone = installerPhone.value)

                            // SaveInstallerInfo runs as the coroutine body. This branch does not
                            // clear flagValue, and a toast from that class appears only on
                            // failure.
                            scope.launch(block = SaveInstallerInfo(model, deviceId, newInstaller, ctx))
                        }

                        SupportType.GUARANTEE_SERIAL -> {
                            // The check is on exact length. For example, "12345" shows the
                            // six-digit toast, while "123456" goes on. The field in SupportContent
                            // already stores the text after persianToEng and caps it at six
                            // characters.
                            if (serialText.value.length == 6) {
                                // Without a SIM subscription id no SMS is sent, and the dialog
                                // stays open.
                                if (subScriptionId == null)
                                    ToastMaker.show(ctx, "اطلاعات سیم\u200cکارت دستگاه یافت نشد")
                                else {
                                    // The confirmed flag is set before the SMS is sent, and it
                                    // stays set even if sending fails.
                                    serialHasConfirmed.value = true

                                    // The serial is run through persianToEng again before it
                                    // becomes the SMS body, and the message goes out on the SIM
                                    // chosen by subScriptionId.
                                    smsSender.sendSms(
                                        phoneNumber = simpalNumber,
                                        message = latinAndPersian.persianToEng(
                                            input = serialText.value),
                                        sendingSim = subScriptionId
                                    )
                                    // Of all the submit paths, this is the only one that closes
                                    // the dialog.
                                    flagValue.value = false
                                }
                            }
                            else ToastMaker.show(
                                context = ctx,
                                message = "شماره سریال دستگاه باید ۶ رقم باشد")
                        }

                        // Submit does nothing here; this dialog shows both its confirm and cancel
                        // buttons.
                        SupportType.ABOUT_US -> {}
                        // HELP gets no confirm button (showConfirmButton is false), so this branch
                        // is not reached from the dialog's buttons.
                        SupportType.HELP -> {}
                    }
                }
            }
            // Cancel or dismiss only clears the flag; typed field values remain in the caller's
            // states.
            val popUpOnDismiss = remember(flagValue) {
                {
                    flagValue.value = false
                }
            }
            // The cancel button is shown only for ABOUT_US, and the confirm button for every type
            // except HELP. In the content call, popupRequiresConfirm is passed as SupportContent's
            // warrantyDate and serialText as its warrantyNumber.
            CustomPopupDialog(isVisible = flagValue,
                onSubmit = popUpOnClick,
                onCancel = popUpOnDismiss,
                content = {
                    SupportContent(
                        supportType,
                        latinAndPersian,
                        ctx,
                        installerName,
                        installerPhone,
                        popupRequiresConfirm,
                        serialText
                    )
                },
                showCancelButton = (supportType == SupportType.ABOUT_US),
                showConfirmButton = (supportType != SupportType.HELP)
            )
        }
    }
}

// This part shows the support popup content for each support type: about us, installer info,
// guarantee serial and help. It lays out the fields, links and images of the selected type.
@Composable
internal fun ColumnScope.SupportContent(
    type: SupportType,
    persian: LatinAndPersian,
    context: Context,
    insName: MutableState<String>,
    insPhone: MutableState<String>,
    warrantyDate: MutableState<String>,
    warrantyNumber: MutableState<String>
) {
    // Each branch builds its own layout; the field states are shared with SupportScreenBoxContent
    // through the passed MutableStates.
    when (type) {
        // Shows the about text, then a card with the support phone number, then a card with the
        // web and Instagram links.
        SupportType.ABOUT_US -> {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The text comes from a string resource and is justified.
                Text(
                    text = stringResource(id = R.string.about_us_content),
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                    textAlign = TextAlign.Justify,
                    style = customTypography.bodyMedium
                )
                // The border is applied before padding, so the 16dp padding lies inside the 24dp
                // rounded border; the Surface clips to the same shape.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            2.dp,
                            if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                            RoundedCornerShape(24.dp)
                        )
                        .padding(16.dp),
                    shape = RoundedCornerShape(24.dp),
                    color = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
                ) {
                    // The header row and the number row are stacked 12dp apart.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The phone icon is tinted only in the dark theme.
                            Image(
                                painter = painterResource(id = R.drawable.ic_phones),
                                contentDescription = "",
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(color = TextColor2Dark) else null
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "شماره\u200cهای پشتیبانی",
                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                textAlign = TextAlign.Center,
                                style = customTypography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                        // SpaceEvenly spreads the children of this row; here it holds the single
                        // number text.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Forcing left-to-right keeps the number in reading order when the
                            // surrounding layout is right-to-left.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // This is the displayed form. The dial URI below is a separate
                                // literal without the hyphen, so changing the number means
                                // changing both strings.
                                val supportNumber = "0900-1234567"
                                // Keyed on context, so the click lambda is rebuilt only when the
                                // context changes.
                                val dialSupport = remember(context) {
                                    {
                                        // ACTION_DIAL opens the dialer with the number filled in;
                                        // it does not place the call.
                                        val intent = Intent(Intent.ACTION_DIAL)
                                        val uri: Uri = Uri.parse("tel:09001234567")
                                        intent.data = uri
                                        // This is called with null options, so the dialer starts
                                        // with default launch options.
                                        ContextCompat.startActivity(context, intent, null)
                                    }
                                }
                                // engToPersian is applied to the displayed text only; the whole
                                // text is clickable and dials through the lambda above.
                                Text(
                                    text = persian.engToPersian(supportNumber),
                                    modifier = Modifier.clickable(onClick = dialSupport),
                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                    textDecoration = TextDecoration.Underline,
                                    style = customTypography.bodyMedium
                                )
                            }
                        }
                    }
                }
                // Together with the column's 16dp spacedBy on both sides, this gives a 48dp gap
                // between the two cards (16 + 16 + 16).
                Spacer(modifier = Modifier.height(16.dp))
                // Same card style as the phone card, holding the website row and the Instagram
                // row.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            2.dp,
                            if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                            RoundedCornerShape(24.dp)
                        )
                        .padding(16.dp),
                    shape = RoundedCornerShape(24.dp),
                    color = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
                ) {
                    // The two link rows are stacked 12dp apart.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The web icon is tinted only in the dark theme.
                            Image(
                                painter = painterResource(id = R.drawable.ic_internet_logo),
                                contentDescription = "",
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(color = TextColor2Dark) else null
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // Left-to-right keeps the address in reading order inside a
                            // right-to-left layout.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // A "url" annotation covers the whole text, from 0 to
                                // content.length.
                                val annotatedString = buildAnnotatedString {
                                    val content = "www.vendor.example"
                                    append(content)
                                    addStringAnnotation(
                                        tag = "url",
                                        annotation = "https://www.vendor.example",
                                        start = 0,
                                        end = content.length
                                    )
                                }
                                // onClick ignores the tapped character offset and the annotation,
                                // and opens its own literal URL. Changing the link therefore needs
                                // the annotation, and this literal, kept in step.
                                ClickableText(
                                    text = annotatedString,
                                    style = TextStyle(
                                        color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                        fontSize = customTypography.bodyMedium.fontSize,
                                        textDecoration = TextDecoration.Underline,
                                        textAlign = TextAlign.Center
                                    ),
                                    onClick = remember(context) {
                                        { _ ->
                                            ContextCompat.startActivity(
                                                context,
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://www.vendor.example")
                                                ),
                                                null
                                            )
                                        }
                                    }
                                )
                            }
                        }
                        // Instagram row, built the same way as the website row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The Instagram icon is tinted only in the dark theme.
                            Image(
                                painter = painterResource(id = R.drawable.ic_ig),
                                contentDescription = "",
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(color = TextColor2Dark) else null
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // Left-to-right keeps the handle in reading order.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                // The annotation covers the whole handle text.
                                val annotatedString = buildAnnotatedString {
                                    val content = "@vendor_page"
                                    append(content)
                                    addStringAnnotation(
                                        tag = "url",
                                        annotation = "https://www.instagram.com/vendor_page",
                                        start = 0,
                                        end = content.length
                                    )
                                }
                                // As with the website link, the offset is ignored and the literal
                                // URL in onClick is what opens.
                                ClickableText(
                                    text = annotatedString,
                                    style = TextStyle(
                                        color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                        fontSize = customTypography.bodyMedium.fontSize,
                                        textDecoration = TextDecoration.Underline,
                                        textAlign = TextAlign.Center
                                    ),
                                    onClick = remember(context) {
                                        { _ ->
                                            ContextCompat.startActivity(
                                                context,
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://www.instagram.com/vendor_page")
                                                ),
                                                null
                                            )
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
        // Name and phone fields that start locked when a value is already stored. An edit or save
        // icon toggles the lock, and the dialog's submit saves the values.
        SupportType.INSTALLER_INFO -> {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // One background and shape are shared by both fields.
                val fieldBg = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                val fieldShape = RoundedCornerShape(48.dp)
                // remember has no key, so the starting lock state is fixed on the first
                // composition of this branch. For example, an empty name starts editable, while a
                // stored name starts read-only with the edit icon. Later changes to insName do not
                // reset it.
                var isEditableNameField by remember {
                    mutableStateOf(insName.value.isEmpty())
                }
                var isEditablePhoneField by remember {
                    mutableStateOf(insPhone.value.isEmpty())
                }
                // Label text for the name field.
                val fieldName = "نام و نام خانوادگی"
                // The field reads and writes insName directly, so what is typed is what the submit
                // action puts into Installer.name.
                OutlinedTextField(
                    value = insName.value,
                    onValueChange = remember {
                        {
                            // Input is dropped while the field is locked, on top of readOnly.
                            if (isEditableNameField) {
                                insName.value = it
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(fieldShape)
                        .background(fieldBg),
                    readOnly = !isEditableNameField,
                    textStyle = customTypography.bodyMedium,
                    label = {
                        Text(
                            text = fieldName,
                            style = customTypography.labelSmall.copy(
                                textAlign = TextAlign.Start
                            )
                        )
                    },
                    trailingIcon = {
                        if (insName.value.isNotEmpty()) {
                            // The toggle icon appears only when the name is not empty, and it
                            // changes only the lock state; nothing is saved until the dialog is
                            // submitted.
                            IconButton(
                                onClick = remember { { isEditableNameField = !isEditableNameField } }
                            ) {
                                // The save drawable is shown while the field is editable, and the
                                // edit drawable while it is locked.
                                Icon(
                                    painter = painterResource(
                                        if (isEditableNameField) R.drawable.save else R.drawable.ic_edit
                                    ),
                                    contentDescription = if (isEditableNameField) "ذخیره" else "ویرایش",
                                    modifier = Modifier
                                        .size(24.dp)
                                        .padding(4.dp),
                                    tint = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                )
                            }
                        }
                    },
                    shape = fieldShape,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        unfocusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                        cursorColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        focusedLabelColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                    )
                )
                // The same source is passed to the phone field below, so its presses reach the
                // collector here.
                val interactionSource = remember { MutableInteractionSource() }

                // Tapping the locked phone field dials the saved number.
                LaunchedEffect(interactionSource) {
                    // This reacts to Press, not Release, and reads the lock state and phone number
                    // at the moment of each press. Taps on an editable field or an empty number
                    // are ignored.
                    interactionSource.interactions.collect { interaction ->
                        if (interaction is PressInteraction.Press && !isEditablePhoneField && insPhone.value.isNotEmpty()) {
                            // Builds the dial intent from the stored phone text.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:" + insPhone.value)
                            // The dialer opens with the number filled in; the call itself is not
                            // placed.
                            ContextCompat.startActivity(context, intent, null)
                        }
                    }
                }
                // Label text for the phone field.
                val fieldPhone = "شماره تماس"
                // The box repeats the clip and background of the field inside it, so the field
                // sits on the same rounded fill.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(fieldShape)
                        .background(fieldBg),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The stored phone is kept as persianToEng output and shown through
                    // engToPersian. Both the dial intent and the Installer therefore use the
                    // stored form.
                    OutlinedTextField(
                        value = persian.engToPersian(insPhone.value),
                        onValueChange = remember(persian) {
                            {
                                // Input is dropped while the field is locked; otherwise it is
                                // converted before it is stored.
                                if (isEditablePhoneField) {
                                    insPhone.value = persian.persianToEng(it)
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(fieldShape)
                            .background(fieldBg),
                        readOnly = !isEditablePhoneField,
                        textStyle = customTypography.bodyMedium,
                        label = {
                            Text(
                                text = fieldPhone,
                                style = customTypography.labelSmall.copy(
                                    textAlign = TextAlign.Start
                                )
                            )
                        },
                        trailingIcon = {
                            if (insPhone.value.isNotEmpty()) {
                                // As with the name field, the icon is hidden while the phone is
                                // empty, and it only toggles the lock.
                                IconButton(
                                    onClick = remember { { isEditablePhoneField = !isEditablePhoneField } }
                                ) {
                                    // The save drawable is shown while the field is editable, and
                                    // the edit drawable while it is locked.
                                    Icon(
                                        painter = painterResource(
                                            if (isEditablePhoneField) R.drawable.save else R.drawable.ic_edit
                                        ),
                                        contentDescription = if (isEditablePhoneField) "ذخیره" else "ویرایش",
                                        modifier = Modifier
                                            .size(24.dp)
                                            .padding(4.dp),
                                        tint = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                    )
                                }
                            }
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Phone
                        ),
                        shape = fieldShape,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            unfocusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedBorderColor = Color.Transparent,
                            unfocusedBorderColor = Color.Transparent,
                            cursorColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            focusedLabelColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                        ),
                        interactionSource = interactionSource
                    )
                }
            }
        }
        // Shows the stored registration date when there is one, then a six-character serial field
        // backed by warrantyNumber.
        SupportType.GUARANTEE_SERIAL -> {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Background and shape for the serial field.
                val fieldBg = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                val fieldShape = RoundedCornerShape(48.dp)
                // The block is shown only when the date text is not empty; SupportScreenBoxContent
                // passes popupRequiresConfirm here.
                if (warrantyDate.value.isNotEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Fixed Persian heading above the date.
                        Text(
                            text = "تاریخ ثبت گارانتی",
                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        // The date is shown through engToPersian.
                        Text(
                            text = persian.engToPersian(warrantyDate.value),
                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Label text for the serial field.
                val fieldWarranty = "شماره سریال گارانتی (۶ رقمی)"
                // The value is shown through persianToEng, unlike the phone field, which shows
                // engToPersian.
                OutlinedTextField(
                    value = persian.persianToEng(warrantyNumber.value),
                    onValueChange = remember(persian) {
                        {
                            // Converts the new text with persianToEng before it is checked.
                            val text = persian.persianToEng(it)
                            // An edit that would make the converted text longer than six
                            // characters is dropped whole, and the previous value stays. For
                            // example, typing a seventh digit after "123456" leaves "123456".
                            if (text.length <= 6) {
                                warrantyNumber.value = text
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(fieldShape)
                        .background(fieldBg),
                    textStyle = customTypography.bodyMedium,
                    label = {
                        Text(
                            text = fieldWarranty,
                            style = customTypography.labelSmall.copy(
                                textAlign = TextAlign.Start
                            )
                        )
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    ),
                    shape = fieldShape,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        unfocusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                        cursorColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        focusedLabelColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                    )
                )
            }
        }
        // HELP shows a PDF from the app's assets instead of fields.
        SupportType.HELP -> {
            // The file name must match an asset packaged with the app.
            PdfViewerFromAssets(
                assetFileName = "TD6000.pdf"
            )
        }
    }
}
