/*
 * Emits the guarantee info of the device properties parsed from each upstream JSON string, or null
 * when the upstream value is null.
 */
package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.Gson
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.GuaranteeInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GuaranteeInfoMapFlow(
    private val source: Flow<String?>,
): Flow<GuaranteeInfo?> {
    override suspend fun collect(collector: FlowCollector<GuaranteeInfo?>) {
        source.collect { sourceValue ->

            val value = if (sourceValue != null) {
                val gson = Gson()
                val properties = gson.fromJson(sourceValue, DeviceProperties::class.java)

                properties.guaranteeInfo
            } else {
                null
            }

            collector.emit(value)
        }
    }
}
