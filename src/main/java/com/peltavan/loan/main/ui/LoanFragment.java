/*
 * Shows the paged, sortable loan product list under an announcement bar. initView wires three sort
 * tabs, the retry action and the pull-down and pull-up callbacks. onLazyLoad, becoming visible
 * again, retry and pull-down all call refreshData, which asks LoanPresenter for page 1 plus the
 * notice, while loadMore asks for the next page. Results come back through showHome, showError,
 * showNotice and showEmpty, and the shared loadMore flag tells showHome whether to append or
 * replace. Each request is built from the current sortType, orderBy and pageNum fields, so
 * onSortSelected must update them before a refresh.
 */
package com.peltavan.loan.main.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elroza.andlib.x.utils.UIUtils;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.elroza.andlib.x.widgets.XItemDecoration;
import com.elroza.andlib.x.widgets.refresh.RefreshLayout;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnLoadListener;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnRefreshListener;
import com.peltavan.loan.base.lib.adapter.LoanAdapter;
import com.peltavan.loan.base.lib.entity.PageEntity;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.manager.JumpProductDetailManager;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.main.R;
import com.peltavan.loan.main.contract.LoanContract;
import com.peltavan.loan.main.entity.LoanHomeEntity;
import com.peltavan.loan.main.entity.LoanHomeNoticeEntity;
import com.peltavan.loan.main.presenter.LoanPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/loan/home")
public class LoanFragment extends LBBaseLazyFragment<LoanPresenter> implements View.OnClickListener,
        LoanContract.View {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View amountRoot;
    private TextView amountText;
    private ImageView amountIcon;
    private View recommendRoot;
    private TextView recommendText;
    private ImageView recommendIcon;
    private View periodRoot;
    private TextView periodText;
    private ImageView periodIcon;

    private LoanAdapter adapter;

    /**
     * Sort code sent with each request: "1" for the recommend tab, "4" for amount, "3" for period,
     * as set by onSortSelected.
     */
    private String sortType = "1";
    /**
     * 1-based page number; refreshData resets it to 1 and loadMore increments it before sending.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * True until the first refreshData, which alone shows the blocking loading dialog; later
     * refreshes rely on the pull indicator.
     */
    private boolean firstLoad = true;
    /**
     * Records whether the latest request came from loadMore or refreshData. showHome and showError
     * read it to choose between append and replace, so a response is handled according to
     * whichever of the two ran last.
     */
    private boolean loadMore;

    /**
     * Index of the selected tab (0 amount, 1 recommend, 2 period). The value -1 means none has
     * been selected yet, so the first onSortSelected resets the other tabs.
     */
    private int sortIndex = -1;

    /**
     * Each flag is true whenever its tab is not selected, so the toggle in onSortSelected makes
     * the first tap on a tab ascending and the next tap descending.
     */
    private boolean recommendDesc = true;
    private boolean amountDesc = true;
    private boolean periodDesc = true;

    /**
     * Direction sent with each request; the onSortSelected(1) call in initView sets it before the
     * first load.
     */
    private String orderBy = "asc";

    private NiceLoading.Holder loadingHolder;

    private TextView noticeText;

    @Override
    public void initView(View view) {
        amountRoot = view.findViewById(R.id.ll_loan_tab_sort_amount_root);
        amountText = view.findViewById(R.id.tv_loan_tab_sort_amount_text);
        amountIcon = view.findViewById(R.id.iv_loan_tab_sort_amount_icon);
        recommendRoot = view.findViewById(R.id.ll_loan_tab_sort_recommend_root);
        recommendText = view.findViewById(R.id.tv_loan_tab_sort_recommend_text);
        recommendIcon = view.findViewById(R.id.iv_loan_tab_sort_recommend_icon);
        periodRoot = view.findViewById(R.id.ll_loan_tab_sort_period_root);
        periodText = view.findViewById(R.id.tv_loan_tab_sort_period_text);
        periodIcon = view.findViewById(R.id.iv_loan_tab_sort_period_icon);

        // Must follow the tab lookups above, since it styles those views. With sortIndex at -1 it
        // resets amount and period, flips recommendDesc to false, and so starts on recommend
        // ascending.
        onSortSelected(1);
        noticeText = view.findViewById(R.id.tv_loan_notice_view_text);
        refreshLayout = view.findViewById(R.id.rl_loan_refresh_root);
        recyclerView = view.findViewById(R.id.rv_loan_list_root);

        amountRoot.setOnClickListener(this);
        recommendRoot.setOnClickListener(this);
        periodRoot.setOnClickListener(this);
        // loadingHolder covers refreshLayout; showHome sets its title text when a refresh brings
        // nothing and calls showContent when it brings rows.
        loadingHolder = NiceLoading.forView(refreshLayout);
        loadingHolder.setRetryAction(new Runnable() {
            @Override
            public void run() {
                // STATE_TITLE and STATE_EMPTY take the same path: show the dialog and start again
                // from page 1.
                if (loadingHolder.getState() == NiceLoading.STATE_TITLE) {
                    showLoadingDialog(true);
                    refreshData();
                } else if (loadingHolder.getState() == NiceLoading.STATE_EMPTY) {
                    showLoadingDialog(true);
                    refreshData();
                }
            }
        });

        // A pull-down restarts from page 1; pulling up at the end asks for the next page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        refreshLayout.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });
    }

    @Override
    public void onLazyLoad() {
        refreshData();
    }

    private void loadMore() {
        // Set before the request so the response is appended; pageNum advances first, e.g. from 1
        // to 2 on the first load-more.
        loadMore = true;
        pageNum += 1;
        Map<String, String> param = new HashMap<>();
        param.put("sortType", sortType);
        param.put("orderBy", orderBy);
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", String.valueOf(pageSize));
        getPresenter().requestPlatformList(param);
    }

    private void refreshData() {
        loadMore = false;
        // Only the first refresh shows the dialog; firstLoad is cleared at once, so later pulls,
        // tab taps and re-shows don't show it.
        if (firstLoad) {
            showLoadingDialog(true);
            firstLoad = false;
        }
        pageNum = 1;
        Map<String, String> param = new HashMap<>();
        param.put("sortType", sortType);
        param.put("orderBy", orderBy);
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", String.valueOf(pageSize));
        getPresenter().requestPlatformList(param);
        // The notice is reloaded with every refresh but never with load-more.
        getPresenter().requestHomeData();
    }

    @Override
    public void showHome(LoanHomeEntity entity) {
        // The adapter and list setup are created on the first result rather than in initView.
        initAdapter();
        if (entity != null) {
            PageEntity pageInfo = entity.getPageEntity();
            List<Product> products = entity.getList();
            boolean noMore = true;
            // There are no more pages when paging info is missing, the list is null or empty, or
            // the last page is reached. For example, currentPage 2 of totalPage 3 with rows gives
            // false, and 3 of 3 gives true.
            if (pageInfo == null || pageInfo.getCurrentPage() >= pageInfo.getTotalPage() || entity.getList() == null || entity.getList().isEmpty()) {
                noMore = true;
            } else {
                noMore = false;
            }
            // Load-more appends the rows and lets the footer show whether another page exists.
            if (loadMore) {
                if (products != null) {
                    adapter.addData(products);
                }
                refreshLayout.finishLoadMore(noMore);
            } else {
                // An empty first page keeps the rows already shown, sets the holder's retry title,
                // and returns early after hiding the dialog.
                if (entity.getList() == null || entity.getList().isEmpty()) {
                    loadingHolder.setTitle(getString(R.string.refresh));
                    refreshLayout.finishRefresh(true);
                    hideLoading();
                    return;
                }
                if (products != null) {
                    // setNewData replaces every row, discarding earlier pages.
                    adapter.setNewData(products);
                }
                refreshLayout.finishRefresh(noMore);
                loadingHolder.showContent();
            }
        } else {
            // A null entity sets the retry title and then hides the dialog below.
            loadingHolder.setTitle(getString(R.string.refresh));
        }
        hideLoading();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new LoanAdapter(R.layout.adapter_loan, null);
            // Rows are separated by 8dp dividers in color F6F6F6 with 5dp insets, and
            // setDrawLast(true) is passed.
            XItemDecoration itemDecoration = new XItemDecoration(getResources().getColor(R.color.color_F6F6F6));
            itemDecoration.setDrawLast(true);
            itemDecoration.setDividerHeight(UIUtils.dp2px(8.0F));
            itemDecoration.setInsets(UIUtils.dp2px(5.0F), UIUtils.dp2px(5.0F));

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(itemDecoration);

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads rows from the fragment's own adapter, so position indexes the list as
                    // last set or appended by showHome.
                    List<Product> products = LoanFragment.this.adapter.getData();
                    if (products == null || products.isEmpty()) {
                        return;
                    }
                    Product item = products.get(position);
                    JumpProductDetailManager.openProductDetail(item);
                }
            });
        }
    }

    @Override
    public void showError(String code, String msg) {
        // The pull indicator or footer is ended, and a failed load-more gives its page back.
        if (loadMore) {
            // Example: a failed request for page 3 drops pageNum to 2, so the next load-more asks
            // for page 3 again.
            pageNum -= 1;
            refreshLayout.finishLoadMore(false);
        } else {
            refreshLayout.finishRefresh();
        }
        hideLoading();
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showLoading() {
        showLoadingDialog(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.loan_fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.loan;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasBackIcon() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The sort fields are updated before autoRefresh is called, since the request built
        // afterwards reads them.
        if (id == R.id.ll_loan_tab_sort_amount_root) {
            onSortSelected(0);
            refreshLayout.autoRefresh();
        } else if (id == R.id.ll_loan_tab_sort_recommend_root) {
            onSortSelected(1);
            refreshLayout.autoRefresh();
        } else if (id == R.id.ll_loan_tab_sort_period_root) {
            onSortSelected(2);
            refreshLayout.autoRefresh();
        }
    }
    private void onSortSelected(int position) {
        // Tapping the selected tab again flips only its direction. Tapping another tab resets the
        // other two to normal weight with the up icon, then flips the new tab's flag. Example:
        // with recommend selected, tapping amount resets recommend and period, and amountDesc goes
        // from true to false. Amount becomes bold with the down icon and orderBy becomes "asc"; a
        // second tap gives "desc".
        switch (position) {
            case 0:
                if (!isSortSelected(position)) {
                    resetRecommendArrow();
                    resetPeriodArrow();
                }
                sortType = "4";
                amountDesc = !amountDesc;
                if (amountDesc) {
                    amountArrowDesc();
                    orderBy = "desc";
                } else {
                    amountArrowAsc();
                    orderBy = "asc";
                }
                break;
            case 1:
                if (!isSortSelected(position)) {
                    resetAmountArrow();
                    resetPeriodArrow();
                }
                sortType = "1";
                recommendDesc = !recommendDesc;
                if (recommendDesc) {
                    recommendArrowDesc();
                    orderBy = "desc";
                } else {
                    recommendArrowAsc();
                    orderBy = "asc";
                }
                break;
            case 2:
                if (!isSortSelected(position)) {
                    resetAmountArrow();
                    resetRecommendArrow();
                }

                sortType = "3";
                periodDesc = !periodDesc;
                if (periodDesc) {
                    periodArrowDesc();
                    orderBy = "desc";
                } else {
                    periodArrowAsc();
                    orderBy = "asc";
                }
                break;
        }
        // Stored last, so isSortSelected inside the switch still compares with the previous tab.
        sortIndex = position;
    }

    private boolean isSortSelected(int position) {
        return sortIndex == position;
    }

    /**
     * Resetting sets the flag back to true, which the next toggle turns into ascending.
     */
    private void resetAmountArrow() {
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        amountIcon.setBackgroundResource(R.mipmap.ic_triangle_up);
        amountDesc = true;
    }

    private void resetRecommendArrow() {
        recommendText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        recommendIcon.setBackgroundResource(R.mipmap.ic_triangle_up);
        recommendDesc = true;
    }

    private void resetPeriodArrow() {
        periodText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        periodIcon.setBackgroundResource(R.mipmap.ic_triangle_up);
        periodDesc = true;
    }

    /**
     * The Asc and Desc styles both bold the label and differ only in icon.
     */
    private void amountArrowAsc() {
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        amountIcon.setBackgroundResource(R.mipmap.ic_triangle_down);
    }

    private void amountArrowDesc() {
        amountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        amountIcon.setBackgroundResource(R.mipmap.ic_triangle_selected_up);
    }

    private void recommendArrowAsc() {
        recommendText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        recommendIcon.setBackgroundResource(R.mipmap.ic_triangle_down);
    }

    private void recommendArrowDesc() {
        recommendText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        recommendIcon.setBackgroundResource(R.mipmap.ic_triangle_selected_up);
    }

    private void periodArrowAsc() {
        periodText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        periodIcon.setBackgroundResource(R.mipmap.ic_triangle_down);
    }

    private void periodArrowDesc() {
        periodText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        periodIcon.setBackgroundResource(R.mipmap.ic_triangle_selected_up);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every time the fragment is shown again, the list restarts from page 1 and the notice is
        // reloaded.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 暂无公告时隐藏
     */
    @Override
    public void showEmpty() {
        noticeText.setVisibility(View.GONE);
    }

    @Override
    public void showNotice(LoanHomeNoticeEntity entity) {
        // A null entity or empty content hides the bar, the same as a failed notice request.
        if (entity == null || TextUtils.isEmpty(entity.getContent())) {
            showEmpty();
            return;
        }
        noticeText.setText(entity.getContent());
        noticeText.setVisibility(View.VISIBLE);
    }
}
