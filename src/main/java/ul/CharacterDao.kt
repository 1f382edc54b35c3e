/*
 * Reads and writes the character_v2 table. Reads go through the database's observe call and writes
 * through its write call, and both are keyed by the same table name. Rows map to Character by
 * column position, and the kind is stored as the enum's name.
 */
package ul

import entity.Character
import kotlinx.coroutines.flow.Flow
import model.CharacterKind
import t7.LocalDatabase

interface CharacterDao {
    fun getAll(): Flow<List<Character>>

    fun insertAll(characters: List<Character>)
}

class CharacterDao_Impl(private val db: LocalDatabase) : CharacterDao {

    override fun getAll(): Flow<List<Character>> = db.observe(TABLE) { sqlDb ->
        sqlDb.query("SELECT `id`, `thumbnail_url`, `character_ready`, `kind` FROM `character_v2` ORDER BY `id`")
            .use { cursor ->
                generateSequence {
                    // The column indexes follow the SELECT order. A nonzero character_ready means
                    // true, and a kind text that is not an enum name makes valueOf throw.
                    if (!cursor.moveToNext()) null else Character(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2) != 0,
                        CharacterKind.valueOf(cursor.getString(3))
                    )
                }.toList()
            }
    }

    override fun insertAll(characters: List<Character>) = db.write(TABLE) { sqlDb ->
        characters.forEach {
            // INSERT OR REPLACE overwrites any existing row with the same id, so inserting the
            // same list twice leaves one row per id.
            sqlDb.execSql(
                "INSERT OR REPLACE INTO `character_v2` (`id`, `thumbnail_url`, `character_ready`, `kind`) VALUES (?, ?, ?, ?)",
                arrayOf(it.id, it.thumbnailUrl, it.characterReady, it.kind.name)
            )
        }
    }

    private companion object {
        const val TABLE = "character_v2"
    }
}
