/*
 * Turns a flow of property JSON strings into a flow of remote lists by routing each collection
 * through RemotesMappedCollector.
 */
package ir.syvavio.antitheft.app.feature.device.data

import ir.syvavio.antitheft.app.model.Remote
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemotesMappedFlow(
    private val upstream: Flow<String?>,
) : Flow<List<Remote>> {
    override suspend fun collect(collector: FlowCollector<List<Remote>>) {
            upstream.collect(  RemotesMappedCollector(collector))
    }
}
