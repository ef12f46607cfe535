/*
 * Creates and opens the SQLite file behind the content provider, which holds one workflows table
 * whose columns come from Contract.Workflow. SQLiteOpenHelper calls onCreate the first time the
 * file is opened and onUpgrade when DATABASE_VERSION is higher than the stored version. The
 * upgrade drops the table and rebuilds it, so stored workflow rows do not survive a version
 * change.
 */
package com.prilaro.mcoin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilaro.mcoin.provider.Contract.Workflow;

public class Database extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mcoin.db";
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, which discards every
	 * workflow row.
	 */
	public static final int DATABASE_VERSION = 1;

	/*
	 * Add an inner interface for every table you got and add the used constant here.
	 */
	public interface Table {
		String WORKFLOWS = "workflows";
	}

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// _ID from BaseColumns becomes the autoincrement key that Provider appends to workflow
		// URIs. The DirectionId, WorkflowStateId and ClientPasswordCheckId codes and the update
		// timestamp go in INTEGER columns, and every other column is TEXT.
		db.execSQL("CREATE TABLE " + Table.WORKFLOWS + " (" + Workflow._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + Workflow.COUNTRY_ID + " TEXT,"
				+ Workflow.COUNTRY_MCC + " TEXT," + Workflow.OPERATOR_ID + " TEXT,"
				+ Workflow.OPERATOR_MNC + " TEXT," + Workflow.TRANSACTION_ID + " TEXT,"
				+ Workflow.DIRECTION_ID + " INTEGER," + Workflow.LARGE_ACCOUNT + " TEXT,"
				+ Workflow.WORKFLOW_STATE_ID + " INTEGER," + Workflow.UPDATE_TIMESTAMP + " INTEGER,"
				+ Workflow.KEYWORD + " TEXT," + Workflow.PRODUCT_ID + " TEXT,"
				+ Workflow.PRODUCT_DESCRIPTION + " TEXT," + Workflow.PRODUCT_NAME + " TEXT,"
				+ Workflow.PURCHASE_VALUE + " TEXT," + Workflow.PARTNER_ROLE_ID + " TEXT,"
				+ Workflow.CLIENT_ID + " TEXT," + Workflow.CLIENT_PASSWORD + " TEXT,"
				+ Workflow.CLIENT_PASSWORD_CHECK_ID + " INTEGER," + Workflow.DESTINATION_PHONE_NUMBER + " TEXT,"
				+ Workflow.PARTNER_PASSWORD + " TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the upgrade run even when the table is already gone; onCreate then
		// rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + Table.WORKFLOWS);
		onCreate(db);
	}

}
