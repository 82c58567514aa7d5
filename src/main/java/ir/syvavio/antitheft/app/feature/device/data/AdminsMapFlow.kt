/*
 * Parses each JSON string from the source flow into device properties and emits their admin list,
 * once per upstream value.
 */
package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.model.DeviceProperties
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdminsMapFlow(
    private val source: Flow<String?>,
): Flow<List<AdminUser>> {
    override suspend fun collect(collector: FlowCollector<List<AdminUser>>) {
        source.collect { sourceValue ->
            val gson = GsonBuilder().serializeNulls().create()
            // A null upstream value is parsed as an empty JSON object instead of being skipped.
            val json = sourceValue ?: "{}"

            val properties = gson.fromJson(json, DeviceProperties::class.java)

            collector.emit(properties.admins)
        }
    }
}
