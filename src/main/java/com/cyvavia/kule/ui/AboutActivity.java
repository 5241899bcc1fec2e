/*
 * Shows the about screen by inflating its layout, binding the back button, the check button and
 * the version label, and then filling the label with the installed package's versionName. Clicks
 * from both buttons go to onClick, but only the back control has an action, which asks the shared
 * AppManager to finish this activity.
 */
package com.cyvavia.kule.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;

public class AboutActivity  extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private Button verCheck;
	private TextView version;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);
	    // findView must run before initGUI, because initGUI dereferences the fields it assigns.
	    findView();
	    initGUI();
	}
	
	private void findView(){
		back = (ImageView)findViewById(R.id.about_back);
		verCheck = (Button)findViewById(R.id.about_version_check);
		version = (TextView)findViewById(R.id.about_app_version);
	}
	
	private void initGUI(){
		PackageManager packageManager = getPackageManager(); 
        // getPackageName()是你当前类的包名，0代表是获取版本信息 
        PackageInfo packInfo; 
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
	        String versionStr = packInfo.versionName;  
	        version.setText("版本:" + versionStr); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		back.setOnClickListener(this);
		verCheck.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}
		
}
