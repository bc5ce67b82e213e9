/*
 * Implements DiagnosticDao with prepared SQLite statements: writes run through performSuspending
 * in a write transaction, single reads and lists go through the shared row mapper __queryList, and
 * observeByUserId wraps the same mapper in a Flow that Room re-runs when diagnostic_local changes.
 * Every statement is closed in a finally block, so a failing bind or step never leaves it open.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.Converters
import com.example.agripredict.data.local.entity.DiagnosticEntity
import com.example.agripredict.sync.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps DiagnosticEntity to the diagnostic_local table; bind order follows that table's columns.
 * syncStatus goes through Converters on write and in every filter, so both compare equal.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class DiagnosticDao_Impl(
  __db: RoomDatabase,
) : DiagnosticDao {
  private val __db: RoomDatabase = __db

  /** This DAO creates its own Converters instance, so getRequiredConverters is empty. */
  private val __converters: Converters = Converters()

  /**
   * Built once per DAO and reused for every insert; the OR REPLACE in its SQL carries out the
   * conflict rule declared on DiagnosticDao.insert.
   */
  private val __insertAdapterOfDiagnosticEntity: EntityInsertAdapter<DiagnosticEntity> = object :
      EntityInsertAdapter<DiagnosticEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `diagnostic_local` (`id`,`userId`,`date`,`syncStatus`,`cloudId`,`parcelleId`,`imageId`,`predictionId`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    // Positions 1 to 10 must line up with the column list in createQuery; a swapped index would
    // write values into the wrong columns without any error.
    protected override fun bind(statement: SQLiteStatement, entity: DiagnosticEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.userId)
      statement.bindLong(3, entity.date)
      statement.bindText(4, __converters.fromSyncStatus(entity.syncStatus))
      __bindNullableText(statement, 5, entity.cloudId)
      __bindNullableText(statement, 6, entity.parcelleId)
      __bindNullableText(statement, 7, entity.imageId)
      __bindNullableText(statement, 8, entity.predictionId)
      statement.bindLong(9, entity.createdAt)
      statement.bindLong(10, entity.updatedAt)
    }
  }

  /**
   * Used for the four nullable references, since bindText only accepts a non-null String and a
   * null value must become SQL NULL.
   */
  private fun __bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) statement.bindNull(index) else statement.bindText(index, value)
  }

  /**
   * The two flags ask for a writable connection inside a transaction, so the row is written
   * completely or not at all.
   */
  public override suspend fun insert(diagnostic: DiagnosticEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDiagnosticEntity.insert(_connection, diagnostic)
  }

  /**
   * Reuses the list mapper and takes the first row, giving null when the id is absent.
   */
  public override suspend fun getById(id: String): DiagnosticEntity? = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM diagnostic_local WHERE id = ?") { it.bindText(1, id) }
        .firstOrNull()
  }

  public override suspend fun getByUserId(userId: String): List<DiagnosticEntity> =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM diagnostic_local WHERE userId = ? ORDER BY date DESC") {
      it.bindText(1, userId)
    }
  }

  /**
   * createFlow watches only diagnostic_local, so writes to other tables do not re-run this query;
   * each emission is a freshly built list.
   */
  public override fun observeByUserId(userId: String): Flow<List<DiagnosticEntity>> =
      createFlow(__db, false, arrayOf("diagnostic_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM diagnostic_local WHERE userId = ? ORDER BY date DESC") {
      it.bindText(1, userId)
    }
  }

  public override suspend fun getBySyncStatus(status: SyncStatus): List<DiagnosticEntity> =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM diagnostic_local WHERE syncStatus = ? ORDER BY date ASC") {
      it.bindText(1, __converters.fromSyncStatus(status))
    }
  }

  public override suspend fun getPendingSync(userId: String): List<DiagnosticEntity> =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection,
        "SELECT * FROM diagnostic_local WHERE userId = ? AND syncStatus = ? ORDER BY date ASC") {
      it.bindText(1, userId)
      // PENDING goes through the same converter as insert, so the filter matches what was stored.
      it.bindText(2, __converters.fromSyncStatus(SyncStatus.PENDING))
    }
  }

  public override suspend fun getPendingCount(userId: String): Int = performSuspending(__db, true,
      false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(
        "SELECT COUNT(*) FROM diagnostic_local WHERE userId = ? AND syncStatus = ?")
    try {
      _stmt.bindText(1, userId)
      _stmt.bindText(2, __converters.fromSyncStatus(SyncStatus.PENDING))
      // COUNT(*) always yields one row; the 0 branch only covers step returning false.
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateSyncStatus(
    id: String,
    status: SyncStatus,
    updatedAt: Long,
  ): Unit = __execute("UPDATE diagnostic_local SET syncStatus = ?, updatedAt = ? WHERE id = ?") {
    // Bind order follows the placeholders: status, then time, then the id in the WHERE clause.
    it.bindText(1, __converters.fromSyncStatus(status))
    it.bindLong(2, updatedAt)
    it.bindText(3, id)
  }

  public override suspend fun markAsSynced(
    id: String,
    cloudId: String,
    updatedAt: Long,
  ): Unit = __execute(
      "UPDATE diagnostic_local SET syncStatus = ?, cloudId = ?, updatedAt = ? WHERE id = ?") {
    it.bindText(1, __converters.fromSyncStatus(SyncStatus.SYNCED))
    it.bindText(2, cloudId)
    it.bindLong(3, updatedAt)
    it.bindText(4, id)
  }

  /**
   * Only userId changes; syncStatus and updatedAt stay as they were, so the move alone neither
   * ages nor re-queues the row.
   */
  public override suspend fun updateUserId(id: String, newUserId: String): Unit =
      __execute("UPDATE diagnostic_local SET userId = ? WHERE id = ?") {
    it.bindText(1, newUserId)
    it.bindText(2, id)
  }

  public override suspend fun getIdsByStatusBefore(
    status: SyncStatus,
    before: Long,
    limit: Int,
  ): List<String> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(
        "SELECT id FROM diagnostic_local WHERE syncStatus = ? AND updatedAt < ? ORDER BY updatedAt ASC LIMIT ?")
    try {
      _stmt.bindText(1, __converters.fromSyncStatus(status))
      _stmt.bindLong(2, before)
      // limit is widened to Long for binding; for example status SYNCED, before set to now minus
      // one day and limit 20 returns up to 20 ids, least recently updated first.
      _stmt.bindLong(3, limit.toLong())
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        // Only id is selected, so the text is read from column 0.
        _result.add(_stmt.getText(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * A missing id deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String): Unit =
      __execute("DELETE FROM diagnostic_local WHERE id = ?") { it.bindText(1, id) }

  /** Runs one write statement in its own transaction. */
  private suspend fun __execute(_sql: String, _bind: (SQLiteStatement) -> Unit): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _bind(_stmt)
      // step runs the statement once; its result and the number of changed rows are discarded, so
      // an id that matches nothing passes silently.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __queryList(
    _connection: SQLiteConnection,
    _sql: String,
    _bind: (SQLiteStatement) -> Unit,
  ): List<DiagnosticEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _bind(_stmt)
      // Columns are looked up by name, so SELECT * may return them in any order; a missing column
      // throws before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
      val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _columnIndexOfParcelleId: Int = getColumnIndexOrThrow(_stmt, "parcelleId")
      val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
      val _columnIndexOfPredictionId: Int = getColumnIndexOrThrow(_stmt, "predictionId")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _result: MutableList<DiagnosticEntity> = mutableListOf()
      while (_stmt.step()) {
        // Arguments are positional and must follow DiagnosticEntity's constructor order;
        // syncStatus is turned back from text by the same Converters used when binding.
        _result.add(DiagnosticEntity(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfUserId),
            _stmt.getLong(_columnIndexOfDate),
            __converters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus)),
            __nullableText(_stmt, _columnIndexOfCloudId),
            __nullableText(_stmt, _columnIndexOfParcelleId),
            __nullableText(_stmt, _columnIndexOfImageId),
            __nullableText(_stmt, _columnIndexOfPredictionId),
            _stmt.getLong(_columnIndexOfCreatedAt),
            _stmt.getLong(_columnIndexOfUpdatedAt)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Checks isNull first so SQL NULL comes back as Kotlin null for the nullable fields.
   */
  private fun __nullableText(_stmt: SQLiteStatement, index: Int): String? =
      if (_stmt.isNull(index)) null else _stmt.getText(index)

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
