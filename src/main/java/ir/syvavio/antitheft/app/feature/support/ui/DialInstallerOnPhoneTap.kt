/*
 * Watches the phone field's interaction source and reacts to each finished tap. When the field is
 * locked and a number is stored, it opens the dialer with a "tel:" URI built from that number. The
 * scope argument is not used, and the call suspends for as long as the collection runs.
 */
package ir.syvavio.antitheft.app.feature.support.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope

// Opens the dialer with the installer's phone when the read-only phone field is tapped.
internal class DialInstallerOnPhoneTap(
    private val phoneInteractionSource: MutableInteractionSource,
    private val context: Context,
    private val isPhoneEditable: MutableState<Boolean>,
    private val installerPhone: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The collection does not end by itself, so invoke returns only when its coroutine is
        // cancelled.
        phoneInteractionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release) {
                if (!isPhoneEditable.value && installerPhone.value.isNotEmpty()) {
                    val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:${installerPhone.value}")
                    }
                    ContextCompat.startActivity(context, dialIntent, null)
                    // This return leaves only the handling of this one interaction; later taps are
                    // still collected and can open the dialer again.
                    return@collect
                }
           }
        }
    }
}
