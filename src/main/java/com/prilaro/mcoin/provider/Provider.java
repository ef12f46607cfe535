/*
 * Exposes the workflows table through the Android content provider interface. A static UriMatcher
 * sorts each incoming URI into either the collection (code 100) or one row chosen by numeric id
 * (code 101). Each operation switches on that code to build SQL against the Database helper
 * created in onCreate. Query accepts both forms, insert and delete accept only the collection, and
 * update accepts only a single row. Every write notifies the content resolver about the URI it was
 * given, so cursors that query registered on that URI are told their data changed.
 */
package com.prilaro.mcoin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.prilaro.mcoin.provider.Contract.Workflow;

public class Provider extends ContentProvider {

	/**
	 * Created in onCreate; each operation opens the readable or writable database through it.
	 */
	private Database mDatabase;

	private static final int WORKFLOWS = 100;
	private static final int WORKFLOWS_ID = 101;

	private static final UriMatcher sUriMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Workflows
		matcher.addURI(Contract.CONTENT_AUTHORITY, Contract.Path.WORKFLOW, WORKFLOWS);
		matcher.addURI(Contract.CONTENT_AUTHORITY, Contract.Path.WORKFLOW + "/#", WORKFLOWS_ID);

		return matcher;
	}

	@Override
	public boolean onCreate() {

		mDatabase = new Database(getContext());
		// Returning true reports a successful start; SQLiteOpenHelper does not open the file until
		// the first getReadableDatabase or getWritableDatabase call.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		final int match = sUriMatcher.match(uri);

		switch (match) {
			case WORKFLOWS:
				return Workflow.CONTENT_TYPE;
			case WORKFLOWS_ID:
				return Workflow.CONTENT_ITEM_TYPE;
			default:
				// Any other URI, including a NO_MATCH result, is rejected.
				throw new UnsupportedOperationException("Unsupported uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		final SQLiteDatabase db = mDatabase.getReadableDatabase();

		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		final int match = sUriMatcher.match(uri);

		switch (match) {
			case WORKFLOWS:
				queryBuilder.setTables(Database.Table.WORKFLOWS);
				break;
			case WORKFLOWS_ID:
				String _id = String.valueOf(ContentUris.parseId(uri));
				queryBuilder.setTables(Database.Table.WORKFLOWS);
				// The id comes from parseId as a long, so only digits reach this clause, and the
				// builder combines it with the caller's selection: workflow/7 with selection
				// "keyword=?" reads only row 7, and only if its keyword matches.
				queryBuilder.appendWhere(Workflow._ID + "=" + _id);
				break;
			default:
				// If the URI doesn't match any of the known patterns, throw an exception.
				throw new UnsupportedOperationException("Unsupported uri: " + uri);
		}

		// The grouping and having clauses are null; projection, selection and sortOrder go through
		// as the caller gave them.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);

		// Tells the Cursor what URI to watch, so it knows when its source data changes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		final int match = sUriMatcher.match(uri);

		final SQLiteDatabase db = mDatabase.getWritableDatabase();

		switch (match) {
			case WORKFLOWS:
				// insertOrThrow throws on failure instead of returning -1, so the id appended
				// below is a real row id.
				final long id = db.insertOrThrow(Database.Table.WORKFLOWS, null, values);
				// The third argument, syncToNetwork = true, also asks a sync adapter to upload the
				// change.
				getContext().getContentResolver().notifyChange(uri, null, true);
				// A new row 42 yields workflow/42, which matches WORKFLOWS_ID for later queries
				// and updates.
				return ContentUris.withAppendedId(uri, id);
			default: {
				throw new IllegalArgumentException("Unsupported Uri");
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		final int match = sUriMatcher.match(uri);

		final SQLiteDatabase db = mDatabase.getWritableDatabase();
		switch (match) {
			case WORKFLOWS:
				// A null selection removes every workflow row.
				final int rowsDeleted = db.delete(Database.Table.WORKFLOWS, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return rowsDeleted;
			default: {
				throw new IllegalArgumentException("Unsupported Uri");
			}
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		final SQLiteDatabase db = mDatabase.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		final int rowsUpdated;
		switch (match) {
			case WORKFLOWS_ID:
				// With no extra selection only the id filter applies and selectionArgs are unused.
				// Otherwise the caller's clause is ANDed after the id: workflow/7 with
				// "workflow_state_id=?" updates row 7 only if its state matches.
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = db.update(Database.Table.WORKFLOWS, values, Workflow._ID + "="
							+ ContentUris.parseId(uri), null);
				} else {
					rowsUpdated = db.update(Database.Table.WORKFLOWS, values, Workflow._ID + "="
							+ ContentUris.parseId(uri) + " AND " + selection, selectionArgs);
				}
				// Observers are notified even when no row changed.
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				throw new IllegalArgumentException("Unsupported Uri");
		}

		return rowsUpdated;
	}

}
