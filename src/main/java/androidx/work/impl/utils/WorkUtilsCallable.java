/*
 * Callable that holds one target object and, chosen by kind, runs one of eight jobs on it. These
 * are: IdGenerator's static b, fetching the provider's "firebase" entry, loading cached JSON
 * config from a file, loading a task result, calling encodeBitmapBase64 on one of three screen
 * classes, or flushing a pending snapshot write. Each branch casts target to the type its job
 * needs, so the object given at construction must match the kind. Checked exceptions propagate out
 * of call, except where a branch converts them.
 */
package androidx.work.impl.utils;

import provider.ServiceProvider;

import storage.FileStorage;

import com.google.firebase.remoteconfig.internal.b;

import task.TaskException;
import task.TaskSource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;

import jawab.soal.matematika.activity.MultiResultActivity;
import jawab.soal.matematika.activity.ResultActivity;
import jawab.soal.matematika.fragment.SingleQuestionResultFragment;

import result.TaskResult;

import snapshot.SnapshotHolder;
import snapshot.SnapshotState;

import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;

import failure.FailedTaskResult;

public final class WorkUtilsCallable implements Callable {
    public final Object target;
    public final int kind;

    public WorkUtilsCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Reads the file through Context.openFileInput while holding the storage object's monitor, so
     * reads by callers locking the same instance do not overlap. The buffer is sized from
     * available() and filled by a single read, then decoded as UTF-8, parsed as JSON and converted
     * with b.a. Any error other than a missing file or bad JSON closes the stream and is rethrown.
     */
    private Object readJsonFile() throws IOException {
        FileInputStream inputStream;
        FileStorage cacheStorage = (FileStorage) target;
        synchronized (cacheStorage) {
            // Stays null when the file is absent or not valid JSON, and that null becomes the
            // return value.
            b configValues = null;
            inputStream = null;
            try {
                inputStream = cacheStorage.context.openFileInput(cacheStorage.fileName);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer, 0, size);
                String configValuesString = new String(buffer, "UTF-8");
                JSONObject json = new JSONObject(configValuesString);
                configValues = b.a(json);
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (JSONException | FileNotFoundException e) {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable e) {
                if (inputStream != null) {
                    inputStream.close();
                }
                throw e;
            }
            return configValues;
        }
    }

    @Override
    public final Object call()
            throws Exception {
        switch (kind) {
            case 0:
                return IdGenerator.b((IdGenerator) target);
            case 1:
                return ((ServiceProvider) target).get("firebase");
            case 2:
                return readJsonFile();
            case 3:
                // Kind 3 turns a TaskException from load into a FailedTaskResult, so the caller
                // receives a result object instead of an exception.
                TaskSource taskSource = (TaskSource) target;
                TaskResult result;
                try {
                    result = taskSource.load();
                } catch (TaskException e) {
                    // Value is read but not used.
                    int level = ErrorLogger.level;
                    result = new FailedTaskResult(e);
                }
                return result;
            case 4:
                // Kinds 4 to 6 run the same encodeBitmapBase64 routine on three different screen
                // classes and return its result directly.
                MultiResultActivity activity = (MultiResultActivity) target;
                return MultiResultActivity.encodeBitmapBase64(activity);
            case 5:
                ResultActivity activity2 = (ResultActivity) target;
                return ResultActivity.encodeBitmapBase64(activity2);
            case 6:
                SingleQuestionResultFragment fragment = (SingleQuestionResultFragment) target;
                return SingleQuestionResultFragment.encodeBitmapBase64(fragment);
            default:
                // The default branch, covering kind 7 and any other value, first clears
                // queuedTask. Under the pending write's lock it copies the snapshot to a map only
                // when the mark is set, then clears the mark while keeping the same reference. A
                // second run with no new mark set in between finds the mark cleared and writes
                // nothing.
                SnapshotHolder.PendingWrite pendingWrite = (SnapshotHolder.PendingWrite) target;
                pendingWrite.queuedTask.set(null);
                Map<String, String> map;
                synchronized (pendingWrite) {
                    if (pendingWrite.state.isMarked()) {
                        map = pendingWrite.state.getReference().toMap();
                        AtomicMarkableReference<SnapshotState> reference = pendingWrite.state;
                        reference.set(reference.getReference(), false);
                    } else {
                        map = null;
                    }
                }
                // The persistence write runs outside the lock, using the holder's key and the
                // pending write's mode. This branch returns null whether or not it wrote.
                if (map != null) {
                    SnapshotHolder snapshotHolder = pendingWrite.outer;
                    snapshotHolder.persistence.write(snapshotHolder.key, map, pendingWrite.mode);
                }
                return null;
        }
    }
}
