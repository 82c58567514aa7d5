/*
 * Maps raw log strings to parsed messages by collecting upstream through
 * LastLogMessageMappedCollector, sharing one repository across collections.
 */
package ir.syvavio.antitheft.app.feature.device.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastLogMessageMappedFlow(
    private val upstream: Flow<String?>,
    private val repository: DeviceRepository
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LastLogMessageMappedCollector(collector, repository))
    }
}
