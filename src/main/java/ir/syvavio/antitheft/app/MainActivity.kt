package ir.syvavio.antitheft.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import ir.syvavio.antitheft.app.core.model.enums.ThemeMode
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.tools.SharedPrefs
import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import ir.syvavio.antitheft.app.ui.tools.layout.AppDensityManager

class MainActivity : ComponentActivity() {

    companion object {
        const val FIXED_DENSITY: Float = 2.625f
        const val FIXED_FONT_SCALE: Float = 1.0f
    }

    private val tirajehDatabase: TirajehDatabase by lazy {
        TirajehDatabase.getDatabase(applicationContext)
    }


    // The newest launch intent, which AppRoot follows.
    private val newestIntent by lazy { mutableStateOf(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // بررسی پیوند وب قبل از هر چیز دیگر
        // اگر پیوند وب بود، Activity بسته خواهد شد و ادامه اجرا نمی‌شود
        if (handleWebUrl(intent)) {
            // super.onCreate still runs, as Android requires; the activity is finishing, so no
            // content is set.
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        
        // The theme is read and applied before super.onCreate so the first frame is drawn in the
        // stored night mode rather than being recreated after a mode switch.
        val themeModeFlowNotLive = SharedPrefs.getInt("theme_mode", applicationContext)
        val themeMode = ThemeMode.fromInt(themeModeFlowNotLive)
        AppCompatDelegate.setDefaultNightMode(themeMode.value)

        super.onCreate(savedInstanceState)

        setContent {
            val fixedDensity = AppDensityManager.density()
            CompositionLocalProvider(
                LocalDensity provides fixedDensity,
                LocalLayoutDirection provides LayoutDirection.Rtl,
            ) {
                TirajehTheme {
                    AppRoot(tirajehDatabase, newestIntent.value)
                }
            }
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps later reads of `intent` in step with the newest
        // launch; one that names a device is handed to AppRoot, which opens it.
        setIntent(intent)
        if (intent.getStringExtra("navigateTo") == "deviceDetails") newestIntent.value = intent
        
        // بررسی پیوند وب در onNewIntent نیز
        // اگر پیوند وب بود، Activity بسته خواهد شد
        if (handleWebUrl(intent)) {
            finish()
        }
    }
    
    /**
     * بررسی پیوند وب از Intent و باز کردن آن در مرورگر واقعی.
     * پشتیبانی از پارامترهای مختلف: url, link, open_url, website
     * @return true اگر پیوند وب پردازش شد و Activity باید بسته شود، false در غیر این صورت
     */
    private fun handleWebUrl(intent: Intent?): Boolean {
        // Lookup order is url, link, open_url, website, then the intent data; the first non-null
        // value wins even when it is blank.
        if (intent == null) return false
        
        // بررسی پارامترهای مختلف
        val webUrl = intent.getStringExtra("url") 
            ?: intent.getStringExtra("link") 
            ?: intent.getStringExtra("open_url")
            ?: intent.getStringExtra("website")
            ?: intent.dataString // برای Intent از نوع Intent.ACTION_VIEW
        
        if (!webUrl.isNullOrBlank()) {
            // بررسی اینکه آیا URL معتبر است (http یا https)
            if (webUrl.startsWith("http://") || webUrl.startsWith("https://")) {
                try {
                    // باز کردن در مرورگر واقعی
                    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
                    // NEW_TASK lets the browser start outside this task, since this activity
                    // finishes right after.
                    webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(webIntent)
                    return true // پیوند وب پردازش شد، Activity باید بسته شود
                } catch (e: Exception) {
                    // If no activity can handle the URL, the activity stays open instead of
                    // closing with nothing shown.
                    return false
                }
            }
        }
        return false
    }

}
