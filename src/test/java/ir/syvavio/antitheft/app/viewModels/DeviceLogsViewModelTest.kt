/*
 * Checks DeviceLogsViewModel paging against a Room database under Robolectric. One device gets 25
 * logs, m1 to m25, dated 1 to 25 seconds, so m25 is the newest. A first fetch must yield 20 logs,
 * newest first, and loadNextPage must append the remaining five. The view model runs over a
 * DeviceRepository built from the database's three DAOs, and tearDown drops the database after the
 * test.
 */
package ir.syvavio.antitheft.app.viewModels

import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.forgetDatabase
import ir.syvavio.antitheft.app.waitFor
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceLog
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceLogsViewModelTest {
    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun logsComeTwentyAPageNewestFirst() {
        val db = database()
        val id = runBlocking {
            // upsertDevice returns the new row id as a Long, which is narrowed to the Int that the
            // logs' foreign key uses.
            val id = db.deviceDao().upsertDevice(Device(name = "villa", sortingMechanism = 0)).toInt()
            (1..25).forEach { db.deviceLogsDao().upsertDeviceLog(DeviceLog(fkDeviceId = id, logType = 0, logJson = "{\"message\":\"m$it\"}", logDate = Date(it * 1000L))) }
            id
        }
        val viewModel = DeviceLogsViewModel(DeviceRepository(db.deviceDao(), db.deviceSpecificDataDao(), db.deviceLogsDao()))
        viewModel.fetchLogs(id)
        waitFor { viewModel.logs.value.size == 20 }
        // A first page of 20 that starts with m25 shows the logs come newest first.
        assertEquals("m25", viewModel.logs.value.first().data.message)
        viewModel.loadNextPage(id)
        waitFor { viewModel.logs.value.size == 25 }
        // After the second page the list holds all 25 logs, ending with the oldest, m1.
        assertEquals("m1", viewModel.logs.value.last().data.message)
    }
}
