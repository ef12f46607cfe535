/*
 * Defines the names that the content provider, its SQLite helper and callers all share: the
 * authority and base URI, the workflow path, the integer codes stored in the workflow table, and
 * that table's column names. Workflow joins BaseColumns with WorkflowColumns, so its _ID and
 * column names sit beside the content URI, the MIME types and the default sort order. Provider and
 * Database read these constants, so renaming one changes both the SQL schema and the URIs that
 * callers must use.
 */
package com.prilaro.mcoin.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Contract {

	public static final String CONTENT_AUTHORITY = "com.prilaro.mcoin";

	/**
	 * Every provider URI starts from this base, so it has to stay in step with CONTENT_AUTHORITY,
	 * which Provider registers its URI patterns under.
	 */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	public static final String URI_MIME_TYPE_BASE = "/vnd.mcoin.";

	public interface Path {
		String WORKFLOW = "workflow";
	}

	/**
	 * Integer codes kept in the direction_id column.
	 */
	public interface DirectionId {
		int MO = 0;
		int MT = 1;
		int UNDETERMINED = 2;
	}

	public interface ClientPasswordCheckId {
		int NOT_VALIDATED = 0;
		int VALIDATED = 1;
	}

	/**
	 * Integer codes kept in the workflow_state_id column.
	 */
	public interface WorkflowStateId {
		int NONE = 0;
		int MO_TRIED_TO_SEND = 1;
		int MO_FAILED_TO_SEND = 2;
		int MO_SENT = 3;
		int MT_SENT = 4;
	}

	public interface WorkflowColumns {
		String COUNTRY_ID = "country_id";
		String COUNTRY_MCC = "country_mcc";
		String OPERATOR_ID = "operator_id";
		String OPERATOR_MNC = "operator_mnc";
		String LARGE_ACCOUNT = "large_account";
		String WORKFLOW_STATE_ID = "workflow_state_id";
		String TRANSACTION_ID = "transaction_id";
		String DIRECTION_ID = "direction_id";
		String UPDATE_TIMESTAMP = "update_timestamp";
		String KEYWORD = "keyword";
		String PRODUCT_ID = "product_id";
		String PRODUCT_DESCRIPTION = "product_description";
		String PRODUCT_NAME = "product_name";
		String PURCHASE_VALUE = "purchase_value";
		String PARTNER_ROLE_ID = "partner_role_id";
		String CLIENT_ID = "client_id";
		String CLIENT_PASSWORD = "client_password";
		String CLIENT_PASSWORD_CHECK_ID = "client_password_check_id";
		String DESTINATION_PHONE_NUMBER = "destination_phone_number";
		String PARTNER_PASSWORD = "partner_password";
	}

	public static abstract class Workflow implements BaseColumns, WorkflowColumns {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Path.WORKFLOW)
				.build();
		/**
		 * Provider's getType returns this for the whole workflow collection URI; CONTENT_ITEM_TYPE
		 * below is returned for a single row addressed by id.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ URI_MIME_TYPE_BASE + "." + Path.WORKFLOW;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ URI_MIME_TYPE_BASE + "." + Path.WORKFLOW;
		/**
		 * Sorts rows by update_timestamp, oldest first.
		 */
		public static final String SORT_ORDER_DEFAULT = UPDATE_TIMESTAMP + " ASC";
	}

}
