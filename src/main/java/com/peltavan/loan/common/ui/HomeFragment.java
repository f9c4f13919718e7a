/*
 * Shows the home tab: a product list whose header holds a banner carousel, a scrolling notice row,
 * one featured product and a news line, all filled from one HomeEntity. initView builds the header
 * and the list once. After that, onResume and becoming visible again both call loadData, which
 * asks the presenter for the home data. showHome and showError are the view callbacks for that
 * load. showHome fills the header parts and the list, then hides the dialog and switches the
 * NiceLoading holder to its content. Each resume also sends an upgrade check, and its result goes
 * to the shared AppUpgradeManager.
 */
package com.peltavan.loan.common.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elroza.andlib.x.utils.AppUtils;
import com.elroza.andlib.x.utils.UIUtils;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.elroza.andlib.x.widgets.XItemDecoration;
import com.peltavan.loan.base.lib.adapter.LoanAdapter;
import com.peltavan.loan.base.lib.entity.AppUpgradeInfoEntity;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.entity.event.SwitchMainTabEvent;
import com.peltavan.loan.base.lib.manager.AppUpgradeManager;
import com.peltavan.loan.base.lib.manager.JumpProductDetailManager;
import com.peltavan.loan.base.lib.model.AppUpgradeModel;
import com.peltavan.loan.base.lib.services.CommonService;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.base.lib.widgets.BannerLayout;
import com.peltavan.loan.base.lib.widgets.NoticeView;
import com.peltavan.loan.common.R;
import com.peltavan.loan.common.contract.HomeContract;
import com.peltavan.loan.common.entity.HomeEntity;
import com.peltavan.loan.common.presenter.HomePresenter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/main/fragment/home")
public class HomeFragment extends LBBaseLazyFragment<HomePresenter> implements HomeContract.View {

    private RecyclerView recyclerView;
    private NiceLoading.Holder loadingHolder;
    private View headerView;
    private LoanAdapter productAdapter;

    private BannerLayout bannerLayout;
    private View noticeRoot;
    private NoticeView noticeView;
    private View popularRoot;
    private TextView popularName;
    private TextView popularIntroduction;
    private TextView popularAmount;
    private Button applyButton;
    private TextView newsTextView;

    /**
     * This is the featured product last shown. The apply button reads it at click time, so it
     * opens the current product, or does nothing when this is null.
     */
    private HomeEntity.PopularItem popularItem;
    private List<HomeEntity.Banner> banners;
    /**
     * bannerUrls holds the click targets in the same order as bannerImageUrls. displayedBannerUrls
     * is the image list currently handed to the carousel.
     */
    private List<String> bannerUrls;
    private List<String> bannerImageUrls;
    private List<String> displayedBannerUrls;
    private List<HomeEntity.Notice> notices;

    /**
     * This is true only until the first loadData call, so the blocking dialog appears on the first
     * load and later reloads run quietly.
     */
    private boolean needsRefresh = true;

    private CommonService commonService;

    /**
     * The body runs only once, while productAdapter is null. The adapter starts with no data and
     * gets its list from showProducts. The header is made first because addHeaderView needs the
     * inflated view.
     */
    private void setupProductList() {
        if (productAdapter == null) {
            productAdapter = new LoanAdapter(R.layout.adapter_loan, null);
            if (headerView == null) {
                setupHeader();
            }
            productAdapter.addHeaderView(headerView);
            // Position 0 is the header, so it gets no divider. Items are separated by 8dp bars and
            // the last one gets a 5dp bar, converted to pixels for the screen density.
            XItemDecoration decoration = new XItemDecoration(getResources().getColor(R.color.color_F6F6F6));
            decoration.addExcludedPositions(new Integer[]{0});
            decoration.setDrawLast(true);
            decoration.setDividerHeight(UIUtils.dp2px(8.0f));
            decoration.setLastDividerHeight(UIUtils.dp2px(5.0f));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(productAdapter);
            recyclerView.addItemDecoration(decoration);
            productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // This reads the adapter's current data rather than a saved list, so clicks
                    // follow whatever showProducts set last. A null or empty list ignores the
                    // click.
                    List<Product> products = HomeFragment.this.productAdapter.getData();
                    if (products != null && !products.isEmpty()) {
                        Product product = products.get(position);
                        JumpProductDetailManager.openProductDetail(product);
                    }
                }
            });
        }
    }

    /**
     * This can be called more than once. Each view is looked up, and each listener set, only while
     * its field is null, so calls from initView and from showHomeData never inflate a second
     * header. The header is inflated with no parent and is attached later by addHeaderView.
     */
    private void setupHeader() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.common_home_header, null, false);
        }
        if (bannerLayout == null) {
            bannerLayout = headerView.findViewById(R.id.banner_layout_home);
        }
        if (noticeRoot == null) {
            noticeRoot = headerView.findViewById(R.id.ll_home_header_notice_root);
        }
        if (noticeView == null) {
            noticeView = headerView.findViewById(R.id.nv_home_header_notice);
        }
        if (popularRoot == null) {
            popularRoot = headerView.findViewById(R.id.fl_home_popular_root);
        }
        if (popularName == null) {
            popularName = headerView.findViewById(R.id.tv_home_popular_name);
        }
        if (popularIntroduction == null) {
            popularIntroduction = headerView.findViewById(R.id.tv_home_popular_introduction);
        }
        if (popularAmount == null) {
            popularAmount = headerView.findViewById(R.id.tv_home_popular_amount);
        }
        if (applyButton == null) {
            applyButton = headerView.findViewById(R.id.btn_home_popular_apply);
            // popularItem is read when the click happens, not captured here, so the button follows
            // the latest showPopular call.
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popularItem != null) {
                        JumpProductDetailManager.openProductDetailByNo(popularItem.getPlatformNo());
                    }
                }
            });
        }
        if (newsTextView == null) {
            newsTextView = headerView.findViewById(R.id.tv_home_header_news_text);
            // Two strings are joined and each gets its own colour span. For example, if
            // daily_news1 is 4 characters long, characters 0 to 4 get the first colour and 4 to
            // the end get the second.
            String newsText1 = getResources().getString(R.string.daily_news1);
            String newsText = newsText1 + getResources().getString(R.string.daily_news2);
            SpannableString ss = new SpannableString(newsText);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0F0F0F)), 0, newsText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_DE1E1E)), newsText1.length(), newsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newsTextView.setText(ss);
        }
        // This posts a SwitchMainTabEvent built with 1, and MainActivity checks the tab button at
        // the index the event carries. Unlike the views above, this listener is set again on every
        // call.
        headerView.findViewById(R.id.tv_home_header_more_loan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SwitchMainTabEvent(1, null));
            }
        });
    }

    /**
     * loadData is called from onResume, from onHiddenChanged when the tab is shown again, and from
     * the retry action, so the home data is fetched each time.
     */
    private void loadData() {
        if (needsRefresh) {
            showLoadingDialog(true);
            needsRefresh = false;
        }
        getPresenter().loadHome();
    }

    /**
     * The order matters. requestAppUpgrade, run from onResume, needs appUpgradeModel and
     * commonService. The loading holder wraps the list before the header and adapter are attached.
     */
    @Override
    public void initView(View rootView) {
        appUpgradeModel = new AppUpgradeModel();
        // This is fetched through the router by path; requestAppUpgrade reads the channel from it.
        commonService = (CommonService) ARouter.getInstance().build("/common/service/main").navigation();
        recyclerView = rootView.findViewById(R.id.rv_home_refresh_list);
        loadingHolder = NiceLoading.forView(recyclerView);
        loadingHolder.setRetryAction(new Runnable() {
            @Override
            public void run() {
                // STATE_TITLE and STATE_EMPTY both reload, and any other state ignores the retry. The
                // dialog is shown here because loadData no longer shows it after the first load.
                if (loadingHolder.getState() == NiceLoading.STATE_TITLE) {
                    showLoadingDialog(true);
                    loadData();
                } else if (loadingHolder.getState() == NiceLoading.STATE_EMPTY) {
                    showLoadingDialog(true);
                    loadData();
                }
            }
        });
        setupHeader();
        setupProductList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_fragment_home;
    }

    /**
     * The carousel field is cleared here, and showBanners returns early while it is null, so later
     * showBanners calls do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerLayout != null) {
            bannerLayout.stopAutoPlay();
            bannerLayout = null;
        }
        if (noticeView != null) {
            noticeView.stop();
        }
    }

    /**
     * A hidden tab pauses the carousel and the notice timer. Showing the tab again reloads, and
     * showBanners and showNotices start them again when the new data has entries.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (bannerLayout != null) {
                bannerLayout.stopAutoPlay();
            }
            if (noticeView != null) {
                noticeView.stopTimer();
            }
        } else {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        requestAppUpgrade();
    }

    @Override
    public void showError(String code, String msg) {
        // The list keeps whatever it showed before; only the dialog is hidden and the holder gets
        // the refresh title.
        hideLoading();
        loadingHolder.setTitle(getString(R.string.refresh));
    }

    @Override
    public void showLoading() {
        showLoadingDialog(true);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void initData() {

    }

    /**
     * A null entity leaves the list untouched; otherwise the adapter's data is replaced by the
     * entity's list.
     */
    private void showProducts(HomeEntity entity) {
        if (entity != null) {
            List<Product> productList = entity.getList();
            productAdapter.setNewData(productList);
        }
    }

    /**
     * A null entity fills nothing and only sets the refresh title. Otherwise the three header
     * parts are filled in turn, and each one decides for itself whether to show or hide.
     */
    private void showHomeData(HomeEntity entity) {
        if (entity == null) {
            loadingHolder.setTitle(getString(R.string.refresh));
        } else {
            if (headerView == null) {
                setupHeader();
            }
            showBanners(entity.getBannerList());
            showNotices(entity.getNoticeList());
            showPopular(entity.getPopularPlatform());
        }
    }

    /**
     * The carousel is rebuilt only when the set of image URLs changes. Otherwise it is just made
     * visible and auto play restarts. A null or empty list hides it.
     */
    private void showBanners(List<HomeEntity.Banner> bannerList) {
        if (bannerLayout == null) {
            return;
        }
        // This is stored before the empty check, so the click listener always looks up types in
        // the latest list, even when the carousel is not rebuilt.
        this.bannerList = bannerList;
        if (bannerList != null && !bannerList.isEmpty()) {
            this.banners = bannerList;
            if (bannerImageUrls == null) {
                bannerImageUrls = new ArrayList<>(bannerList.size());
            }
            bannerImageUrls.clear();
            if (bannerUrls == null) {
                bannerUrls = new ArrayList<>(bannerList.size());
            }
            bannerUrls.clear();
            for (HomeEntity.Banner banner : bannerList) {
                bannerImageUrls.add(banner.getImgUrl());
                bannerUrls.add(banner.getUrl());
            }
            // 图片未变化时不重新设置
            if (displayedBannerUrls != null && displayedBannerUrls.size() == bannerImageUrls.size() && displayedBannerUrls.containsAll(bannerImageUrls)) {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.startAutoPlay();
                return;
            }
            // A copy, since later calls refill bannerImageUrls.
            displayedBannerUrls = new ArrayList<>(bannerImageUrls);
            // Auto play is stopped before the new URLs are set, and started again only once the
            // click listener is in place.
            bannerLayout.stopAutoPlay();
            // 设置图片资源
            bannerLayout.setViewUrls(displayedBannerUrls);
            bannerLayout.setAutoPlay(true);
            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The same position indexes both bannerUrls and bannerList, which are filled
                    // from the same list in the same order. An empty URL makes the click do
                    // nothing.
                    if (bannerUrls != null && !bannerUrls.isEmpty()) {
                        String url = bannerUrls.get(position);
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        // For type "3", the URL field holds a platform number and opens the
                        // product detail. Any other type opens the URL in the web page activity
                        // with AutoTitle set.
                        boolean opensProduct = TextUtils.equals("3", HomeFragment.this.bannerList.get(position).getType());
                        if (opensProduct) {
                            Product product = new Product();
                            product.setPlatformNo(url);
                            JumpProductDetailManager.openProductDetail(product);
                        } else {
                            ARouter.getInstance().build("/h5/activity")
                                    .withString("Url", bannerUrls.get(position))
                                    .withBoolean("AutoTitle", true)
                                    .navigation();
                        }
                    }
                }
            });
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.startAutoPlay();
        } else {
            bannerLayout.setVisibility(View.GONE);
            bannerLayout.stopAutoPlay();
        }
    }

    /**
     * Each notice contributes its content text, and the view is given the new list and restarted.
     * A null or empty list only hides the notice row and leaves the view's old text in place.
     */
    private void showNotices(List<HomeEntity.Notice> noticeList) {
        if (noticeList != null && !noticeList.isEmpty()) {
            this.notices = noticeList;
            List<String> source = new ArrayList<>();
            for (HomeEntity.Notice notice : noticeList) {
                source.add(notice.getContent());
            }
            noticeView.setTextSource(source);
            noticeView.restart();
            noticeRoot.setVisibility(View.VISIBLE);
        } else {
            noticeRoot.setVisibility(View.GONE);
        }
    }

    private void showPopular(HomeEntity.PopularItem popularItem) {
        // The item is stored even when null; a null item hides the block and turns the apply
        // button into a no-op.
        this.popularItem = popularItem;
        if (popularItem != null) {
            popularName.setText(popularItem.getPlatformName());
            popularIntroduction.setText(popularItem.getPlatformDesc());
            popularAmount.setText(popularItem.getAmountSpan());
            popularRoot.setVisibility(View.VISIBLE);
        } else {
            popularRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Header and list are filled before the dialog is hidden and the holder shows its content. A
     * null entity still ends in the content state, after the refresh title is set.
     */
    @Override
    public void showHome(HomeEntity entity) {
        showHomeData(entity);
        showProducts(entity);
        hideLoading();
        loadingHolder.showContent();
    }

    private List<HomeEntity.Banner> bannerList;
    private AppUpgradeModel appUpgradeModel;

    /**
     * The check sends the app name, version name, device type "1", channel and package name. On
     * success, and only while the fragment is not detached, the result and three button labels go
     * to the AppUpgradeManager singleton. Failures are dropped.
     */
    private void requestAppUpgrade() {
        Map<String, String> params = new HashMap<>();
        params.put("appName", getResources().getString(R.string.app_name));
        params.put("version", AppUtils.getVersionName(getContext()));
        params.put("deviceType", "1");
        params.put("appChannel", commonService.getChannel());
        params.put("packageName", getContext().getPackageName());
        addDisposable(appUpgradeModel.checkUpgrade(params).subscribe(new Consumer<AppUpgradeInfoEntity>() {
            @Override
            public void accept(AppUpgradeInfoEntity upgradeInfo) throws Exception {
                if (!isDetached()) {
                    AppUpgradeManager appUpgradeManager = AppUpgradeManager.getInstance();
                    // The flag is cleared before the new info is set, and checkUpgrade runs last,
                    // after every label is in place.
                    appUpgradeManager.setHasUpdate(false);
                    appUpgradeManager.setUpgradeInfo(upgradeInfo);
                    appUpgradeManager.setCancelButtonText(getString(R.string.cancel));
                    appUpgradeManager.setUpgradeButtonText(getString(R.string.upgrade));
                    appUpgradeManager.setForceButtonText(getString(R.string.immediately_upgrade));
                    appUpgradeManager.checkUpgrade();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }
}
