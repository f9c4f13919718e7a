/*
 * Shows one tab of the order list, and here that tab always ends in an empty state. initView hides
 * the title bar and wraps the RecyclerView in a NiceLoading holder. After a 300 ms delay it sets
 * the holder's title to the immediately_loan string and calls showEmpty. The holder's retry action
 * lets the user leave this screen. The tab type is read from the "type" key.
 */
package com.peltavan.loan.main.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elroza.andlib.x.widgets.NiceLoading;
import com.peltavan.loan.base.lib.entity.event.SwitchMainTabEvent;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.main.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:借款列表界面
 */

@Route(path = "/loan/order/fragment")
public class OrderFragment extends LBBaseLazyFragment {

    private String type;
    private RecyclerView recyclerView;
    private NiceLoading.Holder loadingHolder;

    @Override
    public int getLayoutId() {
        return R.layout.loan_fragment_order;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        type = savedInstanceState.getString("type");
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void initView(View view) {
        setTitleBarVisible(false);
        recyclerView = view.findViewById(R.id.rv_order_fragment_list);
        loadingHolder = NiceLoading.forView(recyclerView);
        loadingHolder.setRetryAction(new Runnable() {
            @Override
            public void run() {
                // In STATE_TITLE a SwitchMainTabEvent(1, null) goes to the default EventBus and the
                // host activity finishes. Any other state leads to no action.
                if (loadingHolder.getState() == NiceLoading.STATE_TITLE) {
                    EventBus.getDefault().post(new SwitchMainTabEvent(1, null));
                    getActivity().finish();
                }
            }
        });

        // A single item is emitted after 300 ms and observed on the main thread. onNext ignores
        // the item, and the UI work happens in onComplete. onSubscribe hands the subscription to
        // addDisposable.
        Observable.just("").delay(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The title is set before showEmpty is called.
                        loadingHolder.setTitle(getString(R.string.immediately_loan));
                        showEmpty();
                    }
                });
    }
}
