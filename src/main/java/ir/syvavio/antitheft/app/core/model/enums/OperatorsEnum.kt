/*
 * Maps a mobile operator name to an enum constant that carries that operator's logo drawable
 * resource.
 */
package ir.syvavio.antitheft.app.core.model.enums

import ir.syvavio.antitheft.app.R

enum class OperatorsEnum(val iconResId: Int) {
    MCI(R.drawable.mci_logo),
    IRANCELL(R.drawable.irancell_logo),
    RIGHTEL(R.drawable.rightel_logo);

    companion object {
        fun fromString(value: String): OperatorsEnum {
            // Case is ignored, so "irancell" gives IRANCELL, and an empty or unknown name falls
            // back to MCI.
            return when (value.uppercase()) {
                "MCI" -> MCI
                "IRANCELL" -> IRANCELL
                "RIGHTEL" -> RIGHTEL
                else -> MCI
            }
        }
    }
}
