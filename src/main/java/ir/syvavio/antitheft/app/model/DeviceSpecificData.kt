package ir.syvavio.antitheft.app.model

/**
 * properties stays an unparsed string, and this class does no parsing of it.
 */
data class DeviceSpecificData(
    val fkDeviceId: Int,
    val deviceType: Int,
    val properties: String,
)
