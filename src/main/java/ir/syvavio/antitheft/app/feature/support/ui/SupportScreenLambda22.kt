package ir.syvavio.antitheft.app.feature.support.ui

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the support screen's box content needs, so the composable body can be passed
 * where a (BoxScope, Composer, Int) lambda is expected.
 */
class SupportScreenLambda22(
    val state: List<*>,
    val uiManager: CoroutineScope,
    val viewModel: DeviceSpecificViewModel,
    val deviceId: Int,
    val imei: Int?,
    val context: Context,
    val smsSender: SmsSender,
    val supportPhone: String,
    val latinAndPersian: LatinAndPersian,
    val isDeviceSaved: MutableState<Boolean>,
    val installerPhone: MutableState<String>,
    val phoneEditable: MutableState<Boolean>,
    val name: MutableState<String>,
    val stringPhone: MutableState<String>
) : Function3<BoxScope, Composer, Int, Any?> {
    /**
     * Forwards every captured value unchanged, with the Compose scope, composer and change flags
     * last; argument order must match SupportScreenBoxContent.
     */
    override fun invoke(
        boxScope: BoxScope,
        composer: Composer,
        changed: Int
    ): Any? = SupportScreenBoxContent(
            state,
            uiManager,
            viewModel,
            deviceId,
            imei,
            context,
            smsSender,
            supportPhone,
            latinAndPersian,
            isDeviceSaved,
            installerPhone,
            phoneEditable,
            name,
            stringPhone,
            boxScope,
            composer,
            changed
        )
}
