/*
 * Shows the signed-in user's profile header and repayment-order badge, and sends taps on its
 * entries to other screens. Login state comes from UserManager: refreshUserView draws the header
 * from the locally stored UserInfo, while onLazyLoad fetches fresh user info and badge counts
 * through UserModel when a user is logged in. Fetched user info is merged into the stored copy by
 * saveUserInfo, which then redraws the header. EventBus login and exit events, registered in
 * onCreate and dropped in onDestroy, keep the header and badges in step with session changes.
 */
package com.peltavan.loan.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.UserInfo;
import com.peltavan.loan.base.lib.entity.event.UserLoginSuccessEvent;
import com.peltavan.loan.base.lib.entity.event.UserOnExitEvent;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.base.lib.widgets.CircleImageView;
import com.peltavan.loan.user.R;
import com.peltavan.loan.user.entity.OrderBadgeCountEntity;
import com.peltavan.loan.user.model.UserModel;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter path under which this fragment is registered, so other modules can build it without
 * referencing the class.
 */
@Route(path = "/mine/home")
public class MineFragment extends LBBaseLazyFragment implements View.OnClickListener {

    /**
     * Badge views over the three order entries; only repaymentTipView is filled from fetched
     * counts, while all three are hidden and emptied on exit.
     */
    private TextView repaymentTipView;
    private TextView repaymentUndoneTipView;
    private TextView repaymentDoneTipView;

    private TextView userNameView;

    private TextView userSecondTextView;

    private CircleImageView avatarView;

    private UserModel userModel;

    /**
     * Makes only the first user-info fetch show the loading indicator; later fetches, such as the
     * one on each unhide, update without it.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps both onEvent handlers active for
        // the fragment's whole life, including while it is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the user from the server and merges it into the stored profile; it returns at once
     * when logged out, so no request is sent without a session.
     */
    private void loadUserInfo() {
        if (!UserManager.isLoggedIn()) {
            return;
        }
        if (firstLoad) {
            showLoading();
            firstLoad = false;
        }
        addDisposable(userModel.getUserInfo().subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) throws Exception {
                saveUserInfo(userInfo);
                // hideLoading runs on success and, below, on failure, so the indicator shown by
                // the first load is dismissed either way.
                hideLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
            }
        }));
    }

    /**
     * Text is emptied as well as hidden, so no count from the ended session stays in the views.
     */
    private void hideOrderBadges() {
        repaymentUndoneTipView.setVisibility(View.GONE);
        repaymentTipView.setVisibility(View.GONE);
        repaymentDoneTipView.setVisibility(View.GONE);
        repaymentUndoneTipView.setText("");
        repaymentTipView.setText("");
        repaymentDoneTipView.setText("");
    }

    /**
     * Only the repayment badge is driven by the count: iconNum7 "3" shows "3" and makes the badge
     * visible, while "0" hides it.
     */
    private void updateOrderBadge(OrderBadgeCountEntity entity) {
        if (!TextUtils.equals("0", entity.getIconNum7())) {
            repaymentTipView.setText(entity.getIconNum7());
            repaymentTipView.setVisibility(View.VISIBLE);
        } else {
            repaymentTipView.setVisibility(View.GONE);
        }

    }

    /**
     * UserManager is already logged out by the time this event arrives, so refreshUserView takes
     * its logged-out branch; badges are hidden here because onLazyLoad does nothing without a
     * session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserOnExitEvent event) {
        refreshUserView();
        hideOrderBadges();
    }

    /**
     * Redraws the header from the stored user, then fetches fresh user info and badge counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginSuccessEvent event) {
        refreshUserView();
        onLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown again, the user info and badge counts are reloaded.
            onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public int getLayoutId() {
        return R.layout.user_fragment;
    }

    @Override
    public void initView(View rootView) {
        // userModel is created here, so onLazyLoad and loadUserInfo rely on initView having run
        // before them.
        userModel = new UserModel();

        rootView.findViewById(R.id.iv_mine_setting).setOnClickListener(this);

        rootView.findViewById(R.id.ll_mine_user_info_root).setOnClickListener(this);

        rootView.findViewById(R.id.tv_mine_order_func_more).setOnClickListener(this);

        avatarView = rootView.findViewById(R.id.iv_mine_avatar);
        avatarView.setOnClickListener(this);

        userNameView = rootView.findViewById(R.id.tv_mine_user_name);

        userSecondTextView = rootView.findViewById(R.id.tv_mine_user_second_text);

        rootView.findViewById(R.id.fl_mine_order_undone_root).setOnClickListener(this);
        repaymentUndoneTipView = rootView.findViewById(R.id.tv_mine_repayment_order_undone_tip);

        rootView.findViewById(R.id.fl_mine_order_repayment_root).setOnClickListener(this);
        repaymentTipView = rootView.findViewById(R.id.tv_mine_order_repayment_tip);

        rootView.findViewById(R.id.fl_mine_repayment_done_root).setOnClickListener(this);
        repaymentDoneTipView = rootView.findViewById(R.id.tv_mine_repayment_done_tip);

        rootView.findViewById(R.id.tv_mine_browser_record).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mine_about_us).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mine_fqa).setOnClickListener(this);

        // Draws the header once from stored state before any fetch returns.
        refreshUserView();
    }

    /**
     * Logged out: "not logged in" texts plus the default avatar. Logged in: the stored phone as
     * the name, the second line hidden, and the head image loaded by Glide.
     */
    private void refreshUserView() {
        if(!UserManager.isLoggedIn()) {
            userNameView.setText(getString(R.string.not_login));
            userSecondTextView.setText(getString(R.string.click_to_login));
            userSecondTextView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.user_avatar_default);
        } else {
            UserInfo userInfo = UserManager.getUserInfo();
            // With an empty head image URL the avatar keeps whatever image it currently shows.
            if (!TextUtils.isEmpty(userInfo.getHeadImg())) {
                Glide.with(avatarView.getContext()).asBitmap().load(userInfo.getHeadImg()).into(avatarView);
            }
            userNameView.setText(userInfo.getPhone());
            userSecondTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // For a logged-out user, a tap on any wired view opens the login screen and returns, so
        // none of the branches below run.
        if (!UserManager.isLoggedIn()) {
            ARouter.getInstance().build("/main/login/register").navigation();
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_mine_setting) {
            ARouter.getInstance().build("/mine/setting").navigation();
        } else if (id == R.id.ll_mine_user_info_root) {
            if (!UserManager.isLoggedIn()) {
                ARouter.getInstance().build("/main/login/register").navigation();
            }
        } else if (id == R.id.tv_mine_order_func_more) {
            // The four order entries open the same order route, passing index 0 for the list
            // button, then 1, 2 and 3 for the undone, repayment and done entries.
            ARouter.getInstance().build("/loan/order/activity")
                    .withInt("index", 0)
                    .navigation();
        } else if (id == R.id.fl_mine_order_undone_root) {
            ARouter.getInstance().build("/loan/order/activity")
                    .withInt("index", 1)
                    .navigation();
        } else if (id == R.id.fl_mine_order_repayment_root) {
            ARouter.getInstance().build("/loan/order/activity")
                    .withInt("index", 2)
                    .navigation();
        } else if (id == R.id.fl_mine_repayment_done_root) {
            ARouter.getInstance().build("/loan/order/activity")
                    .withInt("index", 3)
                    .navigation();
        } else if (id == R.id.tv_mine_browser_record) {
            ARouter.getInstance().build("/mine/browser/records").navigation();
        } else if (id == R.id.tv_mine_about_us) {
            ARouter.getInstance().build("/mine/about/us").navigation();
        } else if (id == R.id.tv_mine_fqa) {
            ARouter.getInstance().build("/h5/activity")
                    .withBoolean("ShowToolbar", false)
                    .withString("Url", HttpUrl.getHelpUrl())
                    .navigation();
        } else if (id == R.id.iv_mine_avatar && !UserManager.isLoggedIn()) {
            ARouter.getInstance().build("/main/login/register").navigation();
        }
    }

    /**
     * Starts the user-info and badge requests together; a failed badge request is ignored and
     * leaves the badges as they were.
     */
    @Override
    public void onLazyLoad() {
        if (!UserManager.isLoggedIn()) {
            return;
        }
        loadUserInfo();
        addDisposable(userModel.getOrderBadgeCount().subscribe(new Consumer<OrderBadgeCountEntity>() {
            @Override
            public void accept(OrderBadgeCountEntity entity) throws Exception {
                updateOrderBadge(entity);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }));
    }


    /**
     * 保存用户信息到本地
     */
    private void saveUserInfo(UserInfo userInfo) {
        //重新保存到本地
        UserInfo localUserInfo = UserManager.getUserInfo();

        // Only the fields set below are copied from the fetched object into the stored copy; every
        // other stored field stays as it was.
        localUserInfo.setHasBasicVerify(userInfo.getHasBasicVerify());
        localUserInfo.setCertificationStatus(userInfo.getCertificationStatus());
        //未读消息
        localUserInfo.setUnread(userInfo.getUnread());


        //用户的相关标识 ----- start
        localUserInfo.setUnMarkRealName(userInfo.getRealName());
        localUserInfo.setRealPhone(userInfo.getPhone());
        localUserInfo.setRealIdCardNo(userInfo.getIdCardNO());
        //用户的相关标识 ----- end

        UserManager.saveUserInfo(localUserInfo);
        // Redraws the header from the newly saved copy.
        refreshUserView();
    }


}
