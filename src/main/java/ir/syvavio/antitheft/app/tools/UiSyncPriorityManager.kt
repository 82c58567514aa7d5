/*
 * Keeps a process-wide set of device ids marked as processing, which callers pair startProcessing
 * and endProcessing around. Every method is synchronized on the object, and getProcessingDevices
 * returns a copy that callers can iterate without holding the lock.
 */
package ir.syvavio.antitheft.app.tools

import java.util.Collections

object UiSyncPriorityManager {

    private val processingDevices: MutableSet<Int> =
        Collections.synchronizedSet(mutableSetOf())

    @Synchronized
    fun startProcessing(deviceId: Int) {
        // Starting an id twice stores it once, so a single endProcessing clears it.
        processingDevices.add(deviceId)
    }

    @Synchronized
    fun endProcessing(deviceId: Int) {
        processingDevices.remove(deviceId)
    }

    @Synchronized
    fun isProcessing(deviceId: Int): Boolean {
        return processingDevices.contains(deviceId)
    }

    @Synchronized
    fun clearAll() {
        processingDevices.clear()
    }

    @Synchronized
    fun getProcessingDevices(): Set<Int> {
        return processingDevices.toSet()
    }

    @Synchronized
    fun isEmpty(): Boolean {
        return processingDevices.isEmpty()
    }

    @Synchronized
    fun getActiveCount(): Int {
        return processingDevices.size
    }
}
