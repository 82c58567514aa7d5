/*
 * Defines the app's Room database over three entity tables, exposes one DAO per table, and hands
 * out one lazily built instance per process through getDatabase. On first open, Room upgrades an
 * older on-disk file by running the migrations in version order, 1→2 up to 5→6. Each migration
 * runs raw SQL that must leave the schema exactly as the entities of the next version describe it.
 */
package ir.syvavio.antitheft.app.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import ir.syvavio.antitheft.app.dao.DeviceDao
import ir.syvavio.antitheft.app.dao.DeviceLogsDao
import ir.syvavio.antitheft.app.dao.DeviceSpecificDataDao
import ir.syvavio.antitheft.app.model.Converters
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceSpecificData

/**
 * Raising version needs a matching Migration registered in getDatabase, since no destructive
 * fallback is configured and Room cannot open an older file without a path.
 */
@Database(entities = [Device::class, DeviceSpecificData::class, DeviceLog::class], version = 6)
@TypeConverters(Converters::class)
abstract class TirajehDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao
    abstract fun deviceSpecificDataDao(): DeviceSpecificDataDao
    abstract fun deviceLogsDao(): DeviceLogsDao

    companion object {
        /**
         * Makes a write to INSTANCE by one thread visible to threads that read it outside the
         * lock.
         */
        @Volatile
        private var INSTANCE: TirajehDatabase? = null

        private val migration_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The cascading foreign key means deleting a devices row also deletes that
                // device's logs.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS device_logs (
                        logId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        fkDeviceId INTEGER NOT NULL,
                        logType INTEGER NOT NULL,
                        logJson TEXT NOT NULL,
                        FOREIGN KEY(fkDeviceId) REFERENCES devices(id) ON DELETE CASCADE
                    )
                """.trimIndent()
                )
            }
        }

        private val migration_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite's ALTER TABLE cannot change a primary key or add a foreign key, so the
                // table is rebuilt: create, copy, drop, rename.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS device_specific_data_new (
                        fkDeviceId INTEGER PRIMARY KEY NOT NULL,
                        deviceType INTEGER NOT NULL,
                        properties TEXT NOT NULL,
                        FOREIGN KEY(fkDeviceId) REFERENCES devices(id) ON DELETE CASCADE
                    )
                """.trimIndent()
                )
                // If the old table holds two rows with the same fkDeviceId, this copy fails on the
                // new primary key and the migration aborts.
                db.execSQL(
                    """
                    INSERT INTO device_specific_data_new (fkDeviceId, deviceType, properties)
                    SELECT fkDeviceId, deviceType, properties FROM device_specific_data
                """.trimIndent()
                )
                // The drop must come after the copy, or the rows are lost.
                db.execSQL("DROP TABLE device_specific_data")
                db.execSQL("ALTER TABLE device_specific_data_new RENAME TO device_specific_data")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The default is the clock value at upgrade time, built into the SQL string, so
                // every existing log gets that one same logDate.
                db.execSQL(
                    "ALTER TABLE device_logs ADD COLUMN logDate INTEGER NOT NULL DEFAULT ${System.currentTimeMillis()}"
                )
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The rebuild renames logId to id. Existing values are copied across, so log ids
                // stay the same.
                db.execSQL(
                    """
        CREATE TABLE IF NOT EXISTS device_logs_temp (
            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
            fkDeviceId INTEGER NOT NULL,
            logType INTEGER NOT NULL,
            logJson TEXT NOT NULL,
            logDate INTEGER NOT NULL,
            FOREIGN KEY(fkDeviceId) REFERENCES devices(id) ON DELETE CASCADE
        )
        """.trimIndent()
                )

                db.execSQL(
                    """
        INSERT INTO device_logs_temp (id, fkDeviceId, logType, logJson, logDate)
        SELECT logId, fkDeviceId, logType, logJson, CAST(logDate AS INTEGER) FROM device_logs
        """.trimIndent()
                )

                db.execSQL("DROP TABLE device_logs")
                db.execSQL("ALTER TABLE device_logs_temp RENAME TO device_logs")
                // The renamed table is new and has no index on fkDeviceId, so the index is created
                // here.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_device_logs_fkDeviceId ON device_logs(fkDeviceId)")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // With this composite index, SQLite can find one device's logs already ordered by
                // logDate and then id.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS index_device_logs_fkDeviceId_logDate_id 
                    ON device_logs (fkDeviceId, logDate, id)
                """.trimIndent()
                )
            }
        }


        fun getDatabase(context: Context): TirajehDatabase {
            // The null check is repeated inside the lock, so two threads entering at once share
            // one instance.
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the singleton from holding an Activity. Renaming
                // "tirajeh_database" would open a new, empty file. Room chains the migrations by
                // their version numbers, not by their order in this list.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TirajehDatabase::class.java,
                    "tirajeh_database"
                ).addMigrations(migration_1_2, migration_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .build().also { INSTANCE = it }
            }
        }
    }
}
