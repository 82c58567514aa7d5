/*
 * Maps each list of stored device logs to a list of UI models, emitting one mapped list per
 * upstream list. Each log's JSON is parsed through the repository, and its date is formatted with
 * convertToPersianDate and then passed through the repository's latinAndPersian.engToPersian.
 */
package ir.syvavio.antitheft.app.feature.device.data

import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceLogUiModel
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceLogsMapFlow(
    private val source: Flow<List<DeviceLog>>,
    private val repository: DeviceRepository,
): Flow<List<DeviceLogUiModel>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceLogUiModel>>) {
        source.collect { sourceValue ->

            val logs = sourceValue.map { iteratedValue ->

                val (map, jsonString) = repository.parseLogJson(iteratedValue.logJson)

                // The map from parseLogJson becomes data and its second value becomes smsStatus,
                // while timestamp keeps logDate's raw millisecond value next to the formatted
                // text.
                DeviceLogUiModel(
                    id = iteratedValue.id,
                    logType = iteratedValue.logType,
                    formattedDate = repository.latinAndPersian.engToPersian(convertToPersianDate(iteratedValue.logDate)),
                    timestamp = iteratedValue.logDate.time,
                    data = map,
                    smsStatus = jsonString,
                )
            }

            collector.emit(logs)
        }
    }
}
