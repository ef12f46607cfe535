/*
 * Sends one text message per intent and records its send result in that intent's workflow row.
 * onHandleIntent reads the workflow id, destination and text from the intent. sendSMS hands the
 * message to SmsManager with a broadcast PendingIntent and marks the row as tried. The receiver
 * gets the radio's result, writes the sent or failed state, rebroadcasts it locally and releases
 * the semaphore the worker is blocked on, so each intent finishes before the next starts.
 */
package com.prilaro.mcoin.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.provider.Contract;

import java.util.concurrent.Semaphore;

public class CheckTextMessageDeliveryIntentService extends IntentService {

	public static final String ACTION_TEXT_MESSAGE_SENT = "com.prilaro.mcoin.action.TEXT_MESSAGE_SENT";
	public static final String ACTION_TEXT_MESSAGE_NOT_SENT = "com.prilaro.mcoin.action.TEXT_MESSAGE_NOT_SENT";

	/**
	 * Private action that links the PendingIntent built in sendSMS to the receiver registered in
	 * onCreate.
	 */
	private final String ACTION_SENT_SMS = "com.prilaro.mcoin.action.SENT_SMS";
	/**
	 * Written by the worker thread in onHandleIntent and read by the receiver, which the system
	 * runs on the main thread. It names the row the receiver updates.
	 */
	private long mCurrentWorkflowId;
	private String mLargeAccount;
	private String mKeyword;
	/** Released by the receiver once it has handled the sent result of the current message. */
	private final Semaphore mSentResultHandled = new Semaphore(0);
	
	/**
	 * Every result code ends in a release, so the waiting worker resumes even when the code
	 * matches none of the listed cases.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			ContentValues cv = new ContentValues();
			cv.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());

			switch (getResultCode()) {
				case Activity.RESULT_OK:
					cv.put(Contract.Workflow.WORKFLOW_STATE_ID, Contract.WorkflowStateId.MO_SENT);
					getContentResolver().update(
							ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), cv, null, null);

					LocalBroadcastManager.getInstance(CheckTextMessageDeliveryIntentService.this).sendBroadcast(
							new Intent(ACTION_TEXT_MESSAGE_SENT));
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					cv.put(Contract.Workflow.WORKFLOW_STATE_ID, Contract.WorkflowStateId.MO_FAILED_TO_SEND);
					getContentResolver().update(
							ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), cv, null, null);

					LocalBroadcastManager.getInstance(CheckTextMessageDeliveryIntentService.this).sendBroadcast(
							new Intent(ACTION_TEXT_MESSAGE_NOT_SENT));
					break;
				// Other result codes send no local broadcast and leave the row's state as written
				// by sendSMS.
				default:
					break;
			}
			mSentResultHandled.release();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy. Because onHandleIntent blocks until a
		// result arrives, the service keeps running, with the receiver registered, while a result
		// is pending.
		registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_SENT_SMS));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	public CheckTextMessageDeliveryIntentService() {
		super(CheckTextMessageDeliveryIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mCurrentWorkflowId = intent.getLongExtra(Extra.CURRENT_WORKFLOW_ID, 0);
		mLargeAccount = intent.getStringExtra(Extra.LARGE_ACCOUNT);
		mKeyword = intent.getStringExtra(Extra.KEYWORD);

		sendSMS(mLargeAccount, mKeyword);

		try {
			// The worker waits for this message's sent result, so the receiver stays registered
			// and updates this workflow row before the next intent is handled.
			mSentResultHandled.acquire();
		} catch (InterruptedException e) {
			// An interrupt only prints the trace and returns, ending this intent without a result
			// being awaited.
			e.printStackTrace();
		}
	}

	private void sendSMS(String phoneNumber, String message) {

		Intent broadCastIntent = new Intent(ACTION_SENT_SMS);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent for every message;
		// the semaphore keeps at most one message waiting for its result.
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, broadCastIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		SmsManager smsManager = SmsManager.getDefault();
		// The fourth argument is the sent-result PendingIntent. The delivery-report argument is
		// null, so only the sent result reaches the receiver.
		smsManager.sendTextMessage(phoneNumber, null, message, sentPendingIntent, null);

		// Marks the row as handed to the radio; the receiver later moves it to sent or failed.
		ContentValues cv = new ContentValues();
		cv.put(Contract.Workflow.UPDATE_TIMESTAMP, System.currentTimeMillis());
		cv.put(Contract.Workflow.WORKFLOW_STATE_ID, Contract.WorkflowStateId.MO_TRIED_TO_SEND);
		getContentResolver().update(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId), cv, null,
				null);
	}

}
