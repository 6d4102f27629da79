/*
 * Implements the Room database behind AppDatabase, with two tables, question_helpful and
 * question_mark, at schema version 1. createOpenHelper wraps OpenHelperDelegate in a
 * RoomOpenHelper, which calls the delegate to create, validate, drop or open the tables. onOpen
 * then binds mDatabase and starts the invalidation tracker, which watches the same two tables. The
 * DAO getters build their implementations lazily, once per database instance.
 */
package jawab.soal.matematika.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.question.HelpfulDao_Impl;
import app.question.QuestionHelpfulDao;
import app.question.QuestionMarkDao;
import app.question.QuestionMarkDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked null checks in the DAO getters see fully built objects; each field
     * is set once and then reused.
     */
    private volatile QuestionHelpfulDao _helpfulDao;
    private volatile QuestionMarkDao _questionMarkDao;

    /**
     * RoomOpenHelper compares the version passed in with the file on disk; createOpenHelper passes
     * 1.
     */
    class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void createAllTables(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
            // Column names, types and NOT NULL flags here must match onValidateSchema exactly, or
            // opening the database fails validation.
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `question_helpful` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `question_mark` (`id` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `content` TEXT NOT NULL, `answer` TEXT NOT NULL, `analysis` TEXT NOT NULL, `knowledge` TEXT NOT NULL, `markTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The stored identity hash equals the first hash given to RoomOpenHelper in
            // createOpenHelper. RoomOpenHelper compares them on open, so the two literals must
            // change together.
            supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd20c27cd30d5e3dfdd6f7b142bf6093c')");
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void dropAllTables(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `question_helpful`");
            supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `question_mark`");
            // mCallbacks is null when no callbacks were registered, hence the check here and in
            // the next two hooks.
            List list = AppDatabase_Impl.this.mCallbacks;
            if (list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(supportSQLiteDatabase);
                }
            }
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onCreate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
            // RoomOpenHelper calls this after createAllTables on a fresh file, so callbacks see
            // the new, empty tables.
            List list = AppDatabase_Impl.this.mCallbacks;
            if (list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ((RoomDatabase.Callback) iterator.next()).onCreate(supportSQLiteDatabase);
                }
            }
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onOpen(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
            // mDatabase is set before the tracker is initialised and before callbacks run, so both
            // find an open database.
            AppDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
            AppDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
            List list = AppDatabase_Impl.this.mCallbacks;
            if (list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ((RoomDatabase.Callback) iterator.next()).onOpen(supportSQLiteDatabase);
                }
            }
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onPostMigrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        public final void onPreMigrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
            DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
        }

        @Override // androidx.room.RoomOpenHelper.Delegate
        @NonNull
        public final RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
            // Builds the expected shape of question_helpful: id is TEXT NOT NULL at primary key
            // position 1, type is INTEGER NOT NULL outside the key, and there are no foreign keys
            // or indices. TableInfo.read takes the real shape from the open database.
            HashMap hashMap = new HashMap(2);
            hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
            hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            HashSet hashSet = new HashSet(0);
            HashSet hashSet2 = new HashSet(0);
            TableInfo tableInfo = new TableInfo("question_helpful", hashMap, hashSet, hashSet2);
            TableInfo read = TableInfo.read(supportSQLiteDatabase, "question_helpful");
            // Any difference, such as a missing column or a changed type, returns invalid at once,
            // so question_mark is checked only after question_helpful passes.
            if (!tableInfo.equals(read)) {
                return new RoomOpenHelper.ValidationResult(false, "question_helpful(jawab.soal.matematika.db.Helpful).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
            // Same check for question_mark: seven non-null columns, with id alone forming the
            // primary key.
            HashMap hashMap2 = new HashMap(7);
            hashMap2.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
            hashMap2.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
            hashMap2.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
            hashMap2.put("answer", new TableInfo.Column("answer", "TEXT", true, 0, null, 1));
            hashMap2.put("analysis", new TableInfo.Column("analysis", "TEXT", true, 0, null, 1));
            hashMap2.put("knowledge", new TableInfo.Column("knowledge", "TEXT", true, 0, null, 1));
            hashMap2.put("markTime", new TableInfo.Column("markTime", "INTEGER", true, 0, null, 1));
            HashSet hashSet3 = new HashSet(0);
            HashSet hashSet4 = new HashSet(0);
            TableInfo tableInfo2 = new TableInfo("question_mark", hashMap2, hashSet3, hashSet4);
            TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "question_mark");
            if (tableInfo2.equals(read2)) {
                // Valid only when both tables match. RoomOpenHelper turns an invalid result into
                // an exception carrying the expected and found text.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
            return new RoomOpenHelper.ValidationResult(false, "question_mark(jawab.soal.matematika.db.QuestionMark).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
        }
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in the second leaves
            // question_helpful unchanged as well.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `question_helpful`");
            writableDatabase.execSQL("DELETE FROM `question_mark`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint cursor is closed at once, since only the side effect of writing the
            // WAL back to the main file is wanted.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this is skipped while an outer
            // transaction is still open.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // The two maps are empty because the schema has no shadow tables and no views, so only
        // these two table names are tracked for change notifications.
        return new InvalidationTracker(this, hashMap, hashMap2, "question_helpful", "question_mark");
    }

    @Override // androidx.room.RoomDatabase
    @NonNull
    public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration databaseConfiguration) {
        // The two hashes let RoomOpenHelper accept a file stamped with either the current or the
        // legacy identity.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new OpenHelperDelegate(1), "d20c27cd30d5e3dfdd6f7b142bf6093c", "233779d1ca742c1fc56b026f58df7d83");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        // RoomOpenHelper becomes the open helper's callback, so it receives the create, upgrade
        // and open events and passes them on to the delegate.
        builder.name(databaseConfiguration.name).callback(roomOpenHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override // androidx.room.RoomDatabase
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return new ArrayList();
    }

    @Override // androidx.room.RoomDatabase
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    @NonNull
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Each DAO is listed with an empty converter list, so neither needs a type converter
        // supplied when the database is built.
        hashMap.put(QuestionHelpfulDao.class, Collections.emptyList());
        hashMap.put(QuestionMarkDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override // jawab.soal.matematika.db.AppDatabase
    public QuestionHelpfulDao helpfulDao() {
        QuestionHelpfulDao dao;
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each building one.
        if (this._helpfulDao != null) {
            return this._helpfulDao;
        }
        synchronized (this) {
            if (this._helpfulDao == null) {
                this._helpfulDao = new HelpfulDao_Impl(this);
            }
            dao = this._helpfulDao;
        }
        return dao;
    }

    @Override // jawab.soal.matematika.db.AppDatabase
    public QuestionMarkDao questionMarkDao() {
        QuestionMarkDao dao;
        if (this._questionMarkDao != null) {
            return this._questionMarkDao;
        }
        // Locks the same database object as helpfulDao, so building either DAO briefly blocks
        // building the other.
        synchronized (this) {
            if (this._questionMarkDao == null) {
                this._questionMarkDao = new QuestionMarkDaoImpl(this);
            }
            dao = this._questionMarkDao;
        }
        return dao;
    }
}
