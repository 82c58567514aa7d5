/*
 * Renders the body of the Jack admin dialog for whichever JackAdminOptions value is selected. It
 * reads and writes only holders owned by the caller, and most of that access goes through the
 * small accessor functions at the end of the file. Most options show the option's text and a
 * number field whose error text lives in inputNumber. ADD_USER and CHANGE_USER_PASS add a pin
 * field, and CHANGE_DEVICE_PASS binds a PinField to the two device password holders. LIST_USERS
 * scans the incoming messages, sets the summary flag once a marker appears, turns the messages
 * into user cards through parseJackUsersList and shows a loading row while that yields nothing.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.syvavio.antitheft.app.core.model.enums.JackAdminOptions
import ir.syvavio.antitheft.app.core.ui.tools.fields.JackUserNumberField
import ir.syvavio.antitheft.app.core.ui.tools.fields.JackUserPinField
import ir.syvavio.antitheft.app.core.ui.tools.fields.PinField
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColorDark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreen
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreenDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.VisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.VisibilityIconColorDark
import java.util.Locale

// Dialog content for the Jack settings screen: draws the fields for each admin option and,
// for the list option, the user cards and summary.
@Composable
fun JackOptionContent(
    selectedOption: JackAdminOptions,
    selectedNumber: MutableState<String>,
    latinAndPersian: LatinAndPersian,
    userPinsCode: MutableState<String>,
    context: Context,
    newDevicePassword: MutableState<String>,
    confirmDevicePassword: MutableState<String>,
    inputNumber: MutableState<String>,
    inputUserPin: MutableState<String>,
    isPinEnabled: MutableState<Boolean>,
    currentJackUsersState: State<List<String>>,
    shownListState: MutableState<Boolean>,
    colSc: ColumnScope
) {
    // Every branch starts by drawing the option's own text. The branches differ only in which
    // input fields follow it, and several branches repeat the same number-field layout.
    when (selectedOption) {
        JackAdminOptions.ADD_USER -> {
            Text(text = selectedOption.text)
            // The field's error text is read from inputNumber, so an empty holder means no error.
            // Writes come back through setNumberInput. The lambda is remembered without keys, so
            // it keeps the holder it captured in the first composition.
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
            // The 12dp spacer separates the number field from the pin field below it.
            Spacer(modifier = Modifier.height(12.dp))
            // The pin's value and its visibility both round-trip through caller holders: typing
            // writes inputUserPin and the eye toggle writes isPinEnabled. No error text is ever
            // passed to this field.
            JackUserPinField(
                userPin = pinInput(inputUserPin),
                errorMessage = null,
                isPasswordVisible = pinEnabled(isPinEnabled),
                onValueChange = remember { { value -> setPinInput(inputUserPin, value) } },
                onVisibilityChange = remember { { enabled -> setPinEnabled(isPinEnabled, enabled) } },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Deleting a user needs only the number field, with the same error handling as ADD_USER.
        JackAdminOptions.DEL_USER -> {
            Text(text = selectedOption.text)
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
        }
        // Blocking uses the same number-only layout.
        JackAdminOptions.BLOCK_USER -> {
            Text(text = selectedOption.text)
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
        }
        // Unblocking uses the same number-only layout.
        JackAdminOptions.UNBLOCK_USER -> {
            Text(text = selectedOption.text)
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
        }
        // The device-password branch hands the holders themselves to PinField rather than values
        // and callbacks. confirmDevicePassword fills the errorMessagePin parameter, and context is
        // forwarded unchanged.
        JackAdminOptions.CHANGE_DEVICE_PASS -> {
            Text(text = selectedOption.text)
            PinField(
                pin = newDevicePassword,
                errorMessagePin = confirmDevicePassword,
                latinAndPersian = latinAndPersian,
                context = context,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Changing a user's password shows the same two fields as ADD_USER and shares the same
        // holders. Any number or pin typed under one option is still there when switching to the
        // other.
        JackAdminOptions.CHANGE_USER_PASS -> {
            Text(text = selectedOption.text)
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
            // This spacer matches the 12dp gap in ADD_USER.
            Spacer(modifier = Modifier.height(12.dp))
            // This pin field is wired identically to the ADD_USER one.
            JackUserPinField(
                userPin = pinInput(inputUserPin),
                errorMessage = null,
                isPasswordVisible = pinEnabled(isPinEnabled),
                onValueChange = remember { { value -> setPinInput(inputUserPin, value) } },
                onVisibilityChange = remember { { enabled -> setPinEnabled(isPinEnabled, enabled) } },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Adding and removing a remote share one branch, since both need only a user number.
        JackAdminOptions.ADD_REMOTE, JackAdminOptions.REMOVE_REMOTE -> {
            Text(text = selectedOption.text)
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
        }
        // Clearing remote memory also asks only for a number.
        JackAdminOptions.CLEAR_REMOTE_MEM -> {
            Text(text = selectedOption.text)
            JackUserNumberField(
                selectedUserNumber = selectedNumber,
                errorMessage = numberInput(inputNumber),
                onErrorChange = remember { { value -> setNumberInput(inputNumber, value) } },
                latinAndPersian = latinAndPersian
            )
        }
        // The list option has no input fields. Its heading is larger and bold, with padding
        // underneath to separate it from the cards.
        JackAdminOptions.LIST_USERS -> {
            Text(
                text = selectedOption.text,
                modifier = Modifier.padding(bottom = 16.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            
            // چک کردن وجود summary لیست کاربران در لایو ریسیو بانگ
            val responseBuffer = usersMessages(currentJackUsersState).joinToString("").trim().lowercase(Locale.ROOT)
            // The messages are joined with no separator, so a marker split across two messages,
            // such as "tot" then "al:", still matches. Lowercasing under Locale.ROOT makes
            // "TOTAL:" match as well. This writes state during composition, so the !showSummary
            // guard keeps the write to a single time, and nothing in this file ever clears the
            // flag again.
            if (!showSummary(shownListState) && (responseBuffer.contains("total:") || responseBuffer.contains("format:"))) {
                setShowSummary(shownListState, true)
            }
            
            // محاسبه لیست کاربران
            val jackUsers = remember(usersMessages(currentJackUsersState), showSummary(shownListState)) {
                // The parse reruns only when the message list changes by equality or when the
                // summary flag flips. Arrival of the summary marker therefore forces a reparse
                // even if the list itself compares equal.
                parseJackUsersList(usersMessages(currentJackUsersState))
            }
            
            // An empty parse result shows the loading row instead of cards, whatever the summary
            // flag says. The count line is therefore never drawn without at least one card.
            if (jackUsers.isEmpty()) {
                // نمایش وضعیت بارگذاری
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The small spinner uses a 2.5dp stroke, and its colour follows the system
                    // dark setting.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                        strokeWidth = 2.5.dp
                    )
                    // The 12dp spacer keeps the spinner and the loading text apart inside the
                    // centred row.
                    Spacer(modifier = Modifier.width(12.dp))
                    // The loading text is fixed and has no timeout, so it stays as long as parsing
                    // yields no users.
                    Text(
                        text = "در حال دریافت لیست کاربران...",
                        color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                        style = customTypography.bodyMedium
                    )
                }
            } else {
                // نمایش کارت‌ها
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The surrounding column is capped at 400dp and scrolls, so long lists stay
                    // inside the dialog with cards 10dp apart. One card is drawn for each parsed
                    // user, in the order the parser returns.
                    jackUsers.forEach { user ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                            ),
                            border = BorderStroke(
                                1.dp,
                                if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                            )
                        ) {
                            // SpaceBetween pushes the identity and status column to the start and
                            // the remote column to the end.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(14.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The uid is passed through latinAndPersian.engToPersian
                                        // before it is shown after the label text.
                                        Text(
                                            text = "کاربر ${latinAndPersian.engToPersian(user.uid)}",
                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                            fontWeight = FontWeight.Bold,
                                            style = customTypography.bodyLarge
                                        )
                                        // The badge and its 8dp spacer appear only for admins. Its
                                        // background is the green at alpha 0.2 in dark theme and
                                        // 0.15 in light, behind full-strength green text.
                                        if (user.isAdmin) {
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Surface(
                                                shape = RoundedCornerShape(6.dp),
                                                color = if (isSystemInDarkTheme()) TirajehBoldGreenDark.copy(alpha = 0.2f) else TirajehBoldGreen.copy(alpha = 0.15f)
                                            ) {
                                                Text(
                                                    text = "ادمین",
                                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                    color = if (isSystemInDarkTheme()) TirajehBoldGreenDark else TirajehBoldGreen,
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 10.sp
                                                )
                                            }
                                        }
                                    }
                                    // A 6dp gap separates the name row from the status line.
                                    Spacer(modifier = Modifier.height(6.dp))
                                    // Active and inactive states reuse the visibility and
                                    // invisibility icon colours, each chosen again for dark theme.
                                    Text(
                                        text = if (user.isActive) "وضعیت: فعال" else "وضعیت: غیرفعال",
                                        color = if (user.isActive) {
                                            if (isSystemInDarkTheme()) VisibilityIconColorDark else VisibilityIconColor
                                        } else {
                                            if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor
                                        },
                                        fontSize = 12.sp
                                    )
                                }
                                // The right-hand column aligns to the end so the remote label and
                                // value sit flush with the card edge.
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.End
                                ) {
                                    // This label uses the hint colour, marking it as secondary to
                                    // the value below it.
                                    Text(
                                        text = "ریموت:",
                                        color = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
                                        fontSize = 12.sp
                                    )
                                    // A 2dp gap separates the label from its value.
                                    Spacer(modifier = Modifier.height(2.dp))
                                    // A card with a remote shows its value in the visibility
                                    // colour. Without one, the value falls back to the hint
                                    // colour, so an absent remote reads as muted.
                                    Text(
                                        text = if (user.hasRemote) "دارد" else "ندارد",
                                        color = if (user.hasRemote) {
                                            if (isSystemInDarkTheme()) VisibilityIconColorDark else VisibilityIconColor
                                        } else {
                                            if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                                        },
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                    
                    // The count is jackUsers.size, the number of parsed cards, not a figure read
                    // from the "total:" text. For example, three parsed users give
                    // engToPersian("3") after the label. The line sits inside the scrolling
                    // column, so it appears after the last card.
                    if (showSummary(shownListState)) {
                        Text(
                            text = "تعداد کل: " + latinAndPersian.engToPersian(jackUsers.size.toString()),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 12.dp, bottom = 8.dp),
                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = customTypography.bodyLarge
                        )
                    }
                }
            }
        }
    }
}

// Plain readers and writers of the dialog's state holders. The number holder carries the number
// field's error text (none while empty).
internal fun numberInput(state: MutableState<String>): String? = state.value.ifEmpty { null }
/**
 * A null error is stored as an empty string, which numberInput reads back as null. For example,
 * clearing the error writes "" and the field then receives null.
 */
internal fun setNumberInput(state: MutableState<String>, value: String?) { state.value = value.orEmpty() }
/**
 * The pin holder is returned as is, with an empty string passed straight through.
 */
internal fun pinInput(state: MutableState<String>): String = state.value
/**
 * Every pin edit overwrites the holder, with no filtering applied here.
 */
internal fun setPinInput(state: MutableState<String>, value: String) { state.value = value }
/**
 * This flag decides whether the pin is drawn visible.
 */
internal fun pinEnabled(state: MutableState<Boolean>): Boolean = state.value
/**
 * The eye toggle writes its new state straight into the flag.
 */
internal fun setPinEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * The returned list serves both as the text scanned for markers and as a remember key, so a new
 * list equal to the old one does not trigger a reparse.
 */
internal fun usersMessages(state: State<List<String>>): List<String> = state.value
/**
 * This flag controls both the count line and one of the parse's remember keys.
 */
internal fun showSummary(state: MutableState<Boolean>): Boolean = state.value
/**
 * The only caller in this file passes true, and only when the flag is still false.
 */
internal fun setShowSummary(state: MutableState<Boolean>, value: Boolean) { state.value = value }
