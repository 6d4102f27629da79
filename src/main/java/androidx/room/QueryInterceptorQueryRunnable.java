/*
 * Runnable that holds a QueryInterceptorDatabase, a SupportSQLiteQuery and a
 * QueryInterceptorProgram. When run, it passes all three to one of two static routines: kind 0
 * runs n, and any other value runs o.
 */
package androidx.room;

import androidx.sqlite.db.SupportSQLiteQuery;

public final class QueryInterceptorQueryRunnable implements Runnable {
    public final QueryInterceptorDatabase database;
    public final int kind;
    public final SupportSQLiteQuery query;
    public final QueryInterceptorProgram program;

    /**
     * The constructor takes kind last, after the query and the program, so callers must pass the
     * arguments in this order.
     */
    public QueryInterceptorQueryRunnable(QueryInterceptorDatabase database, SupportSQLiteQuery query, QueryInterceptorProgram program, int kind) {
        this.kind = kind;
        this.database = database;
        this.query = query;
        this.program = program;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:  {
                // Both branches copy the same fields to locals and pass identical arguments; they
                // differ only in the routine they invoke.
                SupportSQLiteQuery query = this.query;
                QueryInterceptorProgram program = this.program;
                QueryInterceptorDatabase.n(database, query, program);
                return;
            }
            default: {
                SupportSQLiteQuery query = this.query;
                QueryInterceptorProgram program = this.program;
                QueryInterceptorDatabase.o(database, query, program);
            }
        }
    }
}
