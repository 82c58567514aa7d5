package ir.syvavio.antitheft.app.feature.device.data

import ir.syvavio.antitheft.app.model.Zone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A helper class that implements the [Flow] interface for the `zones` property.
 *
 * It collects the original flow through a [ZonesCollector], which adds the
 * parsing step.
 */
internal class ZonesFlow(private val source: Flow<String?>) : Flow<List<Zone>> {
    /**
     * Each collect wraps the downstream in a fresh ZonesCollector, so parsing runs once per
     * upstream value and per collector.
     */
    override suspend fun collect(collector: FlowCollector<List<Zone>>) {
        source.collect(ZonesCollector(collector))
    }
}
