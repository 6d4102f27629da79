/*
 * Runnable that binds a QueryInterceptorDatabase to one of six static routines chosen by kind. The
 * mapping does not follow letter order: 0 runs b, 1 runs m, 2 runs g, 3 runs c and 4 runs h.
 */
package androidx.room;

public final class QueryInterceptorDatabaseRunnable implements Runnable {
    public final QueryInterceptorDatabase database;
    public final int kind;

    public QueryInterceptorDatabaseRunnable(QueryInterceptorDatabase database, int kind) {
        this.kind = kind;
        this.database = database;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.b(database);
                return;
            case 1:
                QueryInterceptorDatabase.m(database);
                return;
            case 2:
                QueryInterceptorDatabase.g(database);
                return;
            case 3:
                QueryInterceptorDatabase.c(database);
                return;
            case 4:
                QueryInterceptorDatabase.h(database);
                return;
            // Kind 5, and every value outside 0 to 4 including negative ones, runs k.
            default:
                QueryInterceptorDatabase.k(database);
        }
    }
}
