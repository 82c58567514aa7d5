/*
 * Links each device icon choice to its drawable and string resources, and turns a stored icon name
 * back into an entry.
 */
package ir.syvavio.antitheft.app.core.model.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ir.syvavio.antitheft.app.R

enum class DeviceIconsEnum(@DrawableRes val drawableResId: Int, @StringRes val stringNamesResId: Int) {
    VILLA(R.drawable.villa, R.string.villa),
    SHOPPING(R.drawable.shopping, R.string.shopping),
    OFFICE(R.drawable.office, R.string.office),
    HOME(R.drawable.home, R.string.home),
    FACTORY(R.drawable.factory, R.string.factory);

    companion object {
        // تبدیل نام آیکون (بدون حساسیت به حروف) به مقدار enum؛ پیش‌فرض HOME
        fun fromString(value: String): DeviceIconsEnum {
            // uppercase() is locale-invariant, so "villa" becomes VILLA whatever the device
            // language; only exact entry names match, so a name with extra spaces or a different
            // spelling falls through to the else branch.
            return when (value.uppercase()) {
                OFFICE.name -> OFFICE
                FACTORY.name -> FACTORY
                HOME.name -> HOME
                VILLA.name -> VILLA
                SHOPPING.name-> SHOPPING
                else -> HOME
            }
        }
    }
}
