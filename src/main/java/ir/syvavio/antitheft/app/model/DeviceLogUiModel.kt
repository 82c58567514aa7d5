/*
 * Display form of a log entry, with a formatted date kept alongside its raw timestamp.
 */
package ir.syvavio.antitheft.app.model

data class DeviceLogUiModel(
    val id: Int,
    val logType: Int,
    val formattedDate: String,
    val timestamp: Long,
    val data: DeviceLogDataModel,
    val smsStatus: String?,
)
