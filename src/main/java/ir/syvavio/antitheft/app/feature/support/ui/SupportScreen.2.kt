package ir.syvavio.antitheft.app.feature.support.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import ir.syvavio.antitheft.app.BuildConfig
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.GuaranteeInfo
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@SuppressLint("StringFormatInvalid")
@Composable
fun SupportScreen(tab: Int, database: TirajehDatabase, controller: NavController) {

    val context = LocalContext.current
    val english = remember { LatinAndPersian() }

    var guaranteeInfo by remember { mutableStateOf(GuaranteeInfo()) }

    var isLoading by remember { mutableStateOf(false) }

    var phoneText by remember { mutableStateOf("") }

    var myDeviceProperties by remember { mutableStateOf(DeviceProperties()) }

    // Starts as an empty string until the DAO flow emits, so a request built before then carries
    // an empty groupName.
    val groupName by database.admin().getDeviceDao().observeDeviceGroup().collectAsState(initial = "")

    // Rebuilt on every recomposition, so the values reflect whatever state has loaded by that
    // pass.
    fun prepareRequest(tab: Int, subTab: Int? = null): HashMap<String, String> {
        val params = hashMapOf<String, String>()
        val deviceProperties = myDeviceProperties

        params["guaranteeRelease"] = guaranteeInfo.lastRelease.toString()
        params["guaranteeInstall"] = guaranteeInfo.lastInstallation.toString()
        params["deviceUid"] = deviceProperties.deviceUid
        params["androidVersion"] = deviceProperties.androidVersion
        params["deviceCountry"] = deviceProperties.deviceCountry.toString()
        params["appVersion"] = deviceProperties.appVersion.toString()
        params["phoneBrand"] = deviceProperties.phoneBrand
        // Falls back to productPhone when phoneProduct is empty or whitespace only.
        params["phoneProduct"] = deviceProperties.phoneProduct.ifBlank { deviceProperties.productPhone }
        params["deviceId"] = deviceProperties.deviceId
        // Taken when the map is built, not when the request is sent.
        params["last_active_time"] = System.currentTimeMillis().toString()
        params["installTime"] = deviceProperties.installTime.toString()

        // Without a subTab, events is the literal empty JSON object rather than an omitted key.
        params["events"] = if (subTab != null) {
            Json.encodeToString(
                mapOf(
                    "d" to "مشکل ثبت شده در بخش ${getTabName(context, tab, subTab)}"
                )
            )
        } else "{}"

        params["groupName"] = groupName
        params["appPackage"] = BuildConfig.APPLICATION_ID

        return params
    }

    // The constant key runs this effect once when the screen enters composition, not on every
    // recomposition. Device properties are read before the stored guarantee info replaces the
    // default.
    LaunchedEffect(key1 = "networkService") {
        myDeviceProperties = getDeviceProperties(context, guaranteeInfo)
        guaranteeInfo = database.admin().getDeviceDao().getGuaranteeInfo()
    }

    // Tab 2 and any other value render no tab content.
    when (tab) {
        0 -> assistance(
            prepareRequest(
                2
            ),
        )

        1 -> reportProblems(prepareRequest(tab))

        3 -> Mail(
            prepareRequest(tab),
        )
    }

    var isPhoneEditable by remember { mutableStateOf(true) }
    OutlinedTextField(
        value = phoneText,
        onValueChange = {
            // Accepts at most 11 characters and stores Persian digits as Latin ones
            if (isPhoneEditable && it.length <= 11) {
                // The length check applies to the raw input before conversion.
                phoneText = english.persianToEng(it)
            }
        }
    )

    if (isLoading) {
        // Dismissing the dialog or the loader clears the flag, which hides both.
        Dialog(onDismissRequest = { isLoading = false }) {
            Box(modifier = Modifier.fillMaxSize()) {
                LoadingDialog(
                    60000L,
                    stringResource(R.string.waitingForResponse),
                    onDismiss = { isLoading = false },
                    onCancel = { isLoading = false }
                )
            }
        }
    }

}

@Preview("16:9", widthDp = 370, heightDp = 720)
@Composable
fun SupportScreenPreview() {
    val context = LocalContext.current

    SupportScreen(
        tab = 1,
        database = TirajehDatabase.getDatabase(context),
        controller = rememberNavController()
    )
}
