package y7

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * An open database file, over the framework's SQLiteDatabase.
 */
class SqlDatabase(private val db: SQLiteDatabase) {

    fun execSql(sql: String) = db.execSQL(sql)

    fun execSql(sql: String, args: Array<Any?>) = db.execSQL(sql, args)

    fun query(sql: String, vararg args: String?): Cursor = db.rawQuery(sql, args)
}
