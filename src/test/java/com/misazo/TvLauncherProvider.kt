/*
 * Keeps the launcher's TV provider tables in memory for tests. Each table is an ordered map of row
 * id to values, stored under the URI's first path segment. Insert fills a table, update changes
 * one row, query reads rows back as a MatrixCursor and delete removes them. One counter numbers
 * rows across all tables. Tests read tables directly to check what the app wrote.
 */
package com.misazo

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/** The launcher's TV provider (android.media.tv), as the host: channels and programs kept in memory. */
class TvLauncherProvider : ContentProvider() {
    val tables = mutableMapOf<String, MutableMap<Long, ContentValues>>()
    private var nextId = 1L

    /**
     * Creates the table on first use and keeps insertion order, so query returns rows in the order
     * they were added.
     */
    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments[0]) { linkedMapOf() }

    private fun idOf(uri: Uri) = uri.pathSegments.getOrNull(1)?.toLongOrNull()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val rows = table(uri).filterKeys { idOf(uri) == null || it == idOf(uri) }
        // Columns are _id plus every key that any selected row holds, in first-seen order, and a
        // row lacking a column gets null there. Only the URI picks rows; projection, selection and
        // sort are never read. On an empty table the cursor has just _id and no rows.
        val columns = (listOf("_id") + rows.values.flatMap { it.keySet() }).distinct()
        return MatrixCursor(columns.toTypedArray()).apply {
            rows.forEach { (id, values) -> addRow(columns.map { if (it == "_id") id else values.get(it) }) }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        table(uri)[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // A URI without a numeric id segment finds no row and returns 0.
        val row = table(uri)[idOf(uri)] ?: return 0
        row.putAll(values)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val channel = uri.getQueryParameter("channel")?.toLong()
        val rows = table(uri)
        val before = rows.size
        // With no channel query parameter every row is removed; with ?channel=3 only rows whose
        // channel_id is 3 are removed.
        rows.entries.removeIf { channel == null || it.value.getAsLong("channel_id") == channel }
        return before - rows.size
    }

    override fun getType(uri: Uri): String? = null
}
