/*
 * Runnable that holds a QueryInterceptorStatement and runs one of five static routines on it,
 * chosen by kind.
 */
package androidx.room;

public final class QueryInterceptorStatementRunnable implements Runnable {
    public final int kind;
    public final QueryInterceptorStatement statement;

    public QueryInterceptorStatementRunnable(QueryInterceptorStatement statement, int kind) {
        this.kind = kind;
        this.statement = statement;
    }

    @Override
    public final void run() {
        // The letters do not follow kind order: 0 runs b, 1 runs d, 2 runs a, 3 runs c, and 4 or
        // any other value, negative ones included, runs g.
        switch (kind) {
            case 0:
                QueryInterceptorStatement.b(statement);
                return;
            case 1:
                QueryInterceptorStatement.d(statement);
                return;
            case 2:
                QueryInterceptorStatement.a(statement);
                return;
            case 3:
                QueryInterceptorStatement.c(statement);
                return;
            default:
                QueryInterceptorStatement.g(statement);
        }
    }
}
