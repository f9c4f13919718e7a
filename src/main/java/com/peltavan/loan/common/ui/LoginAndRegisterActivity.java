/*
 * Signs a user in or up with a phone number and an SMS code. Typing in either field runs
 * checkInput again, which copies the trimmed text into phone and authCode and enables the submit
 * button only when both are non-empty. The send-code and submit clicks use those copies.
 * showImageCodeRequired opens a dialog whose input resends the SMS request with an image code.
 * onSmsSent locks the send-code view for a 90 second countdown. A successful login posts
 * UserLoginSuccessEvent and closes the screen.
 */
package com.peltavan.loan.common.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elroza.andlib.x.interfaces.StatusBarFlags;
import com.elroza.andlib.x.utils.AndroidKeyBoardUtils;
import com.elroza.andlib.x.utils.Toaster;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.event.UserLoginSuccessEvent;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.common.R;
import com.peltavan.loan.common.contract.LoginContract;
import com.peltavan.loan.common.enums.SMSCodeType;
import com.peltavan.loan.common.presenter.LoginPresenter;
import com.peltavan.loan.common.widget.ImageCodeDialog;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/main/login/register")
public class LoginAndRegisterActivity extends LBBaseActivity<LoginPresenter> implements View.OnClickListener, LoginContract.View {
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private TextView sendCodeView;
    private Button registerButton;
    private TextView agreementView;

    /**
     * These are trimmed copies of the inputs, refreshed by every checkInput call. requestSmsCode,
     * register and the image code dialog read these copies rather than the fields.
     */
    private String phone;
    private String authCode;
    private MyCount countDownTimer;

    private AndroidKeyBoardUtils keyboardUtils;

    /**
     * 验证输入数据
     *
     * @param alert 是否需要弹框提示
     * @return 输入是否正确
     */
    private boolean checkInput(boolean alert) {
        // The phone is checked first, so with both fields empty only the phone message can show.
        // For example, with a phone typed and a code of " ", the code trims to empty, the result
        // is false and the button dims to half opacity.
        phone = phoneEdit.getText().toString().trim();
        authCode = authCodeEdit.getText().toString().trim();
        boolean correct = true;
        if (TextUtils.isEmpty(phone)) {
            if (alert) {
                showToastRes(R.string.please_input_mobile_phone);
            }
            correct = false;
        } else if (TextUtils.isEmpty(authCode)) {
            if (alert) {
                showToastRes(R.string.sms_code_is_empty);
            }
            correct = false;
        }
        // The button state is set on every call, so it follows the inputs as the user types.
        if (correct) {
            registerButton.setAlpha(1.0f);
            registerButton.setEnabled(true);
        } else {
            registerButton.setAlpha(0.5f);
            registerButton.setEnabled(false);
        }
        return correct;
    }

    private void requestSmsCode() {
        // No image code is passed here; only the dialog path supplies one.
        getPresenter().sendSmsCode(phone, SMSCodeType.LOGIN_REGISTER.type, null);
    }

    private void register() {
        getPresenter().login(phone, authCode);
    }

    @Override
    public void initView() {
        // This is started in onResume, stopped in onPause and released in onDestroy.
        keyboardUtils = AndroidKeyBoardUtils.create(this, true);
        phoneEdit = findViewById(R.id.et_login_phone);
        authCodeEdit = findViewById(R.id.et_login_auth_code);
        sendCodeView = findViewById(R.id.tv_login_auth_code);
        registerButton = findViewById(R.id.btn_login_register);
        agreementView = findViewById(R.id.tv_agreement);
        // Running once before the watchers are added means the button starts disabled while the
        // fields are empty.
        checkInput(false);
        // 90,000 ms with 1,000 ms ticks gives about 90 visible steps before onFinish re-enables
        // the send-code view.
        countDownTimer = new MyCount(90000L, 1000L);
        sendCodeView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput(false);
            }
        });
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_login_and_register;
    }

    @Override
    public void initData() {

    }

    @Override
    public void showError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void showImageCodeError(String code, String message) {
        // This is handled like showError: the dialog is hidden and the message is shown as a
        // toast.
        hideLoading();
        showToast(message);
    }

    @Override
    public void showLoading() {
        showLoading(true);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void onLoginSuccess() {
        Toaster.showLongToast(getString(R.string.login_success));
        EventBus.getDefault().post(new UserLoginSuccessEvent());
        hideLoading();
        finish();
    }

    @Override
    public void onSmsSent() {
        showToast(getString(R.string.send_sms_success));
        hideLoading();
        // The send-code view stays disabled until MyCount.onFinish, so no new code can be
        // requested during the countdown.
        sendCodeView.setEnabled(false);
        countDownTimer.start();
        authCodeEdit.requestFocus();
    }

    private ImageCodeDialog imageCodeDialog;

    @Override
    public void showImageCodeRequired() {
        hideLoading();
        // A new dialog is made for each request. Its listener resends with the phone from the last
        // checkInput plus the entered image code.
        imageCodeDialog = new ImageCodeDialog();
        imageCodeDialog.setOnInputSuccessListener(new ImageCodeDialog.OnImageCodeInputSuccessListener() {
            @Override
            public void onSuccess(String imageCode) {
                getPresenter().sendSmsCode(phone, SMSCodeType.LOGIN_REGISTER.type, imageCode);
            }
        });
        imageCodeDialog.setPhone(phoneEdit.getText().toString().trim());
        imageCodeDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_agreement) {
            ARouter.getInstance().build("/h5/activity")
                    .withBoolean("ShowToolbar", false)
                    .withString("Url", HttpUrl.getServiceProtocolUrl())
                    .navigation();
        } else if (vId == R.id.btn_login_register) {
            // Submit validates again without toasts and does nothing on bad input.
            if (checkInput(false)) {
                register();
            }
        } else if (vId == R.id.tv_login_auth_code) {
            // Sending a code needs only the phone, so after checkInput refreshes it, only phone is
            // tested.
            checkInput(false);
            if (TextUtils.isEmpty(phone)) {
                showToastRes(R.string.please_input_mobile_phone);
            } else {
                requestSmsCode();
            }
        }
    }

    @Override
    protected int getStatusBarMode() {
        return StatusBarFlags.MODE_LIGHT;
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return "";
    }

    @Override
    protected boolean isShowToolbar() {
        return false;
    }

    /**
     * This is an inner class so it can update sendCodeView. onTick shows whole seconds left: for
     * example, 45,600 ms left formats as 45.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeView.setEnabled(true);
            sendCodeView.setText(R.string.reload_sms_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeView.setText(String.format(getString(R.string.sms_time_s), millisUntilFinished / 1000));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardUtils != null) {
            keyboardUtils.release();
        }
        if (countDownTimer != null) {
            // Cancelling stops onTick and onFinish from touching the view after the screen is
            // gone.
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyboardUtils != null)
            keyboardUtils.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (keyboardUtils != null)
            keyboardUtils.start();
    }

}
