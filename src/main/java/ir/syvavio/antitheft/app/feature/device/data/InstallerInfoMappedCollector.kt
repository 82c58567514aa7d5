/*
 * Wraps a downstream collector so each upstream value, read as device-properties JSON with Gson,
 * is reduced to its installer before being passed on.
 */
package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.Gson
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.Installer
import kotlinx.coroutines.flow.FlowCollector

class InstallerInfoMappedCollector<T>(
    private val collector: FlowCollector<Installer?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A value that is not a String, or JSON that Gson fails to map, leaves the installer null;
        // exactly one value is still emitted per upstream value.
        val properties = value as? String
        var installer: Installer? = null
        if (properties != null) {
            try {
                val dp = Gson().fromJson(properties, DeviceProperties::class.java)
                installer = dp.installer
            } catch (e: Exception) {
                // Unparseable properties leave the installer unknown
            }
        }
        collector.emit(installer)
    }
}
