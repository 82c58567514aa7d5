/*
 * Exposes a device's logs as a paged, newest-first StateFlow and passes single-log reads, writes
 * and deletes straight to DeviceRepository. fetchLogs owns the paging state: it resets when the
 * device changes or reset is requested, then collects one page and merges it into _logs.
 * loadNextPage moves currentPage forward and calls fetchLogs again. isLoadingPage and
 * isLastPageReached guard both entry points, so a new page is requested only when none is loading
 * and the end has not been seen.
 */
package ir.syvavio.antitheft.app.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceLogUiModel
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class DeviceLogsViewModel(private val repository: DeviceRepository) : ViewModel() {

    private val _logs = MutableStateFlow<List<DeviceLogUiModel>>(emptyList())
    val logs: StateFlow<List<DeviceLogUiModel>> = _logs.asStateFlow()

    /**
     * Zero-based index of the newest requested page, which also sets how many entries _logs may
     * hold.
     */
    private var currentPage = 0
    private val pageSize = 20
    private var isLoadingPage = false
    private var isLastPageReached = false
    private var deviceId: Int? = null
    private var fetchJob: Job? = null

    fun fetchLogs(deviceId: Int, reset: Boolean = false) {
        // A new device or an explicit reset cancels the old job and clears the list, so logs from
        // two devices never mix.
        if (reset || this.deviceId != deviceId) {
            fetchJob?.cancel()
            currentPage = 0
            _logs.value = emptyList()
            this.deviceId = deviceId
            isLastPageReached = false
            isLoadingPage = false
        }
        // Stops here while a page is still loading, or after an empty page marked the end, until
        // the next reset.
        if (isLoadingPage || isLastPageReached) return
        isLoadingPage = true

        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            repository.getDeviceLogs(deviceId, currentPage, pageSize)
                .catch { emit(emptyList()) }
                .flowOn(Dispatchers.IO)
                .collect { newLogs ->
                    if (newLogs.isEmpty()) {
                        // An empty page ends paging, and so does a failed load, because catch
                        // turns the error into an empty list.
                        isLastPageReached = true
                    } else {
                        // Merge the new page, drop duplicate ids and keep the newest entries first
                        val combined = _logs.value + newLogs
                        val distinctCombined = combined.distinctBy { it.id }
                        val sorted = distinctCombined.sortedWith(compareByDescending<DeviceLogUiModel> { it.timestamp }.thenByDescending { it.id })
                        // Keeps at most one pageSize per loaded page; for example, currentPage 2
                        // allows 20 * 3 = 60 entries.
                        val totalLimit = pageSize * (currentPage + 1)
                        val limited = sorted.take(totalLimit)
                        _logs.value = limited
                    }
                    // Cleared only when the flow emits, which lets the next loadNextPage call
                    // through.
                    isLoadingPage = false
                }
        }
    }

    fun loadNextPage(deviceId: Int) {
        if (isLoadingPage || isLastPageReached) return
        // The page index moves forward before fetchLogs runs, so the request asks for the
        // following page under the same guards.
        currentPage++
        fetchLogs(deviceId)
    }

    suspend fun upsertLog(deviceLog: DeviceLog): Long {
        return repository.upsertLog(deviceLog)
    }

    fun deleteLog(deviceLog: DeviceLog): Job = viewModelScope.launch {
        repository.deleteLog(deviceLog)
    }

    /**
     * Repository errors become a single null emission instead of reaching the collector.
     */
    fun getDeviceLog(logId: Int): Flow<DeviceLog?> {
        return repository.getDeviceLog(logId)
            .catch { emit(null) }
            .flowOn(Dispatchers.IO)
    }

    fun getLastLog(deviceId: Int): Flow<Date?> = repository.getLastLogDate(deviceId)

    fun getLastLogMessage(deviceId: Int): Flow<String?> = repository.getLastLogMessage(deviceId)

    fun getLastLogType(deviceId: Int): Flow<Int?> = repository.getLastLogType(deviceId)
}
