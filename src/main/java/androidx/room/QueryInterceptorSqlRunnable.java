/*
 * Runnable that pairs a QueryInterceptorDatabase with one SQL string and passes both to a static
 * routine: kind 0 runs l, and any other value runs a.
 */
package androidx.room;

public final class QueryInterceptorSqlRunnable implements Runnable {
    public final QueryInterceptorDatabase database;
    public final int kind;
    public final String sql;

    /**
     * The sql string is stored as given and reaches the routine unchanged, null included.
     */
    public QueryInterceptorSqlRunnable(QueryInterceptorDatabase database, String sql, int kind) {
        this.kind = kind;
        this.database = database;
        this.sql = sql;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.l(database, sql);
                return;
            default:
                QueryInterceptorDatabase.a(database, sql);
        }
    }
}
