/*
 * SQLiteDatabase.CursorFactory whose newCursor passes the owner object, together with the
 * framework's database, driver, edit table and query, to one of two static FrameworkSQLiteDatabase
 * routines. It returns whatever cursor that routine builds.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import function.Function4;

public final class FrameworkCursorFactory implements SQLiteDatabase.CursorFactory {
    public final int kind;
    /**
     * The required type of owner depends on kind: a SupportSQLiteQuery for kind 0 and a Function4
     * for any other value. A mismatch surfaces as a ClassCastException only when a cursor is first
     * requested, not at construction.
     */
    public final Object owner;

    public FrameworkCursorFactory(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        switch (kind) {
            case 0:
                return FrameworkSQLiteDatabase.a((SupportSQLiteQuery) owner, database, masterQuery, editTable, query);
            default:
                return FrameworkSQLiteDatabase.b((Function4) owner, database, masterQuery, editTable, query);
        }
    }
}
