package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a DAO base class. It wraps the DB calls in try/catch/finally blocks
 * so exceptions are logged instead of thrown.
 */
public abstract class SqliteDao {
	private SQLiteOpenHelper dbHelper;

	public SqliteDao(final SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Gets table name.
	 * 
	 * @return the name
	 */
	protected abstract String getTableName();

	/**
	 * Abstract method signature for subclasses to implement to convert the db
	 * Cursor into a specific Bean.
	 * 
	 * @param cursor
	 *            DB cursor used to create Bean.
	 * @return specific Bean.
	 */
	public abstract Object fromCursor(final Cursor cursor);

	/**
	 * Converts the bean object into a db row for insert/update.
	 * 
	 * @param data
	 *            Bean object to populate ContentValues.
	 * @return ContentValues from bean.
	 */
	public abstract ContentValues toContentValues(Object data);

	/**
	 * Gets readable db.
	 * 
	 * @return the readable db
	 */
	protected final SQLiteDatabase getReadableDb() {
		return dbHelper.getReadableDatabase();
	}

	/**
	 * Gets writable db.
	 * 
	 * @return the writable db
	 */
	protected final SQLiteDatabase getWritableDb() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Closes database and Cursor resources. Call from the finally block of all
	 * try/catch blocks.
	 * 
	 * @param db
	 *            database to close.
	 * @param cursor
	 *            cursor to close.
	 */
	protected final void closeResources(final SQLiteDatabase db, final Cursor cursor) {
		// Either argument may be null, and closed resources are skipped, so a repeated call does
		// nothing.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Insert. Inserts a single Bean to the database.
	 * 
	 * @param data
	 *            Bean to be inserted to db.
	 * @return new row id. 0 if the transaction failed.
	 */
	public long insert(final Object data) {
		// Zero is returned only when an exception was caught. SQLiteDatabase.insert reports its
		// own errors as -1 without throwing, and that value is passed through.
		long newId = 0;
		final SQLiteDatabase db = getWritableDb();
		try {
			// Each write runs in its own transaction. If anything throws before
			// setTransactionSuccessful, endTransaction rolls it back.
			db.beginTransaction();
			newId = db.insert(getTableName(), null, toContentValues(data));
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			Logger.log(e);
			return 0;
		} finally {
			// This block also runs after the return in the catch block, so the transaction is
			// ended and the database closed on every path. The next call reopens it through the
			// helper.
			db.endTransaction();
			closeResources(db, null);
		}
		return newId;
	}

	/**
	 * A convenience method that inserts or updates a db row.
	 * 
	 * @param data
	 *            Bean to be inserted/updated to db.
	 * @return new row id or 0 if the transation failed.
	 */
	public long replace(final Object data) {
		long newId = 0;
		final SQLiteDatabase db = getWritableDb();
		try {
			db.beginTransaction();
			// Like insert, an error inside replace comes back as -1 rather than being caught here.
			newId = db.replace(getTableName(), null, toContentValues(data));
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			Logger.log(e);
			return 0;
		} finally {
			db.endTransaction();
			closeResources(db, null);
		}
		return newId;
	}

	/**
	 * Updates single Bean.
	 * 
	 * @param data
	 *            Bean with new values to update db with.
	 * @param selection
	 *            Where statement including '?'.
	 * @param selectionArgs
	 *            Where statement parameters.
	 * @return number of updated rows or 0 if failed.
	 */
	public int update(final Object data, final String selection, final String[] selectionArgs) {
		int rows = 0;
		final SQLiteDatabase db = getWritableDb();
		try {
			db.beginTransaction();
			// A null selection updates every row in the table.
			rows = db.update(getTableName(), toContentValues(data), selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			Logger.log(e);
			return 0;
		} finally {
			db.endTransaction();
			closeResources(db, null);
		}
		return rows;
	}

	/**
	 * Deletes records from the database.
	 * 
	 * @param selection
	 *            Delete where statement, use '?' for parameters
	 * @param selectionArgs
	 *            Delete where statement parameters
	 * @return number of deleted rows or 0 if failed.
	 */
	public int delete(final String selection, final String[] selectionArgs) {
		int rows = 0;
		final SQLiteDatabase db = getWritableDb();
		try {
			db.beginTransaction();
			// A null selection deletes every row, which deleteAll relies on.
			rows = db.delete(getTableName(), selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			Logger.log(e);
			return 0;
		} finally {
			db.endTransaction();
			closeResources(db, null);
		}
		return rows;
	}

	/**
	 * Deletes all rows from db.
	 * 
	 * @return Returns the number of deleted rows.
	 */
	public int deleteAll() {
		// The selection and its arguments are both null, so every row matches.
		return delete(null, null);
	}

	/**
	 * Reads all Beans matching a where statement.
	 * 
	 * @param selection
	 *            where statement, use '?' for parameter
	 * @param selectionArgs
	 *            where statement parameters
	 * @return List of found Beans; empty if the query fails.
	 */
	public List queryWhere(final String selection, final String[] selectionArgs) {
		return query(null, selection, selectionArgs, null, null, null, null);
	}

	/**
	 * Reads Beans matching the query criteria from the database.
	 * 
	 * @param columns
	 *            new columns to return. Passing null will return all columns.
	 * @param selection
	 *            where statement, use '?' for parameter
	 * @param selectionArgs
	 *            where statement parameters
	 * @param groupBy
	 *            group by
	 * @param having
	 *            having
	 * @param orderBy
	 *            order by
	 * @param limit
	 *            the limit
	 * @return List of found Beans; empty or partial if the query fails.
	 */
	public List query(final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having,
			final String orderBy, final String limit) {
		// Reads use a transaction as well, so the same endTransaction and close steps apply to
		// every path.
		final SQLiteDatabase db = getReadableDb();
		final List<Object> beans = new ArrayList<>();
		Cursor cursor = null;

		try {
			db.beginTransaction();
			cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);

			// The isClosed check ends the loop if fromCursor closes the cursor.
			while (!cursor.isClosed() && cursor.moveToNext()) {
				beans.add(fromCursor(cursor));
			}
			db.setTransactionSuccessful();

		} catch (final Exception e) {
			// Beans read before the failure are still returned, so the list may be partial rather
			// than empty.
			Logger.log(e);
		} finally {
			db.endTransaction();
			closeResources(db, cursor);
		}
		return beans;
	}

	/**
	 * Fetch all SQLite DB data
	 * 
	 * @return list of data
	 */
	public List queryAll() {
		return queryWhere(null, null);
	}
}
