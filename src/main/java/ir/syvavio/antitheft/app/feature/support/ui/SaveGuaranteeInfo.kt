/*
 * Runs the guarantee update on the IO dispatcher and then shows a toast on the caller's
 * dispatcher. A success toast appears only if the update returns normally. Any Exception is shown
 * as an error toast with its text. The loading flag is cleared in every case.
 */
package ir.syvavio.antitheft.app.feature.support.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.model.GuaranteeInfo
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Saves the guarantee info on the IO dispatcher, reports the result and hides the loading dialog.
internal class SaveGuaranteeInfo(
    private val context: Context,
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val localGuaranteeInfo: GuaranteeInfo,
    private val isLoadingDialogLoaded: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO){
                deviceSpecificViewModel.updateGuaranteeInfo(deviceId,localGuaranteeInfo)
            }
            // Reached only when the IO block returns without throwing.
            ToastMaker.show(context, "شماره سریال دستگاه با موفقیت در سامانه به ثبت رسید")

        }catch (e:Exception){
            ToastMaker.show(context, "خطا در ذخیره اطلاعات: $e")
        }finally {
            // This runs on success and on failure, so the loading dialog is not left on screen.
            isLoadingDialogLoaded.value = false
        }
    }
}
