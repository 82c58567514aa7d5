package ir.syvavio.antitheft.app.feature.device.data

import ir.syvavio.antitheft.app.model.WatchmanUser

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each raw value of the source flow to the list of watchmen.
internal class WatchmenFlow(private val source: Flow<String?>) : Flow<List<WatchmanUser>> {
    /**
     * Collection is cold: every collector starts its own pass over the source, and each raw value
     * yields exactly one emitted list.
     */
    override suspend fun collect(collector: FlowCollector<List<WatchmanUser>>) {
        source.collect(WatchmenMappedCollector(collector))
    }
}
