/*
 * Renders a generic, read-only selection field that opens a popup list of options, with an
 * optional search box pinned above the list. The caller owns the selection: the field shows
 * selectedOption through getDisplayText, and tapping a row reports it through onOptionSelected and
 * closes the popup. Local state drives the popup: expanded, searchText, the measured field size
 * and the list scroll state. searchText feeds both the remembered filteredOptions and the per-row
 * match highlighting, and the field's measured width sizes the popup card. Display and search
 * strings pass through the supplied LatinAndPersian helper before being shown or compared.
 */
package ir.syvavio.antitheft.app.core.ui.tools.fields

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.text.style.TextAlign
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.theme.customTypography

/**
 فیلد انتخاب با لیست قابل اسکرول
 - استفاده از LazyColumn برای لیست همه‌ی آیتم‌ها
 - جمع شدن خودکارِ منو بعد از انتخاب
 - قابلیت جست‌وجو در بالای فرم ـ همیشه ثابت
*/
@Composable
fun <T> CustomDropdownMenu(
    options: List<T>,
    selectedOption: T?,
    onOptionSelected: (T) -> Unit,
    getDisplayText: (T) -> String,
    placeholder: String,
    modifier: Modifier = Modifier,
    searchable: Boolean = true,
    latinAndPersian: LatinAndPersian = remember{LatinAndPersian()}
) {
    // Taps on the field toggle this value, and dismissal or a selection sets it back to false. The
    // popup is in composition only while it is true.
    var expanded by remember { mutableStateOf(false) }
    // Cleared on every close, whether by dismiss or by picking a row, so reopening shows the full
    // list. When searchable is false it stays empty.
    var searchText by remember { mutableStateOf("") }
    // Kept outside the popup, so the list's scroll position survives closing and reopening while
    // this composable stays in composition.
    val lazyListState = rememberLazyListState()
    // Measured in pixels after layout. It stays Size.Zero until the first onGloballyPositioned
    // callback, and the popup width check below falls back on that case.
    var fieldSize by remember { mutableStateOf(Size.Zero) }
    val density = LocalDensity.current

    // فیلتر کردن گزینه‌ها بر اساس متن جست‌وجو
    val filteredOptions = remember(searchText, options) {
        // A blank or whitespace-only query, or a non-searchable menu, returns the caller's list
        // unchanged, so no normalization runs.
        if (!searchable || searchText.isBlank()) {
            options
        } else {
            // The query goes through normalizeArabicToPersian, then persianToEng, then trim, so
            // surrounding spaces do not block a match.
            val normalizedSearch = latinAndPersian.persianToEng(
                latinAndPersian.normalizeArabicToPersian(searchText)
            ).trim()
            // Each option's display text gets the same two conversions but no trim. It matches if
            // it contains the normalized query anywhere, ignoring case; for example, query "bm"
            // keeps "BMW 740".
            options.filter {
                latinAndPersian.persianToEng(
                    latinAndPersian.normalizeArabicToPersian(getDisplayText(it))
                ).contains(normalizedSearch, ignoreCase = true)
            }
        }
    }

    val textColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
    val labelColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
    // The closed field's disabled container and the search box background both use this color, so
    // they match the theme.
    val fieldBgColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight

    // The Box, not the text field, handles taps and measures the size. The inner OutlinedTextField
    // is disabled and read-only, and its disabled colors give it the normal themed look.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                fieldSize = Size(
                    coordinates.size.width.toFloat(),
                    coordinates.size.height.toFloat()
                )
            }
            .clickable { expanded = !expanded },
        contentAlignment = Alignment.TopStart
    ) {

        // فیلد انتخاب قابل کلیک
        OutlinedTextField(
            value = selectedOption?.let{
                // Leading zeros are stripped from the selected text whether or not it is numeric.
                // "0042" becomes "42", and "000" becomes empty and is restored to "0" on the next
                // line.
                val trimmedZeros= getDisplayText(it).trimStart('0')
                // The stripped text then passes through engToPersian before display. A null
                // selection shows an empty field under its label.
                latinAndPersian.engToPersian(trimmedZeros.ifEmpty { "0" })
            } ?: "",
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth(),
            enabled = false,
            readOnly = true,
            textStyle = customTypography.bodyMedium.copy(
                color = textColor,
                textAlign = TextAlign.Center
            ),
            label = { Text(placeholder, style = customTypography.bodyMedium) },
            trailingIcon = {
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = textColor,
                )
            },
            shape = RoundedCornerShape(20.dp),
            colors = OutlinedTextFieldDefaults.colors(
                // متن
                disabledTextColor = textColor,
                // پس‌زمینه و مرز
                disabledContainerColor = fieldBgColor,
                disabledBorderColor = Color.Transparent,
                disabledTrailingIconColor = textColor,
                // متن ویژگی
                disabledLabelColor = labelColor
            )
        )

        // When expanded turns false, the Popup leaves composition. The search field and list are
        // rebuilt on each opening, while searchText and the scroll state are kept above.
        if (expanded) {
            // Converts the measured pixel width to dp with the current density, so the card
            // matches the field's width.
            val popupWidth = with(density) { fieldSize.width.toDp() }

            // focusable lets the search field take keyboard input and the back key. A back press
            // or an outside tap goes through onDismissRequest, which closes the menu and clears
            // the query.
            Popup(
                onDismissRequest = {
                    expanded = false
                    searchText = ""
                },
                properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
            ) {
                // Width falls back to 300 dp while the field is still unmeasured (popupWidth is
                // 0). Height is capped at 250 dp, so long lists scroll inside the LazyColumn
                // instead of growing the card.
                Card(
                    modifier = Modifier
                        .width(if (popupWidth > 0.dp) popupWidth else 300.dp)
                        .padding(top = 4.dp)
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(20.dp),
                            clip = false
                        )
                        .heightIn(max = 250.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
                    ),
                    elevation = CardDefaults.cardElevation(0.dp),
                    border = BorderStroke(
                        1.dp, if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // فیلد جست‌وجوی ثابت
                        if (searchable) {
                            // Sits above the LazyColumn rather than inside it, so it stays fixed
                            // while the list scrolls. Each keystroke updates searchText, which
                            // recomputes filteredOptions.
                            OutlinedTextField(
                                value = searchText,
                                onValueChange = {
                                    searchText = it
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp),
                                textStyle = customTypography.bodyMedium.copy(
                                    color = textColor
                                ),
                                placeholder = { Text("جستجو...") },
                                singleLine = true,
                                shape = RoundedCornerShape(16.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    // پس‌زمینه و مرز
                                    focusedContainerColor = fieldBgColor,
                                    unfocusedContainerColor = fieldBgColor,
                                    cursorColor = textColor,
                                    focusedBorderColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
                                    unfocusedBorderColor = Color.Transparent,
                                    // متن ویژگی
                                    focusedLabelColor = labelColor,
                                    unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                                )

                            )
                        }

                        // Rows come from filteredOptions. When nothing matches, the list is empty
                        // and only the search field remains visible.
                        LazyColumn(state = lazyListState) {
                            // Leading zeros are stripped only when the row text is all digits.
                            // "0042" shows as "42" and "BMW 040" stays as is. "000" becomes an
                            // empty string, since no fallback is applied here.
                            items(filteredOptions) { item ->
                                val rawDisplay = getDisplayText(item)
                                // Highlighting uses the raw searchText, not its normalized form. A
                                // row kept by the normalized filter therefore shows a highlight
                                // only if the typed text appears literally in its shown text.
                                val query = searchText
                                // حذف صفرهای ابتدایی فقط برای شماره‌های صرف؛
                                // عنوان‌هایی که شامل حروف (مثلاً «BMW 740»)
                                // دست نخورده باقی بمانند
                                val displayText = if (rawDisplay.contains(Regex("[^0-9]"))) rawDisplay else rawDisplay.trimStart('0')

                                // Picking a row first calls onOptionSelected, then closes the
                                // popup and clears the query.
                                DropdownMenuItem(
                                    text = {
                                        val annotated = buildAnnotatedString {
                                            // Lowercasing both sides makes the match position
                                            // case-insensitive. The substrings below are cut from
                                            // the original displayText, so its casing is kept.
                                            val lowerDisplay   = displayText.lowercase()
                                            val lowerSearch    = query.lowercase()
                                            // An empty query gives index 0, so the whole text
                                            // falls after an empty highlighted slice. For example,
                                            // "BMW 740" with query "w 7" gives startIndex 2.
                                            val startIndex     = lowerDisplay.indexOf(lowerSearch)

                                            if (startIndex != -1) {
                                                // With startIndex 2, this appends "BM".
                                                append(displayText.substring(0, startIndex))   // پیش‌متن (عادی)

                                                // The span applies textColor and the bodyMedium font
                                                // weight to the matched slice only.
                                                pushStyle(                           // آغاز هایلایت
                                                    SpanStyle(
                                                        color      = textColor,
                                                        fontWeight = customTypography.bodyMedium.fontWeight
                                                    )
                                                )
                                                // The highlighted slice runs for the query's length
                                                // from startIndex, which is "W 7" in the example.
                                                append(
                                                    displayText.substring(                // متن هایلایت‌شده
                                                        startIndex,
                                                        startIndex + lowerSearch.length
                                                    )
                                                )
                                                // pop ends the span, so the rest is appended with
                                                // the Text's base style.
                                                pop()                                  // پایان هایلایت

                                                // Appends the rest of the text after the match,
                                                // which is "40" in the example.
                                                append(
                                                    displayText.substring(                // پس‌متن (عادی)
                                                        startIndex + lowerSearch.length
                                                    )
                                                )
                                            } else {
                                                // When the query does not occur in displayText, the
                                                // row is appended as one plain run.
                                                append(displayText)                        // هیچ تطابقی نبود → عادی
                                            }
                                        }

                                        Text(
                                            text = annotated,
                                            style = customTypography.bodyMedium.copy(
                                                textAlign = TextAlign.Start,
                                                color     = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                            )
                                        )
                                    },
                                    onClick = {
                                        onOptionSelected(item)
                                        expanded = false
                                        searchText = ""
                                    }
                                )
                            }
                        }

                    }

                }
            }
        }
    }
}
