/*
 * Forwards each upstream value after running String values through the repository's log-message
 * parser; null or non-string values skip the parser and emit null.
 */
package ir.syvavio.antitheft.app.feature.device.data

import kotlinx.coroutines.flow.FlowCollector

class   LastLogMessageMappedCollector<T>(
    private val collector: FlowCollector<String?>,
    private val repository: DeviceRepository,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        val messageRaw = value as? String
        val parsedMessage = messageRaw?.let { repository.parseLogMessage(it) }
        collector.emit(parsedMessage)
    }
}
