/*
 * Draws one dropdown option, chosen by its index in items, as a menu row. The option's text is
 * shown in the given color after engToPersian processes it. A click reports the option and then
 * resets two states that the caller owns. The expanded state is set to false, which closes the
 * menu. The searchQuery state is emptied, which clears the search text held by the caller.
 */
package ir.syvavio.antitheft.app.core.ui.tools.fields

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.customTypography

/**
 * Content of a single dropdown option row.
 */
class DropdownOptionRow<T>(
    private val items: List<T>,
    private val onOptionSelected: (T) -> Unit,
    private val latinAndPersian: LatinAndPersian,
    private val getDisplayText: (T) -> String,
    private val textColor: Color,
    private val expanded: MutableState<Boolean>,
    private val searchQuery: MutableState<String>
) {

    /**
     * The index must be a valid position in items, or the lookup throws.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // If the display text is "007", the row shows "7". If it is "000", the row shows "0".
        // Either value then passes through engToPersian.
        val option = items[index]
        // The row background depends on the system dark-theme setting and is drawn at half
        // opacity. The clip is applied before the background, so the fill is drawn with rounded
        // corners.
        DropdownMenuItem(
            text = {
                // Leading zeros are dropped, keeping a single "0" if nothing remains
                val text = getDisplayText(option).trimStart('0').ifEmpty { "0" }
                Text(
                    text = latinAndPersian.engToPersian(text),
                    color = textColor,
                    style = customTypography.bodyMedium
                )
            },
            onClick = {
                onOptionSelected(option)
                expanded.value = false
                searchQuery.value = ""
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(color = (if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight).copy(alpha = 0.5f))
        )
    }
}
