@file:JvmName("DeviceMessageTypeKt")

package ir.syvavio.antitheft.app.core.model.enums

import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian

/**
 * One instance is shared across this package and created when the file class loads.
 */
internal val latinAndPersian = LatinAndPersian()
