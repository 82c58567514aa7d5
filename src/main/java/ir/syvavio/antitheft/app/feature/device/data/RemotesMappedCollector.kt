/*
 * Reads each upstream value as device-properties JSON with a null-serializing Gson and emits only
 * the remotes list.
 */
package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.Remote
import kotlinx.coroutines.flow.FlowCollector

class RemotesMappedCollector<T>(
    private val collector: FlowCollector<List<Remote>>,
    ) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Null or non-string values become an empty JSON object, so Gson still builds a
        // DeviceProperties; parse errors are not caught and reach the collecting coroutine.
        val properties =
            if ((value as? String) == null) {
                "{}"
            } else {
                value as String
            }
        val gson = GsonBuilder().serializeNulls().create()
        val dp = gson.fromJson(properties, DeviceProperties::class.java)
        collector.emit(dp.remotes)
    }

}
