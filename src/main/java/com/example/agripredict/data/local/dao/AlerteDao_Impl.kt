/*
 * Stores and reads alert rows in the SQLite table alerte_local through Room, implementing
 * AlerteDao against one RoomDatabase. Three adapters built once in init turn an AlerteEntity into
 * statement parameters for insert-or-replace, delete by id and full-row update by id. Each read
 * prepares a SELECT, looks up column positions by name and maps rows back field by field. Nullable
 * fields travel as SQL NULL, booleans as 0/1 integers, gravite as a double and syncStatus as text
 * through a shared Converters instance. Writes run in a transaction, and the two observe methods
 * return Flows that re-run their query when alerte_local changes.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.Converters
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.sync.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every operation goes through the database passed to the constructor. The statement adapters are
 * created once per instance and reused by every call, so they must be assigned before any method
 * runs.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AlerteDao_Impl(
  __db: RoomDatabase,
) : AlerteDao {
  /**
   * Source of the connection for every read and write, and of the change tracking behind the Flows
   * returned by observeAll and observeUnreadPushCount.
   */
  private val __db: RoomDatabase

  /**
   * On a conflict, such as an existing row with the same id, SQLite replaces that row rather than
   * failing, so inserting an alert that is already stored overwrites all its columns.
   */
  private val __insertAdapterOfAlerteEntity: EntityInsertAdapter<AlerteEntity>

  /**
   * The same instance maps SyncStatus to text on write and back on read. Both directions must stay
   * consistent, or stored rows stop matching getBySyncStatus and fail to decode.
   */
  private val __converters: Converters = Converters()

  /**
   * Binds only the id, so a delete ignores every other field of the entity passed in.
   */
  private val __deleteAdapterOfAlerteEntity: EntityDeleteOrUpdateAdapter<AlerteEntity>

  /**
   * Rewrites all twelve columns of the row whose id matches the entity's id.
   */
  private val __updateAdapterOfAlerteEntity: EntityDeleteOrUpdateAdapter<AlerteEntity>
  /**
   * The fields are read-only and have no initializers, so each one must be assigned here exactly
   * once, with the database set before the adapters.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAlerteEntity = object : EntityInsertAdapter<AlerteEntity>() {
      // Each `?` is filled by position, so the bind calls below must follow this column order.
      // Parameter 1 is id and parameter 12 is isRead.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `alerte_local` (`id`,`message`,`zone`,`gravite`,`dateEmission`,`dateExpiration`,`maladieId`,`syncStatus`,`isPushNotification`,`isSmsAlert`,`campaignId`,`isRead`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Nullable fields get bindNull rather than a value, so the column holds SQL NULL and reads
      // turn it back into null.
      protected override fun bind(statement: SQLiteStatement, entity: AlerteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.message)
        statement.bindText(3, entity.zone)
        // gravite is a Float widened to a double for storage, so 0.75f is stored as 0.75. Reads
        // narrow it back with toFloat.
        statement.bindDouble(4, entity.gravite.toDouble())
        statement.bindLong(5, entity.dateEmission)
        val _tmpDateExpiration: Long? = entity.dateExpiration
        // A null expiration is stored as NULL, not as 0, so a missing date stays distinguishable
        // from timestamp zero.
        if (_tmpDateExpiration == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDateExpiration)
        }
        val _tmpMaladieId: Int? = entity.maladieId
        if (_tmpMaladieId == null) {
          statement.bindNull(7)
        } else {
          // maladieId is an Int widened to a long. Reads narrow it back with toInt, which
          // round-trips any Int value.
          statement.bindLong(7, _tmpMaladieId.toLong())
        }
        // The column holds the text form produced by Converters, not the enum's ordinal, so the
        // stored value depends only on fromSyncStatus.
        statement.bindText(8, __converters.fromSyncStatus(entity.syncStatus))
        // Booleans become 1 for true and 0 for false. The unread-count and mark-as-read SQL
        // compares against exactly these values.
        val _tmp: Int = if (entity.isPushNotification) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSmsAlert) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpCampaignId: String? = entity.campaignId
        if (_tmpCampaignId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCampaignId)
        }
        val _tmp_2: Int = if (entity.isRead) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
      }
    }
    this.__deleteAdapterOfAlerteEntity = object : EntityDeleteOrUpdateAdapter<AlerteEntity>() {
      // Only the row with this id is removed. If no row matches, the statement changes nothing and
      // no error is raised.
      protected override fun createQuery(): String = "DELETE FROM `alerte_local` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AlerteEntity) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfAlerteEntity = object : EntityDeleteOrUpdateAdapter<AlerteEntity>() {
      // OR ABORT stops this one statement on a constraint violation and undoes its changes. An id
      // with no matching row updates nothing and inserts nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `alerte_local` SET `id` = ?,`message` = ?,`zone` = ?,`gravite` = ?,`dateEmission` = ?,`dateExpiration` = ?,`maladieId` = ?,`syncStatus` = ?,`isPushNotification` = ?,`isSmsAlert` = ?,`campaignId` = ?,`isRead` = ? WHERE `id` = ?"

      // Parameters 1 to 12 repeat the insert adapter's column order. Parameter 13 feeds the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: AlerteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.message)
        statement.bindText(3, entity.zone)
        statement.bindDouble(4, entity.gravite.toDouble())
        statement.bindLong(5, entity.dateEmission)
        val _tmpDateExpiration: Long? = entity.dateExpiration
        if (_tmpDateExpiration == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDateExpiration)
        }
        val _tmpMaladieId: Int? = entity.maladieId
        if (_tmpMaladieId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpMaladieId.toLong())
        }
        statement.bindText(8, __converters.fromSyncStatus(entity.syncStatus))
        val _tmp: Int = if (entity.isPushNotification) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isSmsAlert) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpCampaignId: String? = entity.campaignId
        if (_tmpCampaignId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCampaignId)
        }
        val _tmp_2: Int = if (entity.isRead) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        // The WHERE id and the SET id come from the same value, so an update can never change a
        // row's key.
        statement.bindText(13, entity.id)
      }
    }
  }

  /**
   * Runs as a write inside a transaction on a connection from __db. A matching id replaces the
   * existing row, as configured in the insert adapter.
   */
  public override suspend fun insert(alerte: AlerteEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAlerteEntity.insert(_connection, alerte)
  }

  /**
   * Every entity in the list goes through the insert adapter on the same connection within one
   * transaction, so a failure partway rolls back the earlier inserts in the batch.
   */
  public override suspend fun insertAll(alertes: List<AlerteEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAlerteEntity.insert(_connection, alertes)
  }

  /**
   * Removes the row whose id matches alerte.id, inside a write transaction.
   */
  public override suspend fun delete(alerte: AlerteEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfAlerteEntity.handle(_connection, alerte)
  }

  /**
   * Overwrites the stored row with every field of alerte, matched by id. An alert that was never
   * inserted is not created.
   */
  public override suspend fun update(alerte: AlerteEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfAlerteEntity.handle(_connection, alerte)
  }

  /**
   * Runs the interface's own replaceAll body inside one transaction. Its steps therefore commit
   * together or not at all, and readers never see a half-replaced table.
   */
  public override suspend fun replaceAll(alertes: List<AlerteEntity>): Unit =
      performInTransactionSuspending(__db) {
    super@AlerteDao_Impl.replaceAll(alertes)
  }

  /**
   * Read-only access with no transaction. Returns the alert with this id, or null when no row
   * matches.
   */
  public override suspend fun getById(id: String): AlerteEntity? {
    val _sql: String = "SELECT * FROM alerte_local WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions are looked up by name once, before stepping. A column missing from the
        // result makes getColumnIndexOrThrow throw instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfZone: Int = getColumnIndexOrThrow(_stmt, "zone")
        val _columnIndexOfGravite: Int = getColumnIndexOrThrow(_stmt, "gravite")
        val _columnIndexOfDateEmission: Int = getColumnIndexOrThrow(_stmt, "dateEmission")
        val _columnIndexOfDateExpiration: Int = getColumnIndexOrThrow(_stmt, "dateExpiration")
        val _columnIndexOfMaladieId: Int = getColumnIndexOrThrow(_stmt, "maladieId")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfIsPushNotification: Int = getColumnIndexOrThrow(_stmt, "isPushNotification")
        val _columnIndexOfIsSmsAlert: Int = getColumnIndexOrThrow(_stmt, "isSmsAlert")
        val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _result: AlerteEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpZone: String
          _tmpZone = _stmt.getText(_columnIndexOfZone)
          val _tmpGravite: Float
          // Reverses the double widening done on insert, so a stored 0.75 comes back as 0.75f.
          _tmpGravite = _stmt.getDouble(_columnIndexOfGravite).toFloat()
          val _tmpDateEmission: Long
          _tmpDateEmission = _stmt.getLong(_columnIndexOfDateEmission)
          val _tmpDateExpiration: Long?
          if (_stmt.isNull(_columnIndexOfDateExpiration)) {
            _tmpDateExpiration = null
          } else {
            _tmpDateExpiration = _stmt.getLong(_columnIndexOfDateExpiration)
          }
          val _tmpMaladieId: Int?
          if (_stmt.isNull(_columnIndexOfMaladieId)) {
            _tmpMaladieId = null
          } else {
            // Stored as a long and narrowed back to the entity's Int field.
            _tmpMaladieId = _stmt.getLong(_columnIndexOfMaladieId).toInt()
          }
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncStatus)
          // Decodes the text written by fromSyncStatus. Converters decides what happens with text
          // it does not recognise.
          _tmpSyncStatus = __converters.toSyncStatus(_tmp)
          val _tmpIsPushNotification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPushNotification).toInt()
          // Any nonzero integer reads as true, so 1 gives true and 0 gives false.
          _tmpIsPushNotification = _tmp_1 != 0
          val _tmpIsSmsAlert: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSmsAlert).toInt()
          _tmpIsSmsAlert = _tmp_2 != 0
          val _tmpCampaignId: String?
          if (_stmt.isNull(_columnIndexOfCampaignId)) {
            _tmpCampaignId = null
          } else {
            _tmpCampaignId = _stmt.getText(_columnIndexOfCampaignId)
          }
          val _tmpIsRead: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp_3 != 0
          // Arguments are passed by position in the entity's constructor order, which here matches
          // the table's column order.
          _result = AlerteEntity(_tmpId,_tmpMessage,_tmpZone,_tmpGravite,_tmpDateEmission,_tmpDateExpiration,_tmpMaladieId,_tmpSyncStatus,_tmpIsPushNotification,_tmpIsSmsAlert,_tmpCampaignId,_tmpIsRead)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closed in finally so the prepared statement is released even if binding, stepping or
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every alert with the largest dateEmission first. An empty table gives an empty list,
   * not null.
   */
  public override suspend fun getAll(): List<AlerteEntity> {
    val _sql: String = "SELECT * FROM alerte_local ORDER BY dateEmission DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfZone: Int = getColumnIndexOrThrow(_stmt, "zone")
        val _columnIndexOfGravite: Int = getColumnIndexOrThrow(_stmt, "gravite")
        val _columnIndexOfDateEmission: Int = getColumnIndexOrThrow(_stmt, "dateEmission")
        val _columnIndexOfDateExpiration: Int = getColumnIndexOrThrow(_stmt, "dateExpiration")
        val _columnIndexOfMaladieId: Int = getColumnIndexOrThrow(_stmt, "maladieId")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfIsPushNotification: Int = getColumnIndexOrThrow(_stmt, "isPushNotification")
        val _columnIndexOfIsSmsAlert: Int = getColumnIndexOrThrow(_stmt, "isSmsAlert")
        val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        // Filled in step order, so the list keeps the DESC ordering from the query.
        val _result: MutableList<AlerteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlerteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpZone: String
          _tmpZone = _stmt.getText(_columnIndexOfZone)
          val _tmpGravite: Float
          _tmpGravite = _stmt.getDouble(_columnIndexOfGravite).toFloat()
          val _tmpDateEmission: Long
          _tmpDateEmission = _stmt.getLong(_columnIndexOfDateEmission)
          val _tmpDateExpiration: Long?
          if (_stmt.isNull(_columnIndexOfDateExpiration)) {
            _tmpDateExpiration = null
          } else {
            _tmpDateExpiration = _stmt.getLong(_columnIndexOfDateExpiration)
          }
          val _tmpMaladieId: Int?
          if (_stmt.isNull(_columnIndexOfMaladieId)) {
            _tmpMaladieId = null
          } else {
            _tmpMaladieId = _stmt.getLong(_columnIndexOfMaladieId).toInt()
          }
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = __converters.toSyncStatus(_tmp)
          val _tmpIsPushNotification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPushNotification).toInt()
          _tmpIsPushNotification = _tmp_1 != 0
          val _tmpIsSmsAlert: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSmsAlert).toInt()
          _tmpIsSmsAlert = _tmp_2 != 0
          val _tmpCampaignId: String?
          if (_stmt.isNull(_columnIndexOfCampaignId)) {
            _tmpCampaignId = null
          } else {
            _tmpCampaignId = _stmt.getText(_columnIndexOfCampaignId)
          }
          val _tmpIsRead: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp_3 != 0
          _item = AlerteEntity(_tmpId,_tmpMessage,_tmpZone,_tmpGravite,_tmpDateEmission,_tmpDateExpiration,_tmpMaladieId,_tmpSyncStatus,_tmpIsPushNotification,_tmpIsSmsAlert,_tmpCampaignId,_tmpIsRead)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not suspending. The returned Flow runs the query when collected and runs it again each time
   * alerte_local is written, emitting the full sorted list each time.
   */
  public override fun observeAll(): Flow<List<AlerteEntity>> {
    val _sql: String = "SELECT * FROM alerte_local ORDER BY dateEmission DESC"
    // The table name array tells Room which writes should re-trigger this query. A change to
    // another table does not cause a new emission.
    return createFlow(__db, false, arrayOf("alerte_local")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfZone: Int = getColumnIndexOrThrow(_stmt, "zone")
        val _columnIndexOfGravite: Int = getColumnIndexOrThrow(_stmt, "gravite")
        val _columnIndexOfDateEmission: Int = getColumnIndexOrThrow(_stmt, "dateEmission")
        val _columnIndexOfDateExpiration: Int = getColumnIndexOrThrow(_stmt, "dateExpiration")
        val _columnIndexOfMaladieId: Int = getColumnIndexOrThrow(_stmt, "maladieId")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfIsPushNotification: Int = getColumnIndexOrThrow(_stmt, "isPushNotification")
        val _columnIndexOfIsSmsAlert: Int = getColumnIndexOrThrow(_stmt, "isSmsAlert")
        val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _result: MutableList<AlerteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlerteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpZone: String
          _tmpZone = _stmt.getText(_columnIndexOfZone)
          val _tmpGravite: Float
          _tmpGravite = _stmt.getDouble(_columnIndexOfGravite).toFloat()
          val _tmpDateEmission: Long
          _tmpDateEmission = _stmt.getLong(_columnIndexOfDateEmission)
          val _tmpDateExpiration: Long?
          if (_stmt.isNull(_columnIndexOfDateExpiration)) {
            _tmpDateExpiration = null
          } else {
            _tmpDateExpiration = _stmt.getLong(_columnIndexOfDateExpiration)
          }
          val _tmpMaladieId: Int?
          if (_stmt.isNull(_columnIndexOfMaladieId)) {
            _tmpMaladieId = null
          } else {
            _tmpMaladieId = _stmt.getLong(_columnIndexOfMaladieId).toInt()
          }
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = __converters.toSyncStatus(_tmp)
          val _tmpIsPushNotification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPushNotification).toInt()
          _tmpIsPushNotification = _tmp_1 != 0
          val _tmpIsSmsAlert: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSmsAlert).toInt()
          _tmpIsSmsAlert = _tmp_2 != 0
          val _tmpCampaignId: String?
          if (_stmt.isNull(_columnIndexOfCampaignId)) {
            _tmpCampaignId = null
          } else {
            _tmpCampaignId = _stmt.getText(_columnIndexOfCampaignId)
          }
          val _tmpIsRead: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp_3 != 0
          _item = AlerteEntity(_tmpId,_tmpMessage,_tmpZone,_tmpGravite,_tmpDateEmission,_tmpDateExpiration,_tmpMaladieId,_tmpSyncStatus,_tmpIsPushNotification,_tmpIsSmsAlert,_tmpCampaignId,_tmpIsRead)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every alert whose stored syncStatus text equals the converted form of status. No
   * ordering is applied.
   */
  public override suspend fun getBySyncStatus(status: SyncStatus): List<AlerteEntity> {
    val _sql: String = "SELECT * FROM alerte_local WHERE syncStatus = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The argument goes through the same converter used on insert, so the comparison is text
        // against text and matches only rows written with that status.
        val _tmp: String = __converters.fromSyncStatus(status)
        _stmt.bindText(_argIndex, _tmp)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfZone: Int = getColumnIndexOrThrow(_stmt, "zone")
        val _columnIndexOfGravite: Int = getColumnIndexOrThrow(_stmt, "gravite")
        val _columnIndexOfDateEmission: Int = getColumnIndexOrThrow(_stmt, "dateEmission")
        val _columnIndexOfDateExpiration: Int = getColumnIndexOrThrow(_stmt, "dateExpiration")
        val _columnIndexOfMaladieId: Int = getColumnIndexOrThrow(_stmt, "maladieId")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfIsPushNotification: Int = getColumnIndexOrThrow(_stmt, "isPushNotification")
        val _columnIndexOfIsSmsAlert: Int = getColumnIndexOrThrow(_stmt, "isSmsAlert")
        val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _result: MutableList<AlerteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlerteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpZone: String
          _tmpZone = _stmt.getText(_columnIndexOfZone)
          val _tmpGravite: Float
          _tmpGravite = _stmt.getDouble(_columnIndexOfGravite).toFloat()
          val _tmpDateEmission: Long
          _tmpDateEmission = _stmt.getLong(_columnIndexOfDateEmission)
          val _tmpDateExpiration: Long?
          if (_stmt.isNull(_columnIndexOfDateExpiration)) {
            _tmpDateExpiration = null
          } else {
            _tmpDateExpiration = _stmt.getLong(_columnIndexOfDateExpiration)
          }
          val _tmpMaladieId: Int?
          if (_stmt.isNull(_columnIndexOfMaladieId)) {
            _tmpMaladieId = null
          } else {
            _tmpMaladieId = _stmt.getLong(_columnIndexOfMaladieId).toInt()
          }
          val _tmpSyncStatus: SyncStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = __converters.toSyncStatus(_tmp_1)
          val _tmpIsPushNotification: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPushNotification).toInt()
          _tmpIsPushNotification = _tmp_2 != 0
          val _tmpIsSmsAlert: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSmsAlert).toInt()
          _tmpIsSmsAlert = _tmp_3 != 0
          val _tmpCampaignId: String?
          if (_stmt.isNull(_columnIndexOfCampaignId)) {
            _tmpCampaignId = null
          } else {
            _tmpCampaignId = _stmt.getText(_columnIndexOfCampaignId)
          }
          val _tmpIsRead: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp_4 != 0
          _item = AlerteEntity(_tmpId,_tmpMessage,_tmpZone,_tmpGravite,_tmpDateEmission,_tmpDateExpiration,_tmpMaladieId,_tmpSyncStatus,_tmpIsPushNotification,_tmpIsSmsAlert,_tmpCampaignId,_tmpIsRead)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many push alerts are still unread, and emits again whenever alerte_local changes. A
   * write from markAsRead or markAllPushAsRead therefore updates the count.
   */
  public override fun observeUnreadPushCount(): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM alerte_local WHERE isPushNotification = 1 AND isRead = 0"
    return createFlow(__db, false, arrayOf("alerte_local")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so the result is 0 there. The else
        // branch is a fallback if no row comes back.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only column, the count, read as a long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isRead to 1 for one alert inside a write transaction. An unknown id updates nothing and
   * raises no error.
   */
  public override suspend fun markAsRead(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "UPDATE alerte_local SET isRead = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The only parameter is the id in the WHERE clause. step runs the UPDATE, and its row result
      // is not read.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks every push alert as read in one statement. Rows with isPushNotification 0 keep their
   * current isRead value.
   */
  public override suspend fun markAllPushAsRead(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "UPDATE alerte_local SET isRead = 1 WHERE isPushNotification = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // After this statement the unread push count is 0 until a new unread push alert is inserted
      // or updated in.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row in alerte_local but leaves the table and its schema in place. Observers then
   * receive an empty list and a count of 0.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM alerte_local"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lists no converter classes that the database must supply, because the Converters used above is
   * constructed inside each instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
