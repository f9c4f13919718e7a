/*
 * Shows the app version and a support email and phone, and opens the feedback screen. initView
 * creates the UserModel, binds the views, formats the version name into version_format and listens
 * for the feedback button. initData then requests the service info and, on success, writes email
 * and tel and strips their underline. Errors are swallowed, so on failure both fields keep
 * whatever the layout shows.
 */
package com.peltavan.loan.user.ui;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elroza.andlib.x.utils.AppUtils;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.user.R;
import com.peltavan.loan.user.entity.ServiceInfoEntity;
import com.peltavan.loan.user.model.UserModel;

import io.reactivex.functions.Consumer;

/**
 * @description
 * 关于我们
 */
@Route(path = "/mine/about/us")
public class AboutUsActivity extends LBBaseActivity implements View.OnClickListener {

    private TextView emailView, phoneView;
    private TextView versionView;

    /**
     * Created in initView and used in initData, so initView has to run first.
     */
    private UserModel userModel;

    @Override
    public void initView() {
        userModel = new UserModel();
        emailView = findViewById(R.id.tv_about_us_email);
        phoneView = findViewById(R.id.tv_about_us_phone);
        versionView = findViewById(R.id.tv_version);
        versionView.setText(String.format(getString(R.string.version_format), AppUtils.getVersionName(this)));
        findViewById(R.id.btn_about_us_feedback).setOnClickListener(this);
    }

    @Override
    public void initData() {
        addDisposable(userModel.getServiceInfo()
                .subscribe(new Consumer<ServiceInfoEntity>() {
                    @Override
                    public void accept(ServiceInfoEntity serviceInfo) throws Exception {
                        showServiceInfo(serviceInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    @Override
    protected int getTitleId() {
        return R.string.about_us;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_about_us_feedback) {
            // /mine/feedback is the route declared on FeedbackActivity.
            ARouter.getInstance().build("/mine/feedback").navigation();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_about_us;
    }

    private void showServiceInfo(ServiceInfoEntity entity) {
        emailView.setText(entity.getEmail());
        phoneView.setText(entity.getTel());
        // The underline is removed after setText because setText replaces the text, which drops
        // any span set on the old one.
        removeUnderline(emailView);
        removeUnderline(phoneView);
    }

    private void removeUnderline(TextView textView){
        NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
        // Only a Spannable text can take the span, which then covers it from 0 to its length; any
        // other text is left as it is.
        if(textView.getText() instanceof Spannable){
            Spannable spannable = (Spannable) textView.getText();
            spannable.setSpan(noUnderlineSpan,0,spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 删除下划线
     */
    @SuppressLint("ParcelCreator")
    public class NoUnderlineSpan extends UnderlineSpan {
        /**
         * Keeps the link color but turns underlining off, so this span drawn over a link hides
         * only its underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            if(ds != null){
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }
    }


}
