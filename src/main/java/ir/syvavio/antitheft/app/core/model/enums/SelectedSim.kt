/*
 * Maps SIM slot index 0 or 1 to a constant, and any other index gives SIM_ONE.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class SelectedSim(val value: Int) {
    SIM_ONE(0),
    SIM_TWO(1);

    companion object {
        fun fromInt(i: Int): SelectedSim =
            SelectedSim.entries.firstOrNull { it.value == i } ?: SIM_ONE
    }
}
