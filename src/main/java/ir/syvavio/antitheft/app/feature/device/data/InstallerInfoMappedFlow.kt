/*
 * Turns a flow of property JSON strings into a flow of installers by routing each collection
 * through InstallerInfoMappedCollector.
 */
package ir.syvavio.antitheft.app.feature.device.data

import ir.syvavio.antitheft.app.model.Installer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstallerInfoMappedFlow(
    private val upstream: Flow<String?>,
) : Flow<Installer?> {
    override suspend fun collect(collector: FlowCollector<Installer?>) {
        upstream.collect(InstallerInfoMappedCollector(collector))
    }
}
