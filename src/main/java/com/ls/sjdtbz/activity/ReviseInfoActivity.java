/*
 * Edits the signed-in user's nickname, gender and birthday. onCreate fills the form from
 * SharedPreferencesSettings. Save reads the fields, shows a progress dialog and issues
 * REQUEST_CODE_USER_CHANGE_INFO, which runs updateUserData in the background along with the stored
 * avatar url. When the reply's code is "200", the new values are written back to preferences and
 * the screen closes. Otherwise the server message is shown.
 */
package com.ls.sjdtbz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.DialogMaker;

import org.json.JSONObject;

/**
 * 修改资料：昵称、性别（"1" 男，"2" 女）、生日；头像地址原样提交。
 */
public class ReviseInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_user_name, et_birthday;
	private RadioButton rb_male, rb_female;
	private SharedPreferencesSettings sps;
	/**
	 * These are set on the main thread before request() and read by doInBackground, so they must
	 * be filled in before the request is issued.
	 */
	private String userName, gender, birthDay, userUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_info);
		ZZApplication.getInstance().addActivity(this);
		setHeadVisibility(View.GONE);
		sps = new SharedPreferencesSettings(this);

		((TextView) findViewById(R.id.tv_base_title)).setText("修改资料");
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);

		// 显示当前保存的资料
		et_user_name.setText(sps.getPreferenceValue("userName", ""));
		et_birthday.setText(sps.getPreferenceValue("birthDay", ""));
		gender = sps.getPreferenceValue("gender", "");
		rb_male.setChecked("1".equals(gender));
		// A stored gender that is empty or other than "1" or "2" leaves both buttons unchecked.
		rb_female.setChecked("2".equals(gender));
		userUrl = sps.getPreferenceValue("userUrl", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_save:
				// Both fields are only trimmed and are sent even when empty.
				userName = et_user_name.getText().toString().trim();
				birthDay = et_birthday.getText().toString().trim();
				// 都没选时保留原来的性别
				if (rb_male.isChecked()) {
					gender = "1";
				} else if (rb_female.isChecked()) {
					gender = "2";
				}
				DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
				request(SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO);
				break;
		}
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException {
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO:
				// userUrl still holds the value read in onCreate, so the avatar is submitted
				// unchanged.
				return action.updateUserData(userName, gender, birthDay, userUrl);
		}
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		// The dialog is dismissed first so that it closes even for a null result or a reply other
		// than "200".
		DialogMaker.dismissProgressDialog();
		if (result == null) {
			return;
		}
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_USER_CHANGE_INFO:
				try {
					// The result is treated as the response body string. A cast or parse failure
					// is only logged, and the screen stays open.
					JSONObject json = new JSONObject((String) result);
					if ("200".equals(json.optString("code"))) {
						sps.setPreferenceValue("userName", userName);
						// userUrl is not rewritten here because it was sent unchanged.
						sps.setPreferenceValue("gender", gender);
						sps.setPreferenceValue("birthDay", birthDay);
						Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// A failed request only closes the dialog and shows no message.
		DialogMaker.dismissProgressDialog();
	}
}
