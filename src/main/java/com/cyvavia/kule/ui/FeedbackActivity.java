/*
 * Collects a feedback text and a contact string, checks that both are non-blank, then sends them
 * to a feedback endpoint in a background task while a progress dialog is shown. onCreate binds the
 * views and wires the clicks. onClick validates the input and starts SubmitTask. The task's
 * doInBackground sends an HTTP GET and maps the JSON reply to 0 for success or -1 for anything
 * else. onPostExecute dismisses the dialog held in myIaDialog and shows an alert, and the activity
 * closes only after the user confirms a successful submission.
 */
package com.cyvavia.kule.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.HttpJsonClient;
import com.cyvavia.kule.common.UIHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private EditText content;
	private EditText contact;
	private Button submit;
	
	/**
	 * Set in onClick just before the task starts and dismissed in SubmitTask.onPostExecute, so it
	 * must be assigned before execute is called.
	 */
	private ProgressDialog myIaDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findView();
		initGUI();
	}

	private void findView() {
		back = (ImageView) findViewById(R.id.feedback_back);		
		content = (EditText) findViewById(R.id.feedback_content);
		contact = (EditText) findViewById(R.id.feedback_contact);
		submit = (Button) findViewById(R.id.feedback_submit);
	}

	private void initGUI() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when the keyboard
		// appears, instead of covering it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.feedback_submit:
			String contentStr=content.getText().toString();
			// Blank or whitespace-only feedback stops the submission with a toast and moves focus
			// to that field. The break leaves the switch without starting the task.
			if(contentStr==null || contentStr.trim().length()==0){
				UIHelper.ToastMessage(FeedbackActivity.this, "亲，忘记填写你的反馈意见了吧～");
				content.requestFocus();
				content.requestFocusFromTouch();
				break;
			}
			String contactStr=contact.getText().toString();
			if(contactStr==null || contactStr.trim().length()==0){
				UIHelper.ToastMessage(FeedbackActivity.this, "亲，忘记填写你联系方式了吧～");
				contact.requestFocus();
				contact.requestFocusFromTouch();
				break;
			}
			String strDialogTitle="提示信息";
			String strDialogBody="反馈信息提交中...";
			// The indeterminate dialog is created before the task runs, so it already exists when
			// onPostExecute dismisses it.
			myIaDialog= ProgressDialog.show(FeedbackActivity.this, strDialogTitle, strDialogBody, true);	
			new SubmitTask(new String[]{contentStr,contactStr}).execute();
			break;
		}
	}
	
	
	class SubmitTask extends AsyncTask<Void, Void, Integer>{
		private String[] args;
		
		public SubmitTask(String[] args) {
			this.args=args;
		}

		@Override
		protected Integer doInBackground(Void... para) {
			// Both values are URL-encoded as UTF-8 and sent as query parameters. The result
			// becomes 0 only when the reply's msg equals MSG_DEFAULT_SUCCESS.
			int result = -1;
			try {
				String url="http://www.musicserver.example/jiujiu/rest/feedback/insert?fcontent="+URLEncoder.encode(args[0],"utf-8")
						+"&fcontact="+URLEncoder.encode(args[1],"utf-8");
				JSONObject response=HttpJsonClient.get(url);
				String msg=response.getString("msg");
				if(msg!=null && msg.equals("MSG_DEFAULT_SUCCESS")){
					result=0;
				}else{
					// Any other msg is sent into the catch block, so encoding errors, network
					// errors, JSON errors and a non-success reply all end as -1.
					throw new Exception();
				}
	        }catch (Exception e) {
	        	e.printStackTrace();
	        	result=-1;
	        }
			return result;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			myIaDialog.dismiss();
			String message;
			if (result == 0) {
				message = "感谢您的反馈信息，祝您使用愉快！";
			} else {
				message = "对不起，网络访问出现问题，请稍微再尝试或直接发送邮件到feedback@mail.example。";
			}
			new AlertDialog.Builder(FeedbackActivity.this).setTitle("提示信息").setMessage(
					message).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Only a successful submission closes the activity on
									// confirmation. On failure the form stays filled so the user
									// can send again.
									if(result == 0){
										AppManager.getAppManager().finishActivity(FeedbackActivity.this);
									}
								}
							}).show();
		}
	}
}
