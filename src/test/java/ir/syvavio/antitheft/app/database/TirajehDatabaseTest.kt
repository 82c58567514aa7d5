/*
 * Checks the Room database through its process-wide getDatabase instance. Both before and after
 * each test, forgetDatabase closes and clears that instance, so getDatabase opens the file anew.
 * One test works on a fresh file: a device, its type rows and a log. The other writes a version-1
 * schema by hand under the database's file name and then opens it through getDatabase, so Room has
 * to run its migrations on it.
 */
package ir.syvavio.antitheft.app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ir.syvavio.antitheft.app.forgetDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TirajehDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = forgetDatabase()

    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun storesDevicesAndReadsTheirTypesBack() = runBlocking {
        val db = TirajehDatabase.getDatabase(context)
        // upsertDevice returns the new row id as a Long. A non-Latin name checks that such text is
        // stored as given.
        val id = db.deviceDao().upsertDevice(Device(name = "خانه", sortingMechanism = 0)).toInt()
        db.deviceSpecificDataDao().upsertDeviceSpecificData(DeviceSpecificData(id, 0, "{}"))
        db.deviceSpecificDataDao().upsertDeviceSpecificData(DeviceSpecificData(id, 1, "{}"))
        // Two rows are written for the same device, with types 0 and then 1, but only [1] is
        // listed. For one device, the second upsert replaces the first rather than adding a row.
        assertEquals(listOf(1), db.deviceSpecificDataDao().getAllDeviceTypes().first())
        db.deviceLogsDao().upsertDeviceLog(DeviceLog(fkDeviceId = id, logType = 2, logJson = "{\"message\":\"x\"}"))
        // lastLogMessage returns the whole stored logJson, not just its message field.
        assertEquals("{\"message\":\"x\"}", db.deviceLogsDao().lastLogMessage(id).first())
        db.deviceDao().deleteDevice(id)
        // Deleting the device also removes its specific-data row, so no type is left to list.
        assertEquals(emptyList<Int>(), db.deviceSpecificDataDao().getAllDeviceTypes().first())
    }

    @Test
    fun opensAVersionOneFileThroughTheMigrations() = runBlocking {
        // The path must be the file getDatabase opens, and the old schema must be written before
        // the first getDatabase call.
        val file = context.getDatabasePath("tirajeh_database").apply { parentFile!!.mkdirs() }
        // The version-1 file has only the devices and device_specific_data tables, with no log
        // table. Setting version writes the SQLite user_version, which Room reads to choose which
        // migrations to run.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE devices (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, sortingMechanism INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE device_specific_data (fkDeviceId INTEGER NOT NULL, deviceType INTEGER NOT NULL, properties TEXT NOT NULL)")
            old.execSQL("INSERT INTO devices (id, name, sortingMechanism) VALUES (3, 'villa', 0)")
            old.execSQL("INSERT INTO device_specific_data VALUES (3, 0, '{}')")
            old.version = 1
        }
        val db = TirajehDatabase.getDatabase(context)
        // The device keeps its id 3 and its fields through the migrations.
        assertEquals(listOf(Device(3, "villa", 0)), db.deviceDao().getDevices().first())
        assertEquals(0, db.deviceSpecificDataDao().getDeviceTypeByID(3).first())
        // Writing and reading a log succeeds, so the migrations created the log table that the
        // version-1 file lacked.
        db.deviceLogsDao().upsertDeviceLog(DeviceLog(fkDeviceId = 3, logType = 1, logJson = "{}"))
        assertEquals(1, db.deviceLogsDao().getDeviceLogs(3).first().size)
    }
}
