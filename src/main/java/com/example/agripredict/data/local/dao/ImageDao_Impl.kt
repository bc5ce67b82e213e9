/*
 * Implements ImageDao with three reusable statement adapters for insert, update and delete, and
 * one row mapper shared by the point query, the per-diagnosis list and the unfiltered list and
 * Flow. Insert and update both bind through __bindColumns, so the column order lives in one place;
 * each write runs in its own write transaction.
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
import com.example.agripredict.data.local.entity.ImageEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps ImageEntity to the image_local table; bind order follows that table's columns.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ImageDao_Impl(
  __db: RoomDatabase,
) : ImageDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfImageEntity: EntityInsertAdapter<ImageEntity> = object :
      EntityInsertAdapter<ImageEntity>() {
    // INSERT OR REPLACE means an existing id is overwritten in full rather than rejected.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `image_local` (`id`,`path`,`resolution`,`timestamp`,`diagnosticId`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ImageEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfImageEntity: EntityDeleteOrUpdateAdapter<ImageEntity> = object :
      EntityDeleteOrUpdateAdapter<ImageEntity>() {
    // Deletes by id only; the other fields of the entity passed in are ignored.
    protected override fun createQuery(): String = "DELETE FROM `image_local` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ImageEntity) {
      statement.bindText(1, entity.id)
    }
  }

  private val __updateAdapterOfImageEntity: EntityDeleteOrUpdateAdapter<ImageEntity> = object :
      EntityDeleteOrUpdateAdapter<ImageEntity>() {
    // UPDATE OR ABORT changes the row whose id matches; if none matches nothing is written, and a
    // constraint failure aborts the statement with an exception.
    protected override fun createQuery(): String = "UPDATE OR ABORT `image_local` SET `id` = ?,`path` = ?,`resolution` = ?,`timestamp` = ?,`diagnosticId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ImageEntity) {
      __bindColumns(statement, entity)
      // Parameter 6 is the WHERE id; since SET writes the same id, an update never moves a row to
      // a new key.
      statement.bindText(6, entity.id)
    }
  }

  /**
   * Positions 1 to 5 must match the column list of both the insert and the update statement, as
   * both call this.
   */
  private fun __bindColumns(statement: SQLiteStatement, entity: ImageEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.path)
    statement.bindText(3, entity.resolution)
    statement.bindLong(4, entity.timestamp)
    statement.bindText(5, entity.diagnosticId)
  }

  public override suspend fun insert(image: ImageEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfImageEntity.insert(_connection, image)
  }

  /**
   * The update adapter reports how many rows changed, but that count is dropped here.
   */
  public override suspend fun update(image: ImageEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfImageEntity.handle(_connection, image)
  }

  public override suspend fun delete(image: ImageEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfImageEntity.handle(_connection, image)
  }

  /**
   * Null when no image has that id.
   */
  public override suspend fun getById(id: String): ImageEntity? = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM image_local WHERE id = ?", id).firstOrNull()
  }

  /**
   * Returns an empty list when the diagnosis has no images.
   */
  public override suspend fun getByDiagnosticId(diagnosticId: String): List<ImageEntity> =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM image_local WHERE diagnosticId = ?", diagnosticId)
  }

  /**
   * No ORDER BY, so row order is whatever SQLite returns.
   */
  public override suspend fun getAll(): List<ImageEntity> = performSuspending(__db, true, false) {
      _connection ->
    __queryList(_connection, "SELECT * FROM image_local", null)
  }

  /**
   * Re-runs whenever image_local is written, including by the insert, update and delete above.
   */
  public override fun observeAll(): Flow<List<ImageEntity>> = createFlow(__db, false,
      arrayOf("image_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM image_local", null)
  }

  /** Binds [_arg], when given, to the only parameter of [_sql]. */
  private fun __queryList(
    _connection: SQLiteConnection,
    _sql: String,
    _arg: String?,
  ): List<ImageEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // The unfiltered queries pass null and have no placeholder, so nothing is bound.
      if (_arg != null) _stmt.bindText(1, _arg)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfResolution: Int = getColumnIndexOrThrow(_stmt, "resolution")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfDiagnosticId: Int = getColumnIndexOrThrow(_stmt, "diagnosticId")
      val _result: MutableList<ImageEntity> = mutableListOf()
      while (_stmt.step()) {
        // Arguments follow ImageEntity's constructor order; timestamp is the only Long column.
        _result.add(ImageEntity(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfPath),
            _stmt.getText(_columnIndexOfResolution),
            _stmt.getLong(_columnIndexOfTimestamp),
            _stmt.getText(_columnIndexOfDiagnosticId)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /** Empty because every column maps directly to String or Long. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
