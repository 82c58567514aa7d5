package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.Zone

import kotlinx.coroutines.flow.FlowCollector

/**
 * A specialized [FlowCollector] that adds custom parsing logic for the `zones` property.
 *
 * It receives the raw JSON string from the upstream flow, parses it into
 * a [DeviceProperties] object to extract the `zones` list, and then emits only
 * that list to the downstream collector.
 */
internal class ZonesCollector(private val downstream: FlowCollector<List<Zone>>) : FlowCollector<String?> {
    /**
     * A null value is parsed as an empty object, so the emitted list is whatever DeviceProperties
     * holds when zones is absent.
     */
    override suspend fun emit(value: String?) {
        // A new Gson instance is built on every emitted value; serializeNulls affects only
        // serialization, not this parse.
        val gson: Gson = GsonBuilder().serializeNulls().create()
        // Ensure a default JSON object is parsed if the value is null.
        val deviceProperties: DeviceProperties =
            gson.fromJson(value ?: "{}", DeviceProperties::class.java)
        // Emit only the parsed list from the nested property.
        downstream.emit(deviceProperties.zones)
    }
}
