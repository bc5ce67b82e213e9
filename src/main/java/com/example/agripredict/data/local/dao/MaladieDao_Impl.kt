/*
 * Implements MaladieDao over maladie_local, where each disease id can have one row per
 * languageCode. Writes go through three adapters keyed on the pair (id, languageCode) or through
 * __execute for bulk deletes; reads use __queryList with a lambda that binds each query's
 * parameters. The two fallback queries choose between a preferred and a fallback language, one per
 * disease and one for the whole table.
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
import com.example.agripredict.data.local.entity.MaladieEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps MaladieEntity to the maladie_local table, keyed on (id, languageCode); bind order follows
 * that table's columns.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class MaladieDao_Impl(
  __db: RoomDatabase,
) : MaladieDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfMaladieEntity: EntityInsertAdapter<MaladieEntity> = object :
      EntityInsertAdapter<MaladieEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `maladie_local` (`id`,`languageCode`,`nomCommun`,`nomScientifique`,`description`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MaladieEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfMaladieEntity: EntityDeleteOrUpdateAdapter<MaladieEntity> = object :
      EntityDeleteOrUpdateAdapter<MaladieEntity>() {
    // Both key parts must match, so deleting one language's row leaves the other translations of
    // that disease in place.
    protected override fun createQuery(): String =
        "DELETE FROM `maladie_local` WHERE `id` = ? AND `languageCode` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: MaladieEntity) {
      // id is an Int widened to Long for binding and narrowed back with toInt when read.
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.languageCode)
    }
  }

  private val __updateAdapterOfMaladieEntity: EntityDeleteOrUpdateAdapter<MaladieEntity> = object :
      EntityDeleteOrUpdateAdapter<MaladieEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `maladie_local` SET `id` = ?,`languageCode` = ?,`nomCommun` = ?,`nomScientifique` = ?,`description` = ? WHERE `id` = ? AND `languageCode` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: MaladieEntity) {
      __bindColumns(statement, entity)
      // Parameters 6 and 7 form the WHERE key; as SET writes the same pair, an update cannot
      // change the key.
      statement.bindLong(6, entity.id.toLong())
      statement.bindText(7, entity.languageCode)
    }
  }

  /**
   * Shared by insert and update, so positions 1 to 5 must match both column lists.
   */
  private fun __bindColumns(statement: SQLiteStatement, entity: MaladieEntity) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.languageCode)
    statement.bindText(3, entity.nomCommun)
    statement.bindText(4, entity.nomScientifique)
    statement.bindText(5, entity.description)
  }

  public override suspend fun insert(maladie: MaladieEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMaladieEntity.insert(_connection, maladie)
  }

  /** The whole list goes in one transaction: every row is written or none is. */
  public override suspend fun insertAll(maladies: List<MaladieEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMaladieEntity.insert(_connection, maladies)
  }

  public override suspend fun update(maladie: MaladieEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfMaladieEntity.handle(_connection, maladie)
  }

  public override suspend fun delete(maladie: MaladieEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfMaladieEntity.handle(_connection, maladie)
  }

  /**
   * Matches id in any language; with LIMIT 1 and no ORDER BY, which translation comes back when
   * several exist is left to SQLite.
   */
  public override suspend fun getById(id: Int): MaladieEntity? = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM maladie_local WHERE id = ? LIMIT 1") {
      it.bindLong(1, id.toLong())
    }.firstOrNull()
  }

  /**
   * No placeholder, so the empty bind lambda does nothing; rows come back in SQLite's order.
   */
  public override suspend fun getAll(): List<MaladieEntity> = performSuspending(__db, true, false) {
      _connection ->
    __queryList(_connection, "SELECT * FROM maladie_local") {}
  }

  public override fun observeAll(): Flow<List<MaladieEntity>> = createFlow(__db, false,
      arrayOf("maladie_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM maladie_local") {}
  }

  /**
   * Clears every language at once.
   */
  public override suspend fun deleteAll(): Unit = __execute("DELETE FROM maladie_local") {}

  public override suspend fun countByLanguage(languageCode: String): Int = performSuspending(__db,
      true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT COUNT(*) FROM maladie_local WHERE languageCode = ?")
    try {
      _stmt.bindText(1, languageCode)
      // COUNT(*) always yields one row, giving 0 for a language with no rows.
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one language's rows, leaving other languages untouched.
   */
  public override suspend fun deleteByLanguage(languageCode: String): Unit =
      __execute("DELETE FROM maladie_local WHERE languageCode = ?") { it.bindText(1, languageCode) }

  /**
   * IN restricts the rows to the two languages and the CASE sorts the preferred one first, so
   * LIMIT 1 picks it when present: for id 3 with preferred en and fallback fr, rows in both give
   * en, only fr gives fr, neither gives null.
   */
  public override suspend fun getByIdWithFallback(
    id: Int,
    preferredLanguage: String,
    fallbackLanguage: String,
  ): MaladieEntity? = performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM maladie_local WHERE id = ? AND languageCode IN (?, ?) " +
        "ORDER BY CASE WHEN languageCode = ? THEN 0 ELSE 1 END LIMIT 1") {
      // The preferred language is bound twice, once in IN and once in the CASE, so the four binds
      // must stay in this order.
      it.bindLong(1, id.toLong())
      it.bindText(2, preferredLanguage)
      it.bindText(3, fallbackLanguage)
      it.bindText(4, preferredLanguage)
    }.firstOrNull()
  }

  /**
   * The choice is made for the whole table, not per disease: if any row exists in the preferred
   * language only preferred rows are emitted, otherwise only fallback rows; with 10 fr rows, 2 en
   * rows and en preferred, the list holds the 2 en rows.
   */
  public override fun observeByLanguageWithFallback(
    preferredLanguage: String,
    fallbackLanguage: String,
  ): Flow<List<MaladieEntity>> = createFlow(__db, false, arrayOf("maladie_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM maladie_local WHERE languageCode = CASE WHEN EXISTS " +
        "(SELECT 1 FROM maladie_local WHERE languageCode = ?) THEN ? ELSE ? END") {
      it.bindText(1, preferredLanguage)
      it.bindText(2, preferredLanguage)
      it.bindText(3, fallbackLanguage)
    }
  }

  /**
   * Runs one write statement in a write transaction and always closes it.
   */
  private suspend fun __execute(_sql: String, _bind: (SQLiteStatement) -> Unit): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _bind(_stmt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun __queryList(
    _connection: SQLiteConnection,
    _sql: String,
    _bind: (SQLiteStatement) -> Unit,
  ): List<MaladieEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _bind(_stmt)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLanguageCode: Int = getColumnIndexOrThrow(_stmt, "languageCode")
      val _columnIndexOfNomCommun: Int = getColumnIndexOrThrow(_stmt, "nomCommun")
      val _columnIndexOfNomScientifique: Int = getColumnIndexOrThrow(_stmt, "nomScientifique")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _result: MutableList<MaladieEntity> = mutableListOf()
      while (_stmt.step()) {
        // Columns are matched by name above, but constructor arguments here are positional in
        // MaladieEntity's order.
        _result.add(MaladieEntity(
            _stmt.getLong(_columnIndexOfId).toInt(),
            _stmt.getText(_columnIndexOfLanguageCode),
            _stmt.getText(_columnIndexOfNomCommun),
            _stmt.getText(_columnIndexOfNomScientifique),
            _stmt.getText(_columnIndexOfDescription)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /** Empty because every column maps directly to Int or String. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
