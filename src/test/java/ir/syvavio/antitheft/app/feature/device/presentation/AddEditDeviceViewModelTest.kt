/*
 * Tests the add/edit device view model's input rules directly, with no screen. Each handler call
 * updates uiState, and the assertions read the error text and the kept field from it straight
 * after. The view model is built on the shared test database, which tearDown drops after each
 * test.
 */
package ir.syvavio.antitheft.app.feature.device.presentation

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.forgetDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddEditDeviceViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a new test-class instance for each test, so each test starts with a fresh view
     * model and uiState.
     */
    private val viewModel = AddEditDeviceViewModel(DeviceRepository(database().deviceDao(), database().deviceSpecificDataDao()), null, context)

    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun simNumberMustBeElevenDigitsStartingWithZero() {
        viewModel.onSimCardNumberChange("0912123")
        assertEquals(context.getString(R.string.simNoError), viewModel.uiState.value.errorMessageSim)
        viewModel.onSimCardNumberChange("19121234567")
        assertEquals(context.getString(R.string.simNoError), viewModel.uiState.value.errorMessageSim)
        viewModel.onSimCardNumberChange("09121234567")
        // A valid 11-digit number starting with 0 clears the error to an empty string, and the
        // number is kept in Persian digits.
        assertEquals("" to "۰۹۱۲۱۲۳۴۵۶۷", viewModel.uiState.value.errorMessageSim to viewModel.uiState.value.simCardNumber)
        viewModel.onSimCardNumberChange("091212345678")
        // A twelfth digit is not accepted, so the kept value stays at eleven digits.
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", viewModel.uiState.value.simCardNumber)
    }

    @Test
    fun pinsMustHaveFourDigits() {
        viewModel.onPinChange("12")
        assertEquals(context.getString(R.string.pinError), viewModel.uiState.value.errorMessagePin)
        viewModel.onPinChange("1234")
        assertEquals("", viewModel.uiState.value.errorMessagePin)
        viewModel.onPinChange("12345")
        assertEquals("۱۲۳۴", viewModel.uiState.value.pin)
        viewModel.onUserPinChange("12")
        // The user PIN is not checked for the default device type, so its error stays null; after
        // switching to JACK, the same short input gets the PIN error.
        assertEquals(null, viewModel.uiState.value.errorMessageUserPin)
        viewModel.onDeviceTypeChange(ir.syvavio.antitheft.app.core.model.enums.DeviceType.JACK)
        viewModel.onUserPinChange("12")
        assertEquals(context.getString(R.string.pinError), viewModel.uiState.value.errorMessageUserPin)
    }
}
