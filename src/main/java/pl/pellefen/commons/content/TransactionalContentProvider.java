package pl.pellefen.commons.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pl.pellefen.commons.UriUtils;

/**
 * Each insert, update or delete runs in its own transaction unless the thread is inside
 * applyBatch, where one transaction covers the whole batch. Subclasses queue changed URIs with
 * addPendingUri, and observers are told only after the transaction has ended.
 */
public abstract class TransactionalContentProvider extends ContentProvider {

    protected final String tag = getClass().getSimpleName();

    /**
     * Per-thread, like inBatch: a thread notifies only the URIs that its own transaction queued,
     * never those of another thread's still-open transaction.
     */
    private final ThreadLocal<Set<Uri>> pendingUris = new ThreadLocal<Set<Uri>>() {
        @Override
        protected Set<Uri> initialValue() {
            return new HashSet<>();
        }
    };
    /**
     * Per-thread flag. Operations applied by applyBatch call back into insert, update and delete
     * on the same thread, and this flag stops them from opening a nested transaction.
     */
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<>();

    protected abstract SQLiteDatabase getDatabase();

    protected abstract Uri insertInTransaction(SQLiteDatabase db, Uri uri, ContentValues values, boolean callerIsBatch);

    protected abstract int updateInTransaction(SQLiteDatabase db, Uri uri, ContentValues values,
                                               String selection, String[] selectionArgs, boolean callerIsBatch);

    protected abstract int deleteInTransaction(SQLiteDatabase db, Uri uri, String selection,
                                               String[] selectionArgs, boolean callerIsBatch);

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        final boolean isBatchUri = isBatchUri(uri);
        // Check if this insert() call is running inside an applyBatch() call.
        final boolean inBatch = isInBatch();
        final SQLiteDatabase db = getDatabase();

        final Uri returnUri;
        if (!inBatch) {
            // if no, start a transaction.
            db.beginTransaction();
            try {
                returnUri = insertInTransaction(db, uri, values, isBatchUri);
                db.setTransactionSuccessful();
            } finally {
                // this implicitly commits the transaction
                db.endTransaction();
            }

            // Runs after endTransaction so observers re-query committed data. If
            // insertInTransaction throws, this is skipped and the queued URIs wait for the next
            // notification.
            notifyPendingUris(isBatchUri);
        } else {
            // if yes, do not start a transaction here.
            returnUri = insertInTransaction(db, uri, values, isBatchUri);
        }

        return returnUri;
    }

    /**
     * All rows share one transaction, and the batch flag is not checked. Yielding between rows
     * lets other threads use the database and commits the rows so far. The return value is the
     * array length, and an empty array gives 0.
     */
    @Override
    public final int bulkInsert(final Uri uri, final ContentValues[] values) {
        final int valuesCount = values.length;
        final boolean isBatchUri = isBatchUri(uri);
        final SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            for (int i = 0; i < valuesCount; i++) {
                insertInTransaction(db, uri, values[i], isBatchUri);
                db.yieldIfContendedSafely();
            }

            db.setTransactionSuccessful();
        } finally {
            //this implicitly commits the transaction
            db.endTransaction();
        }

        notifyPendingUris(isBatchUri);
        return valuesCount;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection,
                            final String[] selectionArgs) {
        final boolean isBatchUri = isBatchUri(uri);
        // Check if this update() call is running inside an applyBatch() call.
        final boolean inBatch = isInBatch();
        final SQLiteDatabase db = getDatabase();

        final int retVal;
        if (!inBatch) {
            // if no, start a transaction.
            db.beginTransaction();
            try {
                retVal = updateInTransaction(db, uri, values, selection, selectionArgs, isBatchUri);
                db.setTransactionSuccessful();
            } finally {
                // this implicitly commits the transaction
                db.endTransaction();
            }

            notifyPendingUris(isBatchUri);
        } else {
            // if yes, do not start a transaction here.
            retVal = updateInTransaction(db, uri, values, selection, selectionArgs, isBatchUri);
        }

        return retVal;
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final boolean isBatchUri = isBatchUri(uri);
        // Check if this delete() call is running inside an applyBatch() call.
        final boolean inBatch = isInBatch();
        final SQLiteDatabase db = getDatabase();

        final int retVal;
        if (!inBatch) {
            // if no, start a transaction.
            db.beginTransaction();
            try {
                retVal = deleteInTransaction(db, uri, selection, selectionArgs, isBatchUri);
                db.setTransactionSuccessful();
            } finally {
                // this implicitly commits the transaction
                db.endTransaction();
            }

            notifyPendingUris(isBatchUri);
        } else {
            // if yes, do not start a transaction here.
            retVal = deleteInTransaction(db, uri, selection, selectionArgs, isBatchUri);
        }

        return retVal;
    }

    /**
     * With no yield-allowed operations, a batch of 499 succeeds and a batch of 500 throws before
     * the 500th is applied. The count restarts at each yield-allowed operation, and the exception
     * carries the number of yields so far.
     */
    @Override
    public final ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final int yieldCount = 500;
        final SQLiteDatabase db = getDatabase();
        boolean batchUri = false;

        db.beginTransaction();
        int yieldsCount = 0;
        try {
            inBatch.set(true);
            batchUri = false;
            final int operationsCount = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[operationsCount];

            for (int i = 0, backRefIndex = 0; i < operationsCount; i++) {
                backRefIndex++;
                if (backRefIndex >= yieldCount) {
                    throw new OperationApplicationException("Too many content provider operations between yield points. " +
                            "The maximum number of operations per yield point is " + yieldCount, yieldsCount);
                }
                final ContentProviderOperation operation = operations.get(i);
                if (!batchUri && isBatchUri(operation.getUri())) {
                    batchUri = true;
                }

                // The first operation never yields. A yield commits the earlier operations, so a
                // later failure rolls back only those after the last yield. Up to 4000 ms may be
                // slept after a contended yield.
                if ((i > 0) && operation.isYieldAllowed()) {
                    if (db.yieldIfContendedSafely(4000)) {
                        yieldsCount++;
                    }
                    backRefIndex = 0;
                }
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Cleared before ending the transaction. If an operation threw, the work rolls back,
            // but queued URIs are still notified.
            inBatch.set(false);
            // this implicitly commits the transaction
            db.endTransaction();
            notifyPendingUris(batchUri);
        }
    }

    /**
     * Snapshot and clear this thread's set, so URIs added during notification wait for the next
     * call. Every URI is notified, and duplicates collapse in the set. The third argument only
     * requests network sync, which is off for batch URIs or when shouldNotifyUri declines.
     */
    protected void notifyPendingUris(final boolean isBatchUri) {
        // Calculate applied URIs
        final Set<Uri> tmpPendingUris = new HashSet<>(pendingUris.get());
        pendingUris.get().clear();

        // Notify ContentResolver.
        final ContentResolver cr = getContext().getContentResolver();
        for (final Iterator<Uri> iterator = tmpPendingUris.iterator(); iterator.hasNext(); ) {
            final Uri uri = iterator.next();
            cr.notifyChange(uri, null, !isBatchUri && shouldNotifyUri(uri));
        }
    }

    /**
     * By default no URI requests network sync.
     */
    protected boolean shouldNotifyUri(Uri uri) {
        return false;
    }

    /**
     * Empty URIs are rejected. Queued URIs are sent on this thread's next notifyPendingUris call.
     */
    protected void addPendingUri(final Uri uri) {
        if (UriUtils.isEmptyUri(uri)) {
            throw new IllegalArgumentException("Uri cannot be empty");
        }

        pendingUris.get().add(uri);
    }

    /**
     * By default no URI counts as a batch URI.
     */
    protected boolean isBatchUri(Uri uri) {
        return false;
    }

    /**
     * Unset on threads that never entered applyBatch, so null counts as false.
     */
    private boolean isInBatch() {
        return (inBatch.get() != null) && inBatch.get().booleanValue();
    }

}
