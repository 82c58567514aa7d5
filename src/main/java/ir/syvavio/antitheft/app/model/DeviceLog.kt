package ir.syvavio.antitheft.app.model

import java.util.Date

/**
 * logDate defaults to the moment this object is built, and id defaults to 0.
 */
data class DeviceLog(
    val id: Int = 0,
    val fkDeviceId: Int,
    val logType: Int,
    val logJson: String,
    val logDate: Date = Date()
)
