/*
 * Runs the "more" screen inside a host Activity: it finds a user label and three clickable rows,
 * and handles clicks on all three rows itself. Clicking the download row while the label shows the
 * not-logged-in prompt starts an SMS login. On success, a QueryTask reads the logged-in mobile
 * number in the background and writes it into the label. The member row opens a membership flow
 * and shows the result in a dialog. The about row opens AboutActivity.
 */
package com.cyvavia.kule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SmsLoginInfoRsp;
import com.cyvavia.kule.R;

public class MorePage implements View.OnClickListener {
	private Activity act;
	private TextView username;
	
	/**
	 * The activity must already have its content view set, because init looks up the rows at once.
	 */
	public MorePage(Activity act)
	{
		this.act = act;
		init();
	}
	
	public void init()
	{

    	// The text of this label also serves as the login state: onClick compares it with the
    	// prompt string.
    	username = (TextView)act.findViewById(R.id.more_download);
    	RelativeLayout downLy = (RelativeLayout)act.findViewById(R.id.more_download_ly);
    	RelativeLayout miguLy = (RelativeLayout)act.findViewById(R.id.more_migu_ly);
    	RelativeLayout aboutLy = (RelativeLayout)act.findViewById(R.id.more_about_ly);
    	
    	downLy.setOnClickListener(this);
    	miguLy.setOnClickListener(this);
    	aboutLy.setOnClickListener(this);
	}
	
	/**
	 * Holds the last label text, so if a query leaves str null the label is set back to its
	 * previous text.
	 */
	private String userStr = "";
	class QueryTask extends AsyncTask<Void, Void, Integer> {  
		private String str;
    	@Override
    	protected Integer doInBackground(Void... paras) {
    		try {
    			SmsLoginInfoRsp validateResult = UserManagerInterface.smsAuthLoginValidate(act);
    			// Result code "000000" means authenticated, so the mobile number is shown; any
    			// other outcome shows the prompt that onClick checks for.
    			if(validateResult != null && validateResult.getResCode().equals("000000")) {//到已认证状态
    				str = validateResult.getMobile();
    			}else{//不确定时
    				str = "未登录，点击登录";
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return 0;
    	}
   
    	@Override
    	protected void onPostExecute(Integer result) {
    		if(str != null)
    			userStr = str;
    		username.setText(userStr);
    	}
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId())
		{
		case R.id.more_download_ly://下载
			// Only an exact match with the prompt starts login; once a number is shown, clicking
			// this row does nothing.
			if(username.getText().equals("未登录，点击登录"))
			{
				UserManagerInterface.smsAuthLogin(act, new CMMusicCallback<Result>() {
					@Override
					public void operationResult(Result result) {
						if(result!=null && result.getResCode().equals("000000")){
							// A new task is created on each success because an AsyncTask instance
							// can run only once.
							new QueryTask().execute();
						}
					}
				});
			}
			
			break;
		case R.id.more_migu_ly://开通咪咕会员
			UserManagerInterface.openMember(act,
					new CMMusicCallback<Result>() {
						@Override
						public void operationResult(Result ret) {
							// A null result shows no dialog.
							if (ret != null) {
								new AlertDialog.Builder(act)
										.setTitle("openMember")
										.setMessage(ret.toString())
										.setPositiveButton("确认", null).show();
							}
						}
					});
			
			break;
		case R.id.more_about_ly://关于酷乐
			Intent intentAbout = new Intent(act, AboutActivity.class);
			act.startActivity(intentAbout);
			
			break;
		}
		
	}
	
}
