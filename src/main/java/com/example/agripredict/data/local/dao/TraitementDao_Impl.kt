/*
 * Stores treatments per disease and per language in traitement_local, where id together with
 * languageCode identifies a row. Single and batch inserts, update and delete go through adapters
 * that share __bindColumns. deleteAll and deleteByLanguage go through __execute, and all of these
 * run inside a write transaction. Every row read goes through __queryList, which takes a lambda so
 * each caller binds its own parameters before the columns are mapped. getByMaladieIdWithFallback
 * keeps one language per treatment.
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
import com.example.agripredict.data.local.entity.TraitementEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps TraitementEntity to the traitement_local table, keyed on (id, languageCode); bind order
 * follows that table's columns. The table has no priority column, so lists are ordered by id.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TraitementDao_Impl(
  __db: RoomDatabase,
) : TraitementDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfTraitementEntity: EntityInsertAdapter<TraitementEntity> = object :
      EntityInsertAdapter<TraitementEntity>() {
    // OR REPLACE means that inserting a treatment again in the same language overwrites it, while
    // the same id in another language adds a separate row.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `traitement_local` (`id`,`titre`,`description`,`dosage`,`maladieId`,`languageCode`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: TraitementEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfTraitementEntity: EntityDeleteOrUpdateAdapter<TraitementEntity> =
      object : EntityDeleteOrUpdateAdapter<TraitementEntity>() {
    protected override fun createQuery(): String =
        "DELETE FROM `traitement_local` WHERE `id` = ? AND `languageCode` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TraitementEntity) {
      // Both parts of the key are bound, so a delete removes only the row in entity.languageCode
      // and the other translations stay.
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.languageCode)
    }
  }

  private val __updateAdapterOfTraitementEntity: EntityDeleteOrUpdateAdapter<TraitementEntity> =
      object : EntityDeleteOrUpdateAdapter<TraitementEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `traitement_local` SET `id` = ?,`titre` = ?,`description` = ?,`dosage` = ?,`maladieId` = ?,`languageCode` = ? WHERE `id` = ? AND `languageCode` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TraitementEntity) {
      __bindColumns(statement, entity)
      // Parameters 7 and 8 find the row by the same id and languageCode that parameters 1 and 6
      // write, so an update never moves a row to another key.
      statement.bindLong(7, entity.id.toLong())
      statement.bindText(8, entity.languageCode)
    }
  }

  private fun __bindColumns(statement: SQLiteStatement, entity: TraitementEntity) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.titre)
    statement.bindText(3, entity.description)
    statement.bindText(4, entity.dosage)
    statement.bindLong(5, entity.maladieId.toLong())
    statement.bindText(6, entity.languageCode)
  }

  public override suspend fun insert(traitement: TraitementEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfTraitementEntity.insert(_connection, traitement)
  }

  /**
   * All rows are inserted in one transaction, so if one fails none are kept; an empty list writes
   * nothing.
   */
  public override suspend fun insertAll(traitements: List<TraitementEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTraitementEntity.insert(_connection, traitements)
  }

  public override suspend fun update(traitement: TraitementEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfTraitementEntity.handle(_connection, traitement)
  }

  public override suspend fun delete(traitement: TraitementEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfTraitementEntity.handle(_connection, traitement)
  }

  /**
   * Returns the rows in every language for the disease, so a treatment stored in two languages
   * appears twice.
   */
  public override suspend fun getByMaladieId(maladieId: Int): List<TraitementEntity> =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM traitement_local WHERE maladieId = ? ORDER BY id ASC") {
      it.bindLong(1, maladieId.toLong())
    }
  }

  /**
   * Each treatment comes once: in the preferred language when that row exists, else in the
   * fallback language. Preferred rows come first.
   */
  public override suspend fun getByMaladieIdWithFallback(
    maladieId: Int,
    preferredLanguage: String,
    fallbackLanguage: String,
  ): List<TraitementEntity> = performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM traitement_local AS t WHERE t.maladieId = ? AND " +
        "(t.languageCode = ? OR (t.languageCode = ? AND NOT EXISTS (SELECT 1 FROM traitement_local " +
        "AS p WHERE p.id = t.id AND p.languageCode = ?))) " +
        "ORDER BY CASE t.languageCode WHEN ? THEN 1 ELSE 2 END, t.id ASC") {
      // Placeholders in order are maladieId, the preferred language, the fallback language, the
      // preferred language for NOT EXISTS, and the preferred language for ORDER BY CASE. For
      // example, take rows (1, fr), (1, en) and (2, en) with preferred fr and fallback en. (1, fr)
      // matches the first test, (1, en) is dropped because (1, fr) exists, and (2, en) is kept.
      // The CASE ranks them 1 then 2, giving (1, fr), (2, en).
      it.bindLong(1, maladieId.toLong())
      it.bindText(2, preferredLanguage)
      it.bindText(3, fallbackLanguage)
      it.bindText(4, preferredLanguage)
      it.bindText(5, preferredLanguage)
    }
  }

  public override suspend fun getById(id: Int): TraitementEntity? = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM traitement_local WHERE id = ? LIMIT 1") {
      // The WHERE names no language and there is no ORDER BY, so when translations exist the
      // returned row can be in any of them.
      it.bindLong(1, id.toLong())
    }.firstOrNull()
  }

  /**
   * Sorted by maladieId then id; rows that share both, which are translations, come in no set
   * order.
   */
  public override suspend fun getAll(): List<TraitementEntity> = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM traitement_local ORDER BY maladieId, id") {}
  }

  public override fun observeAll(): Flow<List<TraitementEntity>> = createFlow(__db, false,
      arrayOf("traitement_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM traitement_local ORDER BY maladieId, id") {}
  }

  /**
   * Removes every row in all languages inside one write transaction.
   */
  public override suspend fun deleteAll(): Unit = __execute("DELETE FROM traitement_local") {}

  /**
   * Removes only that language's rows; an unknown code removes nothing.
   */
  public override suspend fun deleteByLanguage(languageCode: String): Unit =
      __execute("DELETE FROM traitement_local WHERE languageCode = ?") {
    it.bindText(1, languageCode)
  }

  public override suspend fun countByLanguage(languageCode: String): Int = performSuspending(__db,
      true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT COUNT(*) FROM traitement_local WHERE languageCode = ?")
    try {
      _stmt.bindText(1, languageCode)
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  /**
   * Prepares the statement, binds through _bind, steps once and closes it; this serves writes that
   * return no rows, and performSuspending opens the transaction around them.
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
  ): List<TraitementEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // The bind lambda runs before the column lookup, so placeholders are set before the first
      // step; callers with no placeholder pass an empty lambda.
      _bind(_stmt)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitre: Int = getColumnIndexOrThrow(_stmt, "titre")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
      val _columnIndexOfMaladieId: Int = getColumnIndexOrThrow(_stmt, "maladieId")
      val _columnIndexOfLanguageCode: Int = getColumnIndexOrThrow(_stmt, "languageCode")
      val _result: MutableList<TraitementEntity> = mutableListOf()
      while (_stmt.step()) {
        // id and maladieId are stored as integers and narrowed back with toInt. Arguments are
        // positional and follow TraitementEntity's parameter order.
        _result.add(TraitementEntity(
            _stmt.getLong(_columnIndexOfId).toInt(),
            _stmt.getText(_columnIndexOfTitre),
            _stmt.getText(_columnIndexOfDescription),
            _stmt.getText(_columnIndexOfDosage),
            _stmt.getLong(_columnIndexOfMaladieId).toInt(),
            _stmt.getText(_columnIndexOfLanguageCode)))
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
