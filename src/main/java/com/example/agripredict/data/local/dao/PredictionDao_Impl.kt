/*
 * Stores and reads PredictionEntity rows in prediction_local. Insert, update and delete go through
 * adapters that share __bindColumns and run in a transaction on a writable connection. getById,
 * getByDiagnosticId and getAll read through __queryList on a read-only connection. observeAll
 * re-runs the full query each time prediction_local is invalidated. confidence is kept as a Double
 * column, timestamp as an integer and maladieId as a nullable integer.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.entity.PredictionEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps PredictionEntity to the prediction_local table; bind order follows that table's columns.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PredictionDao_Impl(
  __db: RoomDatabase,
) : PredictionDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfPredictionEntity: EntityInsertAdapter<PredictionEntity> = object :
      EntityInsertAdapter<PredictionEntity>() {
    // OR REPLACE means a prediction with an existing id replaces the stored row instead of
    // failing.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `prediction_local` (`id`,`label`,`confidence`,`timestamp`,`modelVersion`,`diagnosticId`,`maladieId`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PredictionEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfPredictionEntity: EntityDeleteOrUpdateAdapter<PredictionEntity> =
      object : EntityDeleteOrUpdateAdapter<PredictionEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `prediction_local` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PredictionEntity) {
      statement.bindText(1, entity.id)
    }
  }

  private val __updateAdapterOfPredictionEntity: EntityDeleteOrUpdateAdapter<PredictionEntity> =
      object : EntityDeleteOrUpdateAdapter<PredictionEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `prediction_local` SET `id` = ?,`label` = ?,`confidence` = ?,`timestamp` = ?,`modelVersion` = ?,`diagnosticId` = ?,`maladieId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PredictionEntity) {
      __bindColumns(statement, entity)
      // Parameter 8 is the WHERE id, bound from the same entity.id as parameter 1, so the update
      // never changes the key.
      statement.bindText(8, entity.id)
    }
  }

  private fun __bindColumns(statement: SQLiteStatement, entity: PredictionEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.label)
    // Float widens to Double exactly, and toFloat on read gives the original value back.
    statement.bindDouble(3, entity.confidence.toDouble())
    statement.bindLong(4, entity.timestamp)
    statement.bindText(5, entity.modelVersion)
    statement.bindText(6, entity.diagnosticId)
    val _tmpMaladieId: Int? = entity.maladieId
    // A null maladieId is stored as SQL NULL so it reads back as null instead of 0.
    if (_tmpMaladieId == null) statement.bindNull(7) else statement.bindLong(7, _tmpMaladieId.toLong())
  }

  public override suspend fun insert(prediction: PredictionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPredictionEntity.insert(_connection, prediction)
  }

  /**
   * A prediction whose id has no row is left out; nothing changes and no error is raised.
   */
  public override suspend fun update(prediction: PredictionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfPredictionEntity.handle(_connection, prediction)
  }

  public override suspend fun delete(prediction: PredictionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfPredictionEntity.handle(_connection, prediction)
  }

  /**
   * id is the key, so there is at most one row; an unknown id gives null.
   */
  public override suspend fun getById(id: String): PredictionEntity? = performSuspending(__db,
      true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM prediction_local WHERE id = ?", id).firstOrNull()
  }

  /**
   * With no ORDER BY, if several predictions share a diagnosticId, the one returned is whichever
   * row SQLite yields first; no match gives null.
   */
  public override suspend fun getByDiagnosticId(diagnosticId: String): PredictionEntity? =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM prediction_local WHERE diagnosticId = ?", diagnosticId)
        .firstOrNull()
  }

  /**
   * null tells __queryList to bind nothing, which matches a query with no ? placeholder.
   */
  public override suspend fun getAll(): List<PredictionEntity> = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM prediction_local", null)
  }

  /**
   * Emits the whole table on collection and again after any write to prediction_local.
   */
  public override fun observeAll(): Flow<List<PredictionEntity>> = createFlow(__db, false,
      arrayOf("prediction_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM prediction_local", null)
  }

  /** Binds [_arg], when given, to the only parameter of [_sql]. */
  private fun __queryList(
    _connection: SQLiteConnection,
    _sql: String,
    _arg: String?,
  ): List<PredictionEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      if (_arg != null) _stmt.bindText(1, _arg)
      // Indexes are looked up by name once per query, and getColumnIndexOrThrow throws if a column
      // is absent.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
      val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfModelVersion: Int = getColumnIndexOrThrow(_stmt, "modelVersion")
      val _columnIndexOfDiagnosticId: Int = getColumnIndexOrThrow(_stmt, "diagnosticId")
      val _columnIndexOfMaladieId: Int = getColumnIndexOrThrow(_stmt, "maladieId")
      val _result: MutableList<PredictionEntity> = mutableListOf()
      while (_stmt.step()) {
        // toFloat undoes the widening done in __bindColumns. maladieId tests isNull first because
        // getLong reads NULL as 0, which would look like a real disease id.
        _result.add(PredictionEntity(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfLabel),
            _stmt.getDouble(_columnIndexOfConfidence).toFloat(),
            _stmt.getLong(_columnIndexOfTimestamp),
            _stmt.getText(_columnIndexOfModelVersion),
            _stmt.getText(_columnIndexOfDiagnosticId),
            if (_stmt.isNull(_columnIndexOfMaladieId)) null else
                _stmt.getLong(_columnIndexOfMaladieId).toInt()))
      }
      return _result
    } finally {
      // Closes the statement whether the loop finishes or a getter throws.
      _stmt.close()
    }
  }

  public companion object {
    /** Empty because every column maps directly to String, Float, Long or Int. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
