/*
 * Keeps one sync-status row, with id 1, in the sync_status table and reads or changes it through
 * Room's SQLite statement API. Writes run through performSuspending on a writable connection
 * inside a transaction, and get runs on a read-only connection. observe runs the same query as
 * get, but inside a Flow that is re-run after writes to sync_status. The insert adapter creates
 * the row and the update adapter rewrites a row by its id. The single-column updates aim at id 1
 * directly, so they change nothing until that row exists. Booleans are stored as integers 1 or 0,
 * and null fields are bound as SQL NULL.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.entity.SyncStatusEntity
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName",
    "UNUSED_ANONYMOUS_PARAMETER",
)
public class SyncStatusDao_Impl(
    __db: RoomDatabase,
) : SyncStatusDao {
  /**
   * Database that every method here opens its connections from through performSuspending or
   * createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insertOrUpdate and updateCloudStatus; with its ignore-on-conflict query it never
   * overwrites an existing row.
   */
  private val __insertAdapterOfSyncStatusEntity: EntityInsertAdapter<SyncStatusEntity>

  /**
   * Used only by update; it rewrites every column of the row whose id matches the entity.
   */
  private val __updateAdapterOfSyncStatusEntity: EntityDeleteOrUpdateAdapter<SyncStatusEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncStatusEntity = object : EntityInsertAdapter<SyncStatusEntity>() {
      // A row that conflicts on a unique key, such as the same id, is kept as it is, so
      // insertOrUpdate only creates the id 1 row when it is missing.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `sync_status` (`id`,`canSyncToCloud`,`lastSuccessfulSync`,`pendingUploads`,`deviceUuid`,`linkedToCloud`,`cloudUuid`) VALUES (?,?,?,?,?,?,?)"

      // Binds parameters 1 to 7 in the column order of the INSERT, so an entity with
      // canSyncToCloud true and no cloudUuid binds 1 at position 2 and NULL at position 7.
      protected override fun bind(statement: SQLiteStatement, entity: SyncStatusEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmp: Int = if (entity.canSyncToCloud) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmpLastSuccessfulSync: Long? = entity.lastSuccessfulSync
        if (_tmpLastSuccessfulSync == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastSuccessfulSync)
        }
        statement.bindLong(4, entity.pendingUploads.toLong())
        statement.bindText(5, entity.deviceUuid)
        val _tmp_1: Int = if (entity.linkedToCloud) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmpCloudUuid: String? = entity.cloudUuid
        if (_tmpCloudUuid == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCloudUuid)
        }
      }
    }
    // OR ABORT makes a constraint conflict fail the statement with an exception, and the write
    // transaction around update does not commit.
    this.__updateAdapterOfSyncStatusEntity = object :
        EntityDeleteOrUpdateAdapter<SyncStatusEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `sync_status` SET `id` = ?,`canSyncToCloud` = ?,`lastSuccessfulSync` = ?,`pendingUploads` = ?,`deviceUuid` = ?,`linkedToCloud` = ?,`cloudUuid` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncStatusEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmp: Int = if (entity.canSyncToCloud) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmpLastSuccessfulSync: Long? = entity.lastSuccessfulSync
        if (_tmpLastSuccessfulSync == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastSuccessfulSync)
        }
        statement.bindLong(4, entity.pendingUploads.toLong())
        statement.bindText(5, entity.deviceUuid)
        val _tmp_1: Int = if (entity.linkedToCloud) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmpCloudUuid: String? = entity.cloudUuid
        if (_tmpCloudUuid == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCloudUuid)
        }
        // Parameter 8 is the WHERE id, bound from the same entity id as parameter 1, so the id
        // column is rewritten to the value it already has.
        statement.bindLong(8, entity.id.toLong())
      }
    }
  }

  /**
   * The insert runs in its own write transaction, and a row with id 1 that already exists is left
   * untouched.
   */
  public override suspend fun insertOrUpdate(syncStatus: SyncStatusEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncStatusEntity.insert(_connection, syncStatus)
  }

  /**
   * When no row has the entity's id, the UPDATE matches nothing and the call completes without
   * error.
   */
  public override suspend fun update(syncStatus: SyncStatusEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSyncStatusEntity.handle(_connection, syncStatus)
  }

  /**
   * Returns row 1 read once on a read-only connection, or null when the table has no such row.
   */
  public override suspend fun get(): SyncStatusEntity? {
    val _sql: String = "SELECT * FROM sync_status WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCanSyncToCloud: Int = getColumnIndexOrThrow(_stmt, "canSyncToCloud")
        val _columnIndexOfLastSuccessfulSync: Int = getColumnIndexOrThrow(_stmt,
            "lastSuccessfulSync")
        val _columnIndexOfPendingUploads: Int = getColumnIndexOrThrow(_stmt, "pendingUploads")
        val _columnIndexOfDeviceUuid: Int = getColumnIndexOrThrow(_stmt, "deviceUuid")
        val _columnIndexOfLinkedToCloud: Int = getColumnIndexOrThrow(_stmt, "linkedToCloud")
        val _columnIndexOfCloudUuid: Int = getColumnIndexOrThrow(_stmt, "cloudUuid")
        val _result: SyncStatusEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // SQLite integers come back as Long and are narrowed with toInt for the Int fields.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCanSyncToCloud: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCanSyncToCloud).toInt()
          // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
          // false.
          _tmpCanSyncToCloud = _tmp != 0
          val _tmpLastSuccessfulSync: Long?
          if (_stmt.isNull(_columnIndexOfLastSuccessfulSync)) {
            _tmpLastSuccessfulSync = null
          } else {
            _tmpLastSuccessfulSync = _stmt.getLong(_columnIndexOfLastSuccessfulSync)
          }
          val _tmpPendingUploads: Int
          _tmpPendingUploads = _stmt.getLong(_columnIndexOfPendingUploads).toInt()
          val _tmpDeviceUuid: String
          _tmpDeviceUuid = _stmt.getText(_columnIndexOfDeviceUuid)
          val _tmpLinkedToCloud: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLinkedToCloud).toInt()
          _tmpLinkedToCloud = _tmp_1 != 0
          val _tmpCloudUuid: String?
          if (_stmt.isNull(_columnIndexOfCloudUuid)) {
            _tmpCloudUuid = null
          } else {
            _tmpCloudUuid = _stmt.getText(_columnIndexOfCloudUuid)
          }
          _result = SyncStatusEntity(
              id = _tmpId,
              canSyncToCloud = _tmpCanSyncToCloud,
              lastSuccessfulSync = _tmpLastSuccessfulSync,
              pendingUploads = _tmpPendingUploads,
              deviceUuid = _tmpDeviceUuid,
              linkedToCloud = _tmpLinkedToCloud,
              cloudUuid = _tmpCloudUuid,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the statement even when a column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits row 1 or null, then queries again and emits after each write that touches the
   * sync_status table.
   */
  public override fun observe(): Flow<SyncStatusEntity?> {
    val _sql: String = "SELECT * FROM sync_status WHERE id = 1"
    return createFlow(__db, false, arrayOf("sync_status")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCanSyncToCloud: Int = getColumnIndexOrThrow(_stmt, "canSyncToCloud")
        val _columnIndexOfLastSuccessfulSync: Int = getColumnIndexOrThrow(_stmt,
            "lastSuccessfulSync")
        val _columnIndexOfPendingUploads: Int = getColumnIndexOrThrow(_stmt, "pendingUploads")
        val _columnIndexOfDeviceUuid: Int = getColumnIndexOrThrow(_stmt, "deviceUuid")
        val _columnIndexOfLinkedToCloud: Int = getColumnIndexOrThrow(_stmt, "linkedToCloud")
        val _columnIndexOfCloudUuid: Int = getColumnIndexOrThrow(_stmt, "cloudUuid")
        val _result: SyncStatusEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCanSyncToCloud: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCanSyncToCloud).toInt()
          _tmpCanSyncToCloud = _tmp != 0
          val _tmpLastSuccessfulSync: Long?
          if (_stmt.isNull(_columnIndexOfLastSuccessfulSync)) {
            _tmpLastSuccessfulSync = null
          } else {
            _tmpLastSuccessfulSync = _stmt.getLong(_columnIndexOfLastSuccessfulSync)
          }
          val _tmpPendingUploads: Int
          _tmpPendingUploads = _stmt.getLong(_columnIndexOfPendingUploads).toInt()
          val _tmpDeviceUuid: String
          _tmpDeviceUuid = _stmt.getText(_columnIndexOfDeviceUuid)
          val _tmpLinkedToCloud: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLinkedToCloud).toInt()
          _tmpLinkedToCloud = _tmp_1 != 0
          val _tmpCloudUuid: String?
          if (_stmt.isNull(_columnIndexOfCloudUuid)) {
            _tmpCloudUuid = null
          } else {
            _tmpCloudUuid = _stmt.getText(_columnIndexOfCloudUuid)
          }
          _result = SyncStatusEntity(
              id = _tmpId,
              canSyncToCloud = _tmpCanSyncToCloud,
              lastSuccessfulSync = _tmpLastSuccessfulSync,
              pendingUploads = _tmpPendingUploads,
              deviceUuid = _tmpDeviceUuid,
              linkedToCloud = _tmpLinkedToCloud,
              cloudUuid = _tmpCloudUuid,
          )
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the three cloud columns of row 1; a null cloudUuid clears the stored value.
   * Row 1 is first created with defaults when it is missing.
   */
  public override suspend fun updateCloudStatus(
    canSync: Boolean,
    linked: Boolean,
    cloudUuid: String?,
  ): Unit {
    val _sql: String =
        "UPDATE sync_status SET canSyncToCloud = ?, linkedToCloud = ?, cloudUuid = ? WHERE id = 1"
    // The insert and the UPDATE share one transaction. On an empty table, the insert creates row 1
    // with default fields and a fresh random deviceUuid, and the UPDATE then sets the three
    // columns. When row 1 already exists, the insert is ignored, the random UUID is dropped, and
    // only the three columns change.
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfSyncStatusEntity.insert(_connection, SyncStatusEntity(id = 1, deviceUuid =
          UUID.randomUUID().toString()))
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are bound in the order canSyncToCloud, linkedToCloud, cloudUuid, matching the
        // three placeholders in the SQL.
        var _argIndex: Int = 1
        val _tmp: Int = if (canSync) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmp_1: Int = if (linked) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 3
        if (cloudUuid == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, cloudUuid)
        }
        // A single step runs the UPDATE; it returns no rows, so its result is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike updateCloudStatus, this creates no row, so it has no effect while row 1 is missing.
   */
  public override suspend fun updateLastSync(timestamp: Long): Unit {
    val _sql: String = "UPDATE sync_status SET lastSuccessfulSync = ? WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, timestamp)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores count as the new value rather than adding it, so a call with 3 leaves pendingUploads at
   * 3 whatever it held before.
   */
  public override suspend fun updatePendingUploads(count: Int): Unit {
    val _sql: String = "UPDATE sync_status SET pendingUploads = ? WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, count.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps to an Int, Long, Boolean or String without a
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
