package ir.syvavio.antitheft.app.feature.support.ui

import ir.syvavio.antitheft.app.LaunchedAppTest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.core.model.enums.SupportType
import ir.syvavio.antitheft.app.storeDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SupportScreenTest : LaunchedAppTest() {
    private val id = storeDevice()

    private fun open(type: SupportType) {
        openDevice(id, "Profile")
        compose.waitUntilAtLeastOneExists(hasText(type.text), 10_000)
        compose.onNodeWithText(type.text).performClick()
    }

    @Test
    fun aboutUsDialsTheCompany() {
        open(SupportType.ABOUT_US)
        compose.onNodeWithText("۰۹۰۰-۱۲۳۴۵۶۷").performClick()
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:09001234567", started.action to started.dataString)
    }
}
