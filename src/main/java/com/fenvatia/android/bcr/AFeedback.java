/*
 * Activity for a feedback form and a log report. The commit button checks the email, phone and
 * content fields in turn, then posts them in a background task with a timestamp and MD5 signature,
 * and closes the screen only when the server's reply has the expected shape. The log button asks
 * for confirmation first, then gathers the app log, posts it and reports the result in a toast.
 * Both uploads wrap their work in non-cancelable progress dialogs that are shown and dismissed by
 * id through onCreateDialog. A text watcher keeps the remaining-characters counter in step with
 * the content field.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.other.LogCollector;
import com.fenvatia.android.bcr.other.MD5;
import com.fenvatia.scan.idcard.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AFeedback extends BaseActivity {
	/**
	 * Only feeds the counter text; input length is not capped here, so 150 typed characters shows
	 * -10.
	 */
	private final static int maxLength = 140;
	/**
	 * Dialog ids passed to showDialog and dismissDialog and resolved in onCreateDialog.
	 */
	private final static int DIALOG_ID_FEEDBACK = 1;
	private final static int DIALOG_ID_REPORT_LOG_ALERT = 2;
	private final static int DIALOG_ID_REPORT_LOG_ING = 3;

	/**
	 * Shared by the commit, cancel and report-log buttons; a click is ignored whenever
	 * EventUtil.isDoubleClick returns true.
	 */
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!EventUtil.isDoubleClick()) {
				switch (v.getId()) {
				case R.id.feedback_commit:
					// Recorded before validation, so it counts every commit tap, including ones
					// rejected below.
					addAction(1088, null);

					// Checks run in order: email, phone, content non-empty, then content of at
					// least 10 characters; the first failure shows its toast and nothing is sent,
					// so a 9-character message gets the too-short toast.
					String email = mEmail.getText().toString();
					if (email == null || "".equals(email)) {
						Toast.makeText(
								AFeedback.this,
								R.string.bcr_enter_email,
								Toast.LENGTH_SHORT).show();
					} else {
						String content;
						String phone = mPhone.getText().toString();
						if (phone == null || "".equals(phone)) {
							Toast.makeText(
									AFeedback.this,
									R.string.bcr_enter_phone,
									Toast.LENGTH_SHORT).show();
						} else if ((content = mContent.getText().toString()) == null
								|| "".equals(content)) {
							Toast.makeText(
									AFeedback.this,
									R.string.bcr_enter_content,
									Toast.LENGTH_SHORT).show();
						} else if (content.length() < 10) {
							Toast.makeText(
									AFeedback.this,
									R.string.bcr_content_too_short,
									Toast.LENGTH_SHORT).show();
						} else {
							// Parameters arrive in the order given to execute: email, phone,
							// content.
							new AsyncTask<String, String, Boolean>() {

								@Override
								protected Boolean doInBackground(
										String... params) {
									return commitFeedback(params[0], params[1],
											params[2]);
								}

								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									dismissDialog(DIALOG_ID_FEEDBACK);
									// On failure the activity stays open with the typed text
									// intact so the user can resend.
									if (result) {
										finish();
									} else {
										// failed to feedback
										Toast.makeText(
												AFeedback.this,
												R.string.bcr_send_failed,
												Toast.LENGTH_SHORT).show();
									}
								};

								protected void onPreExecute() {
									super.onPreExecute();
									showDialog(DIALOG_ID_FEEDBACK);
								};

							}.execute(email, phone, content);
						}
					}
					break;

				case R.id.feedback_cancel:
					finish();
					break;
				case R.id.feedback_report_log:
					showDialog(DIALOG_ID_REPORT_LOG_ALERT);
					break;
				}
			}
		}
	};

	/**
	 * Runs on the background thread and returns true only when the reply body is wrapped in count
	 * tags; any other body or an IO or protocol error returns false.
	 */
	private boolean commitFeedback(String email, String phone, String content) {
		// Epoch milliseconds as a decimal string; the same value goes into the signature and the t
		// field, so both must come from this one variable.
		String time = String.valueOf(new Date().getTime());
		String sec = "SIGNING_SALT_PLACEHOLDER";
		// The signature covers email, time and the fixed salt in that order and is sent
		// uppercased.
		String v = new MD5().getMD5ofStr(email + time + sec);
		HttpPost request = new HttpPost(
				"http://mail.example:6068/SrvEmail?action=sendEmail");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("emails", email));
		// The phone number travels in the title field.
		nvps.add(new BasicNameValuePair("title", phone));
		nvps.add(new BasicNameValuePair("content", content));
		nvps.add(new BasicNameValuePair("t", time));
		nvps.add(new BasicNameValuePair("v", v.toUpperCase()));
		nvps.add(new BasicNameValuePair("n", "名片识别"));
		try {
			// UTF-8 form encoding keeps non-ASCII content and the n value intact.
			request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			DefaultHttpClient http = new DefaultHttpClient();
			try {
				HttpResponse response = http.execute(request);

				String result = EntityUtils.toString(response.getEntity());
				// The HTTP status code is not checked; only the body decides success.
				if (result.startsWith("<count>") && result.endsWith("</count>")) {
					return true;
				}
			} finally {
				// Runs whether execute succeeds or throws, releasing the client's connections each
				// time.
				http.getConnectionManager().shutdown();
			}
		} catch (ClientProtocolException e) {
			Debug.e("commitFeedback", e);
		} catch (IOException e) {
			Debug.e("commitFeedback", e);
		}
		return false;
	}

	private TextView mContentTip;
	private EditText mContent;
	private EditText mPhone;
	private EditText mEmail;
	private Button mCommit;
	private Button mCancel;

	private Button mReportLog;

	/**
	 * Must run after setContentView, since every lookup depends on the inflated layout.
	 */
	private void initViews() {
		mContentTip = (TextView) findViewById(R.id.feedback_content_tip);
		mContent = (EditText) findViewById(R.id.feedback_content);
		mPhone = (EditText) findViewById(R.id.feedback_phone);
		mEmail = (EditText) findViewById(R.id.feedback_email);
		mCommit = (Button) findViewById(R.id.feedback_commit);
		mCancel = (Button) findViewById(R.id.feedback_cancel);
		mReportLog = (Button) findViewById(R.id.feedback_report_log);

		// Starts at the full 140 because the content field is empty.
		mContentTip.setText(getString(R.string.bcr_chars_left,
				maxLength));
		mContent.addTextChangedListener(mLsnTextChanged);
		mCommit.setOnClickListener(mLsnOnClick);
		mCancel.setOnClickListener(mLsnOnClick);
		mReportLog.setOnClickListener(mLsnOnClick);
	}

	private TextWatcher mLsnTextChanged = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Only this callback is used; typing 12 characters makes the tip show 128.
		public void afterTextChanged(Editable s) {
			mContentTip.setText(getString(R.string.bcr_chars_left,
					maxLength - s.length()));
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_feedback);
		initViews();
	};

	/**
	 * Builds each dialog when first requested by id; both progress dialogs are non-cancelable so
	 * they stay up until the matching onPostExecute dismisses them.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_FEEDBACK: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.bcr_sending));
			pd.setCancelable(false);
			dialog = pd;
		}
			break;
		case DIALOG_ID_REPORT_LOG_ING: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle(R.string.bcr_prompt);
			pd.setMessage(getString(R.string.bcr_log_uploading));
			pd.setCancelable(false);
			dialog = pd;
		}
			break;
		case DIALOG_ID_REPORT_LOG_ALERT: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(R.string.bcr_report_log_title);
			b.setMessage(R.string.bcr_report_log_question);
			// Confirming starts the upload task; its onPreExecute shows the uploading dialog.
			b.setPositiveButton(
					R.string.g_ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							new AsyncTask<String, String, Boolean>() {

								@Override
								protected Boolean doInBackground(
										String... params) {
									// Tabs are stripped and spaces and newlines become %20 before
									// the text is form-encoded, so "a b\nc" becomes "a%20b%20c".
									String log = LogCollector
											.getReportLog(AFeedback.this)
											.replaceAll("\t", "")
											.replaceAll(" ", "%20")
											.replaceAll("\n", "%20")
											.replaceAll("\t", "%20");
									Debug.i("scan.bcr", log);
									HttpPost req = new HttpPost(
											"http://log.example/LogApi");
									List<NameValuePair> nvps = new ArrayList<NameValuePair>();
									nvps.add(new BasicNameValuePair("type", "1"));
									nvps.add(new BasicNameValuePair("log", log));
									Boolean result;
									DefaultHttpClient http = new DefaultHttpClient();
									try {
										req.setEntity(new UrlEncodedFormEntity(
												nvps, "UTF-8"));
										HttpResponse response = http
												.execute(req);
										// Success needs both an HTTP 200 status and a body exactly
										// equal to "true"; any other status, any other body or an
										// IOException gives false.
										if (response.getStatusLine()
												.getStatusCode() == 200) {
											String r = EntityUtils
													.toString(response
															.getEntity());
											if ("true".equals(r)) {
												result = true;
											} else {
												result = false;
											}
										} else {
											result = false;
										}

									} catch (IOException e) {
										result = false;
									} finally {
										// Shuts down the client's connections in every path,
										// including after an exception.
										http.getConnectionManager().shutdown();
									}
									return result;
								}

								// Unlike the feedback task, the activity stays open whatever the
								// outcome.
								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									dismissDialog(DIALOG_ID_REPORT_LOG_ING);
									if (result) {
										Toast.makeText(
												AFeedback.this,
												R.string.bcr_log_sent,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												AFeedback.this,
												R.string.bcr_log_failed,
												Toast.LENGTH_SHORT).show();
									}
								};

								protected void onPreExecute() {
									super.onPreExecute();
									showDialog(DIALOG_ID_REPORT_LOG_ING);
								};

							}.execute();
						}
					});
			b.setNegativeButton(
					R.string.g_cancel,
					new DialogInterface.OnClickListener() {
						// Does nothing; the dialog closes itself and no upload starts.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = b.create();
		}
			break;
		default:
			// Unknown ids fall back to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
