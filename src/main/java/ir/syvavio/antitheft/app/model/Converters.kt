package ir.syvavio.antitheft.app.model

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room type converters to handle storing complex objects (like Date and String arrays)
 * in the local SQLite database.
 */
class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? =
        value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time

    /**
     * An empty string comes back as one empty element, not an empty array.
     */
    @TypeConverter
    fun fromString(value: String): Array<String> =
        value.split(",").toTypedArray()

    /**
     * Elements must not contain commas, or they are read back split apart.
     */
    @TypeConverter
    fun toString(value: Array<String>): String =
        value.joinToString(",")
}
