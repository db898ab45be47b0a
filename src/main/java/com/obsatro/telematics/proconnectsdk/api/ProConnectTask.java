package com.obsatro.telematics.proconnectsdk.api;

import android.os.AsyncTask;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCodeException;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * The basic wrapper for AsyncTasks that offers a convenience extension of
 * AsyncTask with a {@link ProConnectSdk} for task execution.
 * 
 * @param <RESULT>
 *            the result type.
 */
public abstract class ProConnectTask<RESULT> extends AsyncTask<ProConnectSdk, Void, RESULT> {
	
	private final static String LOG_TAG = ProConnectTask.class.getName();
	
	/**
	 * Written on the background thread and read in onPostExecute on the UI thread. Non-null means
	 * the task failed and the result is null.
	 */
	private volatile ErrorInfo errorInfo;
	
	/**
	 * Execute the task on a background thread with the PRO.connect SDK instance
	 * as input.
	 * 
	 * @param proConnectSdk
	 *            the SDK instance.
	 * @return the result.
	 */
	protected abstract RESULT doInProConnectSdk(final ProConnectSdk proConnectSdk);

	/**
	 * Called on the UI thread in case no error occurred.
	 * 
	 * @param result
	 *            from {@link #doInProConnectSdk(ProConnectSdk)}.
	 */
	protected void onResult(final RESULT result) {
	}
	
	/**
	 * Called on the UI thread in case of an error.
	 * 
	 * @param errorInfo
	 *            describing the exception. 
	 */
	protected void onFailure(final ErrorInfo errorInfo) {
	}
	
	@Override
	protected final RESULT doInBackground(ProConnectSdk... params) {
		RESULT result = null;
		
		// Exactly one non-null SDK is required, as executeTask supplies. This exception is thrown
		// outside the try, so it never reaches onFailure.
		if (params.length != 1 || params[0] == null) {
			throw new IllegalArgumentException("One parameter of type" + ProConnectSdk.class.getSimpleName() + " expected");
		}
		
		ProConnectSdk proConnectSdk = params[0];
		Log.i(LOG_TAG, "Executing task: '" + this.getClass().getName() + "' in background thread.");
		try {
			result = this.doInProConnectSdk(proConnectSdk);
			Log.i(LOG_TAG, "Finished executing task: '" + this.getClass().getName() + "' in background thread, returning with result '" + result + "'");
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Exception occured during execution of task: '" + this.getClass().getName() + "'", ex);
			// An ErrorCodeException keeps its code and description. Every other Exception maps to
			// UNEXPECTED. Throwables that are not Exceptions are not caught.
			if (ex instanceof ErrorCodeException) {
				ErrorCodeException errorException = (ErrorCodeException) ex;
				errorInfo = ErrorInfo.from(errorException.getErrorCode(), errorException.getErrorDescription());
			} else {
				errorInfo = ErrorInfo.from(ErrorCode.UNEXPECTED);
			}
			Log.e(LOG_TAG, errorInfo + " occured during execution of task: '" + this.getClass().getName() + "'");
		}
		return result;
	}

	@Override
	protected final void onPostExecute(final RESULT result) {
		// onResult can still receive null if doInProConnectSdk returned null.
		if (errorInfo == null) {
			Log.i(LOG_TAG, "Successfully returning to UI thread with result " + result + " after executing task: '" + this.getClass().getName() + "'");
			this.onResult(result);
		} else {
			Log.w(LOG_TAG, "Returning to UI thread after error " + errorInfo + " while executing task: '" + this.getClass().getName() + "'");
			this.onFailure(errorInfo);
		}
	}
}
