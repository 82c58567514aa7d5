/*
 * Tests DeviceRepository over a fresh Room database. setUp forgets the previous instance, stores
 * one device and keeps its id. store and stored write and read that device's type-0 properties as
 * Gson JSON. The tests cover default lists before and after properties exist, and zone updates,
 * including two started together from separate repositories. They also cover installer merging,
 * writes skipped while UiSyncPriorityManager holds the device, and how logs are mapped for
 * display, including Persian date formatting.
 */
package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.Gson
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.forgetDatabase
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.tools.UiSyncPriorityManager
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {
    private lateinit var repository: DeviceRepository
    private var id = 0

    @Before
    fun setUp() = runBlocking {
        forgetDatabase()
        val db = database()
        repository = DeviceRepository(db.deviceDao(), db.deviceSpecificDataDao(), db.deviceLogsDao())
        // The id of the device row is reused by every helper and test below.
        id = repository.upsertDevice(Device(name = "villa", sortingMechanism = 0)).toInt()
    }

    @After
    fun tearDown() = forgetDatabase()

    /**
     * Always writes device type 0 for this test's device.
     */
    private fun store(properties: DeviceProperties) = runBlocking {
        repository.upsertDeviceSpecificData(DeviceSpecificData(id, 0, Gson().toJson(properties)))
    }

    private fun stored() = runBlocking {
        Gson().fromJson(repository.getPropertiesWithId(id).first(), DeviceProperties::class.java)
    }

    @Test
    fun readsDefaultListsUntilTheDeviceHasSentItsOwn() = runBlocking {
        // Before any properties are stored, the repository still returns default lists: 26 zones
        // and 4 admins.
        assertEquals(26, repository.getZones(id).first().size)
        assertEquals(4, repository.getAdmins(id).first().size)
        store(DeviceProperties("09120000000", 0, "MCI", "VILLA", "1234"))
        // With properties stored from the short constructor, there are six watchmen with ids 1 to
        // 6 and ten remotes.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), repository.getWatchmen(id).first().map { it.id })
        assertEquals(10, repository.getRemotes(id).first().size)
        // Only the exact stored SIM number matches.
        assertTrue(repository.isSimNumberExists("09120000000"))
        assertFalse(repository.isSimNumberExists("09129999999"))
        // The icon is the "VILLA" value passed to DeviceProperties.
        assertEquals("VILLA", repository.getDeviceIcon(id))
    }

    @Test
    fun aZoneChangeKeepsTheRestAndReappliesTheWirelessCount() = runBlocking {
        // two wireless zones are registered on the device (state characters 43..44)
        store(DeviceProperties("09120000000", 0, "MCI", "VILLA", "1234", fullDeviceState = "0".repeat(43) + "02" + "0".repeat(14)))
        // Only zone 2 is targeted. The checks below confirm that the other fields and zones are
        // kept.
        repository.updateZoneStatus(id, 2, ZoneStatus.DISABLED, ZoneMode.HALF_ACTIVE_MODE)
        val zones = stored().zones.associateBy { it.id }
        assertEquals(ZoneStatus.DISABLED to ZoneMode.HALF_ACTIVE_MODE, zones.getValue(2).status to zones.getValue(2).mode)
        // With a wireless count of 2, exactly the first two zones above 6, ids 7 and 8, are
        // enabled after the update.
        assertEquals(listOf(7, 8), zones.values.filter { it.id > 6 && it.status == ZoneStatus.ENABLED }.map { it.id })
        // The SIM number is untouched by the zone update.
        assertEquals("09120000000", stored().simCardNumber)
    }

    @Test
    fun twoZoneChangesStartedTogetherAreBothStored() = runBlocking {
        store(DeviceProperties("09120000000", 0, "MCI", "VILLA", "1234", fullDeviceState = "0".repeat(43) + "02" + "0".repeat(14)))
        val db = database()
        val other = DeviceRepository(db.deviceDao(), db.deviceSpecificDataDao(), db.deviceLogsDao())
        // Both coroutines run in runBlocking's scope on two separate repository instances. Both
        // changes must survive, so neither write may overwrite the other.
        listOf(launch { repository.updateZoneStatus(id, 2, ZoneStatus.DISABLED, ZoneMode.DISABLED) },
            launch { other.updateZoneStatus(id, 5, ZoneStatus.DISABLED, ZoneMode.DISABLED) }).joinAll()
        assertEquals(listOf(2, 5), stored().zones.filter { it.id <= 6 && it.status == ZoneStatus.DISABLED }.map { it.id })
    }

    @Test
    fun installerIsMergedIntoTheStoredProperties() = runBlocking {
        store(DeviceProperties("09120000000", 1, "MCI", "VILLA", "1234"))
        // Merging the installer keeps the other fields, as selectedSimSlot still being 1 shows.
        repository.updateInstallerInfo(id, Installer("Ali", "09121111111"))
        assertEquals(Installer("Ali", "09121111111"), repository.getInstallerInfo(id).first())
        assertEquals(1, stored().selectedSimSlot)
    }

    @Test
    fun aWriteIsSkippedWhileTheDeviceIsBeingChangedFromTheScreen() = runBlocking {
        store(DeviceProperties("09120000000", 0, "MCI", "VILLA", "1111"))
        // UiSyncPriorityManager is shared by the whole process. The finally block ends processing
        // for this device even if an assertion fails, so later tests are not affected.
        UiSyncPriorityManager.startProcessing(id)
        try {
            // While the device is being processed, an ordinary upsert returns false and leaves the
            // stored PIN at 1111.
            assertFalse(repository.upsertDeviceSpecificData(DeviceSpecificData(id, 0, Gson().toJson(DeviceProperties("0", 0, "", "", "2222")))))
            assertEquals("1111", stored().pin)
            // With bypassPriorityCheck the write goes through and returns true.
            assertTrue(repository.upsertDeviceSpecificData(DeviceSpecificData(id, 0, Gson().toJson(DeviceProperties("0", 0, "", "", "3333"))), bypassPriorityCheck = true))
            assertEquals("3333", stored().pin)
            // The bypassing write also ends processing for the device.
            assertFalse(UiSyncPriorityManager.isProcessing(id))
        } finally {
            UiSyncPriorityManager.endProcessing(id)
        }
    }

    @Test
    fun logsAreShownWithTheirMessageStatusAndPersianDate() = runBlocking {
        // Uses the default time zone: 20 March 2024, 08:05:09.
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 20, 8, 5, 9) }.time
        // The message is a nested object that carries its own smsStatus.
        repository.upsertLog(DeviceLog(fkDeviceId = id, logType = 1, logJson = "{\"message\":{\"message\":\"ON-1234\",\"smsStatus\":\"sent\"}}", logDate = date))
        repository.upsertLog(DeviceLog(fkDeviceId = id, logType = 2, logJson = "{\"message\":\"STATUS\"}"))
        val logs = repository.getDeviceLogs(id).first()
        // The log given the older explicit date is listed second, after the STATUS log that has no
        // explicit date.
        assertEquals(listOf("STATUS", "ON-1234"), logs.map { it.data.message })
        // smsStatus is read from the nested message object.
        assertEquals("sent", logs[1].smsStatus)
        // Shown with Persian digits, time first. 20 March 2024 is 1403/01/01 in the Solar Hijri
        // calendar.
        assertEquals("۰۸:۰۵:۰۹ ۱۴۰۳/۰۱/۰۱", logs[1].formattedDate)
        // getLastLogMessage returns only the message text, unlike the DAO's lastLogMessage, which
        // returns the whole JSON.
        assertEquals("STATUS", repository.getLastLogMessage(id).first())
        // A day earlier, at 23:59:59, convertToPersianDate gives the last day of 1402, written in
        // Latin digits.
        assertEquals("23:59:59 1402/12/29", convertToPersianDate(Calendar.getInstance().apply { set(2024, Calendar.MARCH, 19, 23, 59, 59) }.time))
    }
}
