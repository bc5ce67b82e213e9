/*
 * Implements ExpertDao for the expert_local table of a RoomDatabase. Writes go through one shared
 * insert adapter whose statement replaces conflicting rows. Reads prepare a SELECT, find each of
 * the six columns by name, build one ExpertEntity per row and close the statement in a finally
 * block. Every call hands its work to Room's performSuspending or createFlow on the same database,
 * with flags that choose a read-only connection or a write transaction. replaceAll runs
 * ExpertDao's own default body inside one transaction.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.entity.ExpertEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate", "LocalVariableName",
	"RedundantNullable", "RedundantUnitReturnType", "PropertyName",
	"RemoveRedundantQualifierName", "EnumEntryName", "LocalVariableName", "WrongEqualsTypeParam")
/**
 * The database handle is the only state. Each method passes it to Room's helpers, which supply a
 * connection for the block and release it afterwards, so the class itself holds no open statements
 * between calls.
 */
internal class ExpertDao_Impl(
	private val __db: RoomDatabase,
) : ExpertDao {
	/**
	 * INSERT OR REPLACE deletes any stored row that conflicts on a primary-key or unique column
	 * and writes the new one, so insert and insertAll act as upserts instead of failing on
	 * duplicates.
	 */
	private val insertAdapterOfExpertEntity: EntityInsertAdapter<ExpertEntity> = object : EntityInsertAdapter<ExpertEntity>() {
		protected override fun createQuery(): String = "INSERT OR REPLACE INTO `expert_local` (`id`,`nom`,`specialite`,`telephone`,`commune`,`syncedAt`) VALUES (?,?,?,?,?,?)"

		// The placeholder indices 1 to 6 follow the column list in createQuery. Reordering one
		// without the other would write values into the wrong columns.
		protected override fun bind(statement: SQLiteStatement, entity: ExpertEntity) {
			statement.bindText(1, entity.id)
			statement.bindText(2, entity.nom)
			statement.bindText(3, entity.specialite)
			statement.bindText(4, entity.telephone)
			statement.bindText(5, entity.commune)
			statement.bindLong(6, entity.syncedAt)
		}
	}

	/**
	 * The flags false and true ask for a write connection and run the insert inside a transaction.
	 */
	public override suspend fun insert(expert: ExpertEntity): Unit = performSuspending(__db, false, true) { _connection ->
		insertAdapterOfExpertEntity.insert(_connection, expert)
	}

	/**
	 * The whole list goes through one transaction, so a failure part-way rolls back every row of
	 * the batch. An empty list writes nothing. If two items in the list conflict, the later one
	 * replaces the earlier.
	 */
	public override suspend fun insertAll(experts: List<ExpertEntity>): Unit = performSuspending(__db, false, true) { _connection ->
		insertAdapterOfExpertEntity.insert(_connection, experts)
	}

	/**
	 * Every statement that ExpertDao's default replaceAll issues commits or rolls back as one
	 * unit, so readers never see a half-replaced table.
	 */
	public override suspend fun replaceAll(experts: List<ExpertEntity>): Unit = performInTransactionSuspending(__db) {
		val _methodCallResult = super@ExpertDao_Impl.replaceAll(experts)
		_methodCallResult
	}

	public override suspend fun getAll(): List<ExpertEntity> {
		// Rows come back sorted by nom, ascending.
		val _sql: String = "SELECT * FROM expert_local ORDER BY nom ASC"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				// Column positions are resolved once, before the loop, so the column order of
				// SELECT * does not matter. A missing column throws instead of reading the wrong
				// data.
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
				val _columnIndexOfSpecialite: Int = getColumnIndexOrThrow(_stmt, "specialite")
				val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
				val _columnIndexOfCommune: Int = getColumnIndexOrThrow(_stmt, "commune")
				val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "syncedAt")
				val _result: MutableList<ExpertEntity> = mutableListOf()
				// step() returns false after the last row, so an empty table yields an empty list.
				while (_stmt.step()) {
					val _item: ExpertEntity
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpNom: String
					_tmpNom = _stmt.getText(_columnIndexOfNom)
					val _tmpSpecialite: String
					_tmpSpecialite = _stmt.getText(_columnIndexOfSpecialite)
					val _tmpTelephone: String
					_tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
					val _tmpCommune: String
					_tmpCommune = _stmt.getText(_columnIndexOfCommune)
					val _tmpSyncedAt: Long
					_tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
					_item = ExpertEntity(_tmpId,_tmpNom,_tmpSpecialite,_tmpTelephone,_tmpCommune,_tmpSyncedAt)
					_result.add(_item)
				}
				_result
			} finally {
				// Closing in finally releases the statement even when reading a column throws.
				_stmt.close()
			}
		}
	}

	/**
	 * The returned Flow is cold. createFlow runs the query when it is collected and again whenever
	 * expert_local is changed through this database, emitting each time a fresh list sorted by
	 * nom.
	 */
	public override fun observeAll(): Flow<List<ExpertEntity>> {
		val _sql: String = "SELECT * FROM expert_local ORDER BY nom ASC"
		return createFlow(__db, false, arrayOf("expert_local")) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
				val _columnIndexOfSpecialite: Int = getColumnIndexOrThrow(_stmt, "specialite")
				val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
				val _columnIndexOfCommune: Int = getColumnIndexOrThrow(_stmt, "commune")
				val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "syncedAt")
				val _result: MutableList<ExpertEntity> = mutableListOf()
				while (_stmt.step()) {
					val _item: ExpertEntity
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpNom: String
					_tmpNom = _stmt.getText(_columnIndexOfNom)
					val _tmpSpecialite: String
					_tmpSpecialite = _stmt.getText(_columnIndexOfSpecialite)
					val _tmpTelephone: String
					_tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
					val _tmpCommune: String
					_tmpCommune = _stmt.getText(_columnIndexOfCommune)
					val _tmpSyncedAt: Long
					_tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
					_item = ExpertEntity(_tmpId,_tmpNom,_tmpSpecialite,_tmpTelephone,_tmpCommune,_tmpSyncedAt)
					_result.add(_item)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * Reads at most the first matching row and returns null when no expert has this id.
	 */
	public override suspend fun getById(id: String): ExpertEntity? {
		val _sql: String = "SELECT * FROM expert_local WHERE id = ?"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				// SQLite parameter indices start at 1, matching the single ? in the query.
				_stmt.bindText(_argIndex, id)
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
				val _columnIndexOfSpecialite: Int = getColumnIndexOrThrow(_stmt, "specialite")
				val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
				val _columnIndexOfCommune: Int = getColumnIndexOrThrow(_stmt, "commune")
				val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "syncedAt")
				val _result: ExpertEntity?
				if (_stmt.step()) {
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpNom: String
					_tmpNom = _stmt.getText(_columnIndexOfNom)
					val _tmpSpecialite: String
					_tmpSpecialite = _stmt.getText(_columnIndexOfSpecialite)
					val _tmpTelephone: String
					_tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
					val _tmpCommune: String
					_tmpCommune = _stmt.getText(_columnIndexOfCommune)
					val _tmpSyncedAt: Long
					_tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
					_result = ExpertEntity(_tmpId,_tmpNom,_tmpSpecialite,_tmpTelephone,_tmpCommune,_tmpSyncedAt)
				} else {
					_result = null
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * Because of LIMIT 1, when several experts share a telephone value only one is returned. The
	 * query has no ORDER BY, so it does not fix which one. null means no match.
	 */
	public override suspend fun getByTelephone(telephone: String): ExpertEntity? {
		val _sql: String = "SELECT * FROM expert_local WHERE telephone = ? LIMIT 1"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindText(_argIndex, telephone)
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
				val _columnIndexOfSpecialite: Int = getColumnIndexOrThrow(_stmt, "specialite")
				val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
				val _columnIndexOfCommune: Int = getColumnIndexOrThrow(_stmt, "commune")
				val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "syncedAt")
				val _result: ExpertEntity?
				if (_stmt.step()) {
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpNom: String
					_tmpNom = _stmt.getText(_columnIndexOfNom)
					val _tmpSpecialite: String
					_tmpSpecialite = _stmt.getText(_columnIndexOfSpecialite)
					val _tmpTelephone: String
					_tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
					val _tmpCommune: String
					_tmpCommune = _stmt.getText(_columnIndexOfCommune)
					val _tmpSyncedAt: Long
					_tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
					_result = ExpertEntity(_tmpId,_tmpNom,_tmpSpecialite,_tmpTelephone,_tmpCommune,_tmpSyncedAt)
				} else {
					_result = null
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun searchByCommune(commune: String): List<ExpertEntity> {
		// The wildcards are joined around the bound value inside SQL, so the argument stays a
		// parameter. For example, "Koud" matches "Koudougou". SQLite's LIKE ignores ASCII case by
		// default, an empty argument matches every non-null commune, and % or _ typed in the
		// argument act as wildcards. Result order is not specified.
		val _sql: String = "SELECT * FROM expert_local WHERE commune LIKE '%' || ? || '%'"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindText(_argIndex, commune)
				val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
				val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
				val _columnIndexOfSpecialite: Int = getColumnIndexOrThrow(_stmt, "specialite")
				val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
				val _columnIndexOfCommune: Int = getColumnIndexOrThrow(_stmt, "commune")
				val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "syncedAt")
				val _result: MutableList<ExpertEntity> = mutableListOf()
				while (_stmt.step()) {
					val _item: ExpertEntity
					val _tmpId: String
					_tmpId = _stmt.getText(_columnIndexOfId)
					val _tmpNom: String
					_tmpNom = _stmt.getText(_columnIndexOfNom)
					val _tmpSpecialite: String
					_tmpSpecialite = _stmt.getText(_columnIndexOfSpecialite)
					val _tmpTelephone: String
					_tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
					val _tmpCommune: String
					_tmpCommune = _stmt.getText(_columnIndexOfCommune)
					val _tmpSyncedAt: Long
					_tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
					_item = ExpertEntity(_tmpId,_tmpNom,_tmpSpecialite,_tmpTelephone,_tmpCommune,_tmpSyncedAt)
					_result.add(_item)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun count(): Int {
		val _sql: String = "SELECT COUNT(*) FROM expert_local"
		return performSuspending(__db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				val _result: Int
				if (_stmt.step()) {
					val _tmp: Int
					// COUNT(*) always yields exactly one row. Its 64-bit value is narrowed to Int,
					// and the else branch returns 0 only if no row were produced.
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
	 * Deletes every expert inside a write transaction. A collector of observeAll then receives an
	 * empty list.
	 */
	public override suspend fun clearAll() {
		val _sql: String = "DELETE FROM expert_local"
		return performSuspending(__db, false, true) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				// A single step executes the DELETE; no result rows are read.
				_stmt.step()
			} finally {
				_stmt.close()
			}
		}
	}

	public companion object {
		/**
		 * No type converters are needed, because every column is bound and read as plain text or a
		 * long.
		 */
		public fun getRequiredConverters(): List<KClass<*>> = emptyList()
	}
}
