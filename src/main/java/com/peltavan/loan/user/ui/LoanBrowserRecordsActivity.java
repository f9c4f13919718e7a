/*
 * Lists the products the user has browsed, loaded from UserModel.getBrowseList into a LoanAdapter
 * inside a RefreshLayout. initData, pull-to-refresh and the loading holder's retry all call
 * loadRecords(false), so every request asks for page 1 with 10 items. Results go to showRecords
 * and errors to the error consumer; both end the loading dialog and the refresh animation. Tapping
 * a row opens that product's detail page.
 */
package com.peltavan.loan.user.ui;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.utils.UIUtils;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.elroza.andlib.x.widgets.XItemDecoration;
import com.elroza.andlib.x.widgets.refresh.RefreshLayout;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnLoadListener;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnRefreshListener;
import com.peltavan.loan.base.lib.adapter.LoanAdapter;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.manager.JumpProductDetailManager;
import com.peltavan.loan.base.lib.ui.LBBaseActivity;
import com.peltavan.loan.user.R;
import com.peltavan.loan.user.model.UserModel;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description
 * 贷款浏览记录
 */
@Route(path = "/mine/browser/records")
public class LoanBrowserRecordsActivity extends LBBaseActivity {
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Wraps refreshLayout to switch between the list and the title or empty states that the retry
     * action checks.
     */
    private NiceLoading.Holder loadingHolder;
    private LoanAdapter adapter;

    private UserModel userModel;

    /**
     * Only the first loadRecords call shows the loading dialog; later calls show none, and retry
     * calls showLoading itself.
     */
    private boolean firstLoad = true;

    /**
     * pageNum is rewritten on every loadRecords call; pageSize stays 10. Both are sent as strings.
     */
    private int pageNum = 1, pageSize = 10;

    @Override
    public void initView() {
        userModel = new UserModel();
        refreshLayout = findViewById(R.id.rl_loan_browser_records_root);
        recyclerView = findViewById(R.id.rv_loan_browser_records_list);

        loadingHolder = NiceLoading.forView(refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(false);
            }
        });
        // With load-more off and an empty onLoad, loadRecords is never called with true, so no
        // request asks for a later page.
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoad() {

            }
        });

        // STATE_TITLE and STATE_EMPTY both show the loading and reload page 1. Retry does nothing
        // in any other state.
        loadingHolder.setRetryAction(new Runnable() {
            @Override
            public void run() {
                if (loadingHolder.getState() == NiceLoading.STATE_TITLE) {
                    showLoading(true);
                    loadRecords(false);
                } else if (loadingHolder.getState() == NiceLoading.STATE_EMPTY) {
                    showLoading(true);
                    loadRecords(false);
                }
            }
        });

        initAdapter();
    }

    @Override
    public void initData() {
        loadRecords(false);
    }

    @Override
    protected int getTitleId() {
        return R.string.browser_record;
    }


    @Override
    public int getLayoutId() {
        return R.layout.user_activity_loan_browser_records;
    }

    private void loadRecords(boolean isMore) {
        if (firstLoad) {
            showLoading(true);
            firstLoad = false;
        }
        // isMore true moves one page on and false restarts: from pageNum 3, true gives 4 and false
        // gives 1.
        if (isMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        // Capacity 2 matches the two parameters sent.
        Map<String, String> params = new HashMap<>(2);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        addDisposable(userModel.getBrowseList(params)
                .subscribe(new Consumer<List<Product>>() {
                    @Override
                    public void accept(List<Product> products) throws Exception {
                        if (isFinishing()) return;
                        showRecords(products);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isFinishing()) return;
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            // A code of "-1" is not toasted; any other ApiException shows its
                            // message, and non-API errors show nothing.
                            if (!TextUtils.equals("-1", apiException.getCode()))
                                showToast(apiException.getMsg());
                        }
                        // Errors leave the adapter's current rows in place.
                        hideLoading();
                        refreshLayout.finishRefresh();
                    }
                }));

    }

    private void initAdapter() {
        // The null check keeps repeated calls from adding a second adapter and divider.
        if (adapter == null) {
            adapter = new LoanAdapter(R.layout.adapter_loan, null);
            // Rows are separated by an 8dp divider in color_F6F6F6.
            XItemDecoration xItemDecoration = new XItemDecoration(getResources().getColor(R.color.color_F6F6F6));
            xItemDecoration.setDividerHeight(UIUtils.dp2px(8f));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(xItemDecoration);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads the data from the activity's adapter field; the guard returns on an
                    // empty list, and position indexes straight into it.
                    List list = LoanBrowserRecordsActivity.this.adapter.getData();
                    if (list == null || list.isEmpty()) return;
                    JumpProductDetailManager.openProductDetail((Product) list.get(position));
                }
            });
        }
    }

    private void showRecords(List<Product> records) {
        // Non-empty results go to the adapter through setNewData.
        if (records != null && !records.isEmpty()) {
            adapter.setNewData(records);
            loadingHolder.showContent();
        } else {
            // An empty or null result only sets the holder's title to the refresh string;
            // showContent is not called and the adapter keeps its previous rows.
            loadingHolder.setTitle(getString(R.string.refresh));
        }

        // Both branches close the loading dialog and stop the refresh animation, as the error path
        // does.
        hideLoading();
        refreshLayout.finishRefresh();
    }

}
