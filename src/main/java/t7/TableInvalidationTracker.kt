package t7

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Counts the writes to each named table, so that a reader can query again after each one.
 */
class TableInvalidationTracker(
    database: LocalDatabase,
    shadowTablesMap: Map<String, String>,
    viewTables: Map<String, Set<String>>,
    vararg tableNames: String
) {
    private val versions = tableNames.associateWith { MutableStateFlow(0) }

    fun changes(table: String): Flow<Int> = versions.getValue(table)

    fun notifyChanged(table: String) {
        versions.getValue(table).update { it + 1 }
    }
}
