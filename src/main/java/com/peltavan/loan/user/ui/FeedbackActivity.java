/*
 * Lets the user write a feedback title and body, shows a live length counter under each, and posts
 * both through UserModel.submitFeedback. immediatelyCommit checks the trimmed inputs, shows the
 * loading dialog and sends the request. Success closes the screen. An error hides the loading and
 * keeps the screen open so the user can try again.
 */
package com.peltavan.loan.user.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.utils.Toaster;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.user.R;
import com.peltavan.loan.user.model.UserModel;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * @description
 * 用户反馈界面
 */
@Route(path = "/mine/feedback")
public class FeedbackActivity extends LBBaseActivity {

    private TextView contentLimitView, titleLimitView;
    private EditText contentEdit, titleEdit;

    private UserModel userModel;

    @Override
    public void initView() {
        userModel = new UserModel();

        contentEdit = findViewById(R.id.edt_feedback_desc);
        titleEdit = findViewById(R.id.edt_feedback_title);
        contentLimitView = findViewById(R.id.tv_limit_desc);
        titleLimitView = findViewById(R.id.tv_limit_title);

        // Type 0 drives the title counter; any other type drives the content counter.
        titleEdit.addTextChangedListener(new LengthWatcher(0));
        contentEdit.addTextChangedListener(new LengthWatcher(1));
    }

    @Override
    public void initData() {

    }


    @Override
    protected int getTitleId() {
        return R.string.feedback;
    }


    public void immediatelyCommit(View v) {
        String content = contentEdit.getText().toString().trim();
        String title = titleEdit.getText().toString().trim();
        // Both fields are required after trimming, so input of only spaces counts as empty and
        // nothing is sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            showToast(getResources().getString(R.string.input_feedback_content_please));
            return;
        }
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        addDisposable(userModel.submitFeedback(params)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Skips UI work when the activity is already closing by the time the
                        // response arrives.
                        if (isFinishing()) return;
                        // The screen closes whether the server answers true or false; only true
                        // shows the received toast.
                        if (success) {
                            Toaster.showShortToast(getResources().getString(R.string.your_feedback_has_been_received));
                        }
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isFinishing()) return;
                        // Only an ApiException shows its message; any other error just hides the
                        // loading.
                        if (throwable instanceof ApiException) {
                            showToast(((ApiException) throwable).getMsg());
                        }
                        hideLoading();
                    }
                })
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_feedback;
    }


    class LengthWatcher implements TextWatcher {

        private int watchType;

        public LengthWatcher(int type) {
            watchType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // s is the whole new text, so the counter shows its untrimmed length over a fixed
            // limit: typing "  hi  " into the title shows 6/30 although "hi" is what gets sent.
            if (watchType == 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(s.length()).append("/").append(30);
                titleLimitView.setText(sb.toString());
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(s.length()).append("/").append(300);
                contentLimitView.setText(sb.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
