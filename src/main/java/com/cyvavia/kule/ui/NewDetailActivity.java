/*
 * Shows one news item taken from the launching intent's Serializable extra. onCreate inflates the
 * layout, findView caches the views into fields, and initGUI then fills the texts, loads the
 * picture through the shared ImageLoader and wires the back arrow. findView must run before
 * initGUI, because initGUI writes into the fields it sets.
 */
package com.cyvavia.kule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavia.kule.AppManager;
import com.cyvavia.kule.R;
import com.cyvavia.kule.common.NewInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one news item, handed over as the Serializable extra ARGS_NEW_INFO: title, author, time,
 * picture and content.
 */
public class NewDetailActivity extends BaseActivity {
	/**
	 * Key the caller must use for the NewInfo extra; onCreate reads it back with
	 * getSerializableExtra.
	 */
	public static final String ARGS_NEW_INFO = "ARGS_NEW_INFO";

	private ImageView back;
	private TextView title;
	private TextView issueBy;
	private TextView issueTime;
	private ImageView pic;
	private TextView content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_detail);
		findView();
		// The extra must be present, because initGUI calls getters on the NewInfo without checking
		// for null.
		initGUI((NewInfo) getIntent().getSerializableExtra(ARGS_NEW_INFO));
	}

	private void findView() {
		back = (ImageView) findViewById(R.id.new_detail_back);
		title = (TextView) findViewById(R.id.new_detail_title);
		issueBy = (TextView) findViewById(R.id.new_detail_issue_by);
		issueTime = (TextView) findViewById(R.id.new_detail_issue_time);
		pic = (ImageView) findViewById(R.id.new_detail_pic);
		content = (TextView) findViewById(R.id.new_detail_issue_content);
	}

	private void initGUI(NewInfo newInfo) {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(NewDetailActivity.this);
			}
		});
		title.setText(newInfo.getTitle());
		issueBy.setText(newInfo.getIssueBy());
		issueTime.setText(newInfo.getIssueTime());
		content.setText(newInfo.getContent());
		// The slide URLs keep the backslashes of the JSON answer; the picture is loaded without them.
		ImageLoader.getInstance().displayImage(newInfo.getDetailPic().replace("\\", ""), pic);
	}
}
