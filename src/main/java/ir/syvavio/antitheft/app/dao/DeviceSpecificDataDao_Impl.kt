package ir.syvavio.antitheft.app.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import ir.syvavio.antitheft.app.model.DeviceSpecificData

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ABSTRACT_SUPER_CALL_WITH_DEFAULT_ARGUMENTS")
public class DeviceSpecificDataDao_Impl(
  private val __db: RoomDatabase,
) : DeviceSpecificDataDao {
  /**
   * Upsert tries the INSERT first and falls back to the UPDATE when the insert hits a unique
   * constraint, so one row per fkDeviceId is kept.
   */
  private val __upsertAdapterOfDeviceSpecificData: EntityUpsertAdapter<DeviceSpecificData> =
      EntityUpsertAdapter<DeviceSpecificData>(object : EntityInsertAdapter<DeviceSpecificData>() {
    protected override fun createQuery(): String =
        "INSERT INTO `device_specific_data` (`fkDeviceId`,`deviceType`,`properties`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DeviceSpecificData) {
      statement.bindLong(1, entity.fkDeviceId.toLong())
      statement.bindLong(2, entity.deviceType.toLong())
      statement.bindText(3, entity.properties)
    }
  }, object : EntityDeleteOrUpdateAdapter<DeviceSpecificData>() {
    protected override fun createQuery(): String =
        "UPDATE `device_specific_data` SET `fkDeviceId` = ?,`deviceType` = ?,`properties` = ? WHERE `fkDeviceId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: DeviceSpecificData) {
      statement.bindLong(1, entity.fkDeviceId.toLong())
      statement.bindLong(2, entity.deviceType.toLong())
      statement.bindText(3, entity.properties)
      statement.bindLong(4, entity.fkDeviceId.toLong())
    }
  })

  /**
   * The upsert runs in a write transaction (not read-only, in transaction).
   */
  public override suspend fun upsertDeviceSpecificData(deviceSpecificData: DeviceSpecificData): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDeviceSpecificData.upsert(_connection, deviceSpecificData)
  }

  /**
   * Every flow here watches the device_specific_data table, so any write to that table re-runs the
   * query, even for other devices.
   */
  public override fun getDeviceSpecificData(deviceId: Int): Flow<List<DeviceSpecificData>> {
    val _sql: String = "SELECT * FROM device_specific_data WHERE fkDeviceId = ?"
    return createFlow(__db, false, arrayOf("device_specific_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, deviceId.toLong())
        // Column indexes are looked up by name once per query, because SELECT * gives no fixed
        // column order; a renamed column throws here instead of giving wrong values.
        val _columnIndexOfFkDeviceId: Int = getColumnIndexOrThrow(_stmt, "fkDeviceId")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _columnIndexOfProperties: Int = getColumnIndexOrThrow(_stmt, "properties")
        val _result: MutableList<DeviceSpecificData> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeviceSpecificData
          val _tmpFkDeviceId: Int
          // Values are stored as INTEGER and read as Long, then narrowed to Int; a value outside
          // the Int range would wrap.
          _tmpFkDeviceId = _stmt.getLong(_columnIndexOfFkDeviceId).toInt()
          val _tmpDeviceType: Int
          _tmpDeviceType = _stmt.getLong(_columnIndexOfDeviceType).toInt()
          val _tmpProperties: String
          // properties is NOT NULL in the schema, so it is read without a null check.
          _tmpProperties = _stmt.getText(_columnIndexOfProperties)
          _item = DeviceSpecificData(_tmpFkDeviceId,_tmpDeviceType,_tmpProperties)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getProperties(): List<String> {
    val _sql: String = "SELECT properties FROM device_specific_data"
    // Read-only and outside a transaction; a one-shot read that returns an empty list on an empty
    // table.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPropertiesWithId(deviceId: Int): Flow<String?> {
    val _sql: String = "SELECT properties FROM device_specific_data WHERE fkDeviceId = ?"
    return createFlow(__db, false, arrayOf("device_specific_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, deviceId.toLong())
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getDeviceTypeByID(deviceId: Int): Flow<Int?> {
    // LIMIT 1 with fkDeviceId as primary key returns at most one row anyway.
    val _sql: String = "SELECT deviceType FROM device_specific_data WHERE fkDeviceId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("device_specific_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, deviceId.toLong())
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getDeviceSpecificDataByID(deviceId: Int): Flow<DeviceSpecificData?> {
    val _sql: String = "SELECT * FROM device_specific_data WHERE fkDeviceId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("device_specific_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, deviceId.toLong())
        val _columnIndexOfFkDeviceId: Int = getColumnIndexOrThrow(_stmt, "fkDeviceId")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _columnIndexOfProperties: Int = getColumnIndexOrThrow(_stmt, "properties")
        val _result: DeviceSpecificData?
        if (_stmt.step()) {
          val _tmpFkDeviceId: Int
          _tmpFkDeviceId = _stmt.getLong(_columnIndexOfFkDeviceId).toInt()
          val _tmpDeviceType: Int
          _tmpDeviceType = _stmt.getLong(_columnIndexOfDeviceType).toInt()
          val _tmpProperties: String
          _tmpProperties = _stmt.getText(_columnIndexOfProperties)
          _result = DeviceSpecificData(_tmpFkDeviceId,_tmpDeviceType,_tmpProperties)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllDeviceTypes(): Flow<List<Int>> {
    // DISTINCT collapses devices sharing a type, so the list length is the number of types, not
    // devices.
    val _sql: String = "SELECT DISTINCT deviceType FROM device_specific_data"
    return createFlow(__db, false, arrayOf("device_specific_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) {
          val _item: Int
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed because every column maps to a plain Int or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
