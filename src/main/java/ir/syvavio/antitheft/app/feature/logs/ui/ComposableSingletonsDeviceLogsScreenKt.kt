/*
 * Holds one shared composable lambda that draws a 100 dp empty spacer as a lazy-list item.
 */
package ir.syvavio.antitheft.app.feature.logs.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsDeviceLogsScreenKt {
    // Fixed-height spacer item for the lazy list.
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(100.dp))
    }
}
