package v7

import y7.SqlDatabase

/**
 * A table's shape, as the entity expects it or as the database file holds it.
 */
class TableSchema(
    val name: String,
    val columns: Map<String, Column>,
    val foreignKeys: Set<ForeignKey>,
    val indices: Set<Index>?
) {
    /**
     * createdFrom is 1 for a column the code declares and 2 for one read from the file. A default
     * value is compared only where the declared column has one.
     */
    class Column(
        val primaryKeyPosition: Int,
        val name: String,
        val type: String,
        val defaultValue: String?,
        val notNull: Boolean,
        val createdFrom: Int
    ) {
        /**
         * Name, nullability and primary-key position must match, and type is compared ignoring
         * case. The default is compared only when the declared side has one: a declared null
         * against a file '0' is equal, while a declared '0' against a file '1' is not.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is Column) return false
            if (name != other.name || notNull != other.notNull || primaryKeyPosition != other.primaryKeyPosition ||
                !type.equals(other.type, ignoreCase = true)
            ) return false
            val declared = if (createdFrom == CREATED_FROM_ENTITY) this else other
            return declared.defaultValue == null || defaultValue == other.defaultValue
        }

        /**
         * The hash uses the name alone, which keeps equal columns hashing alike while defaults and
         * type case differ.
         */
        override fun hashCode() = name.hashCode()

        override fun toString() = "Column{name='$name', type='$type', notNull=$notNull, " +
            "primaryKeyPosition=$primaryKeyPosition, defaultValue='$defaultValue'}"
    }

    data class ForeignKey(val referenceTable: String, val columnNames: List<String>)

    data class Index(val name: String, val columns: List<String>)

    /**
     * Indices are compared only when neither side is null.
     */
    override fun equals(other: Any?) = other is TableSchema && name == other.name && columns == other.columns &&
        foreignKeys == other.foreignKeys && (indices == null || other.indices == null || indices == other.indices)

    /**
     * Foreign keys and indices are left out of the hash, which is consistent with equals, because
     * the parts it does use must match for equality.
     */
    override fun hashCode() = 31 * name.hashCode() + columns.hashCode()

    override fun toString() =
        "TableInfo{name='$name', columns=$columns, foreignKeys=$foreignKeys, indices=$indices}"

    companion object {
        private const val CREATED_FROM_ENTITY = 1
        private const val CREATED_FROM_DATABASE = 2

        fun read(db: SqlDatabase, table: String): TableSchema {
            val columns = HashMap<String, Column>()
            db.query("PRAGMA table_info(`$table`)").use { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val defaultIndex = cursor.getColumnIndexOrThrow("dflt_value")
                    // pk is the column's position in the primary key, 0 when it is not part of
                    // one, and a NULL dflt_value stays null.
                    columns[name] = Column(
                        cursor.getInt(cursor.getColumnIndexOrThrow("pk")),
                        name,
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        if (cursor.isNull(defaultIndex)) null else cursor.getString(defaultIndex),
                        cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) != 0,
                        CREATED_FROM_DATABASE
                    )
                }
            }
            return TableSchema(table, columns, emptySet(), emptySet())
        }
    }
}
