package ir.syvavio.antitheft.app.model

/**
 * The Gson payload stored in a log row's logJson: the SMS text sent or received.
 */
data class DeviceLogDataModel(
    val message: String = ""
)
