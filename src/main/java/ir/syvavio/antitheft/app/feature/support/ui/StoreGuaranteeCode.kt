package ir.syvavio.antitheft.app.feature.support.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.model.GuaranteeInfo
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel

import kotlinx.coroutines.CoroutineScope

import java.util.Date

// Stores the entered guarantee code with today's Persian date, hides the loading dialog and reports the result.
internal class StoreGuaranteeCode(
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val context: Context,
    private val guaranteeCodeState: MutableState<String>,
    private val isLoadingDialogLoadedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The date is taken when this block runs, not when the code was typed, and the code is
        // read from state at that moment.
        val guaranteeInfo = GuaranteeInfo(
            guaranteeCodeState.value,
            convertToPersianDate(Date())
        )

        // The update is awaited here, so the dialog is hidden and the toast shown only after it
        // returns; if it throws, the error is shown instead and the dialog is hidden all the same.
        try {
            // Runs on the launching coroutine's dispatcher; unlike SaveGuaranteeInfo, there is no
            // switch to Dispatchers.IO here.
            deviceSpecificViewModel.updateGuaranteeInfo(deviceId, guaranteeInfo)
            isLoadingDialogLoadedState.value = false

            // The toast reports that the device serial number was registered.
            ToastMaker.show(
                context,
                "شماره سریال دستگاه با موفقیت در سامانه به ثبت رسید"
            )
        } catch (e: Exception) {
            // The flag is cleared before the error toast, as on the success path, so the dialog is
            // already hidden when either message appears.
            isLoadingDialogLoadedState.value = false
            ToastMaker.show(context, "خطا در ذخیره اطلاعات: $e")
        }
    }
}
