package ir.syvavio.antitheft.app.feature.jack.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel

/**
 * Resolves the label strings in one place and keeps their order fixed, since callers index into
 * the returned list by position.
 */
@Composable
private fun rememberThePersianResources(): List<String> {
    val context = LocalContext.current

    // remember has no keys, so the three strings are read once per composition entry and are not
    // re-read if the locale changes while this screen stays composed.
    return remember {
        listOf(
            context.getString(R.string.language),
            context.getString(R.string.selectedLanguage),
            context.getString(R.string.textDirectionLanguage),
        )
    }
}

@Composable
fun JackSettingsScreen(modifier: Modifier = Modifier, navController: NavController,
                       viewModel: BluetoothConnectionViewModel = hiltViewModel()) {
    val connectionState by viewModel.connectionState.collectAsState()
    // Read as a plain value, so every new deviceProperties emission recomposes this function and
    // hands a fresh snapshot to jackSettingsContent.
    val deviceProperties = viewModel.deviceProperties.collectAsState().value
    // Kept as State rather than .value so jackSettingsContent can read the latest bmddcData
    // itself, while triggerAntenna below is a snapshot taken at this recomposition.
    val bmddcList  = viewModel.bmddcData.collectAsState()
    val triggerAntenna = bmddcList.value.firstTrigger
    val underlineLetters = remember { mutableStateOf(false) }
    // Order matters: persianText below indexes this list at 0, so it must hold at least one entry
    // before that line runs.
    val persianResources = rememberThePersianResources()
    // The initial value is the first entry of persianResources, the language label, so the screen
    // opens showing that string before any selection changes it.
    val persianText = remember { mutableStateOf(persianResources[0]) }
    val einsText = viewModel.einsText
    val showBottomSheet = remember { mutableStateOf(false) }
    // Passed down with the other holders so the flag survives recomposition; it starts false on
    // each new entry to the screen.
    val isFirstLoadDone = remember { mutableStateOf(false) }
    val oreginalText = remember { mutableStateOf("") }
    val textToShow = remember { mutableStateOf("") }
    val localComponent = LocalComponents.current
    val latinAndPersian = remember { LatinAndPersian() }

    BackgroundBox(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 16.dp)
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopScreenLogo()

            // Rounded, scrollable settings sheet below the logo
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(topStart = 84.dp,topEnd = 84.dp))
                    .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TransitionAwareContent {
                    //main content
                    jackSettingsContent(model = viewModel,properties = deviceProperties, tc = triggerAntenna,nc = navController,cs = connectionState, ol = oreginalText, pt = persianText, pr = persianResources,
                        sbs = showBottomSheet,tl = textToShow, uuline = underlineLetters, ein = einsText,bmc = bmddcList,
                        bip = latinAndPersian, cO = localComponent,ifa = isFirstLoadDone,)
                }
            }
        }
    }
}
