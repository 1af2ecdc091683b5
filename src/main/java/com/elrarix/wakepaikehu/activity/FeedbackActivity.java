/*
 * Collects a feedback text and a phone number and posts them, with the current user's mid, to the
 * feedback endpoint. flag blocks repeat submissions: onClick sends only while it is false. It is
 * reset when validation fails, when the request errors, or when the server answers with a ret
 * other than 1; on success the screen closes instead.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

	@ViewInject(R.id.feedback_text)
	private EditText feedback_text;
	@ViewInject(R.id.a_title)
	private TextView a_title;
	@ViewInject(R.id.handle)
	private TextView handle;
	@ViewInject(R.id.feedback_phone)
	private EditText feedback_phone;

	/**
	 * True while a submission is being validated or is in flight.
	 */
	private boolean flag = false;
	private String text;
	private String phone;

	private User user;
	private int mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a_title.setText("意见反馈");
		handle.setText("提交");
		Myapplication application = (Myapplication) this.getApplication();
		user = application.getCurrentUser();
		// mid is read once here from the current user and sent with every submission.
		mid=user.getMid();
	}

	@Event({ R.id.a_back, R.id.handle })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.a_back:
			finish();
			break;
		case R.id.handle:
			if (flag == false) {
				flag = true;
				sure();
			}
			break;
		}
	}

	/**
	 * 
	 * 判断输入内容是否正确，是否填写完整
	 * 
	 */
	private void sure() {
		text = feedback_text.getText().toString().trim();
		// The text is checked before the phone, so when both are empty only the text prompt
		// appears.
		if ("".equals(text)) {
			ToastUtil.showToast("请填写意见内容", this);
			flag = false;
		} else {
			phone = feedback_phone.getText().toString().trim();
			if ("".equals(phone)) {
				ToastUtil.showToast("请填写手机号码", this);
				flag = false;
			} else {
				RequestParams params = new RequestParams(Config.PREFIX
						+ "/?api/userfeedback/YOUR_API_KEY/1/");
				params.addParameter("mid", mid);
				params.addParameter("mobile", phone);
				params.addParameter("content", text);
				x.http().post(params, new CommonCallback<ResultRet>() {

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showToast("网络连接失败，请稍后再试", FeedbackActivity.this);
						flag = false;
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(ResultRet result) {
						// The server message is shown in both cases; only ret 1 closes the screen,
						// and any other value re-enables submitting.
						if (result.getRet() == 1) {
							ToastUtil.showToast(result.getMsg(),
									FeedbackActivity.this);
							finish();
						} else {
							ToastUtil.showToast(result.getMsg(),
									FeedbackActivity.this);
							flag = false;
						}
					}
				});

			}
		}
	}
}
