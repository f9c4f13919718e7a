/*
 * Shows the details of one loan platform. onLazyLoad checks the Product set in initArguments and
 * calls loadDetail, which requests the platform's details by its platform number and passes the
 * result to showDetail. showDetail stores the entity in detailEntity, fills the logo and summary
 * texts, builds the process steps, the required documents and the company section, and then posts
 * a HideLoadingEvent. Clicks go through onClick; the apply button and the amount preview only act
 * once detailEntity has been set. The views and the inflater are bound in initView, and the fill
 * methods rely on them.
 */
package com.peltavan.loan.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.elroza.andlib.x.api.exception.ApiException;
import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.base.lib.entity.event.HideLoadingEvent;
import com.peltavan.loan.base.lib.ui.LBBaseLazyFragment;
import com.peltavan.loan.base.lib.utis.IntentUtils;
import com.peltavan.loan.base.lib.widgets.CircleImageView;
import com.peltavan.loan.base.lib.widgets.CommonDialog;
import com.peltavan.loan.main.R;
import com.peltavan.loan.main.entity.ProductApkDetailEntity;
import com.peltavan.loan.main.model.LoanModel;
import com.peltavan.loan.main.weidgets.LoanAmountExplainDialog;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 贷超详情
 */
@Route(path = "/loan/product/fragment/apk")
public class LoanProductDetailApkFragment extends LBBaseLazyFragment implements View.OnClickListener {
    /**
     * Set only in initArguments. While it is still null, onLazyLoad closes the host activity instead
     * of requesting details.
     */
    private Product product;
    /**
     * Created in initView; loadDetail uses it to request the platform details.
     */
    private LoanModel loanModel;
    /**
     * Built from the fragment's context in initView. fillProcesses and fillRequiredDocs use it to
     * inflate one row per list entry, so both need initView to have run first.
     */
    private LayoutInflater inflater;

    /**
     * The outer base views are hidden when their list is null or empty, and the inner
     * LinearLayouts receive the inflated rows.
     */
    private View processBaseRoot;
    private LinearLayout processRoot;
    private View requiredBaseRoot;
    private LinearLayout requiredRoot;

    private CircleImageView logoView;
    private TextView nameView, loanAmountView, loanPeriodView, dailyRateView;
    private View informationBaseRoot;
    private TextView companyNameView;
    private TextView companyPhoneView;
    /**
     * Vertical connector beside the process steps. fillProcesses sets its top and bottom margins
     * so that it runs from the middle of the first step to the middle of the last.
     */
    private View processLine;

    /**
     * Null until a successful load reaches showDetail with a non-null entity. The amount
     * explanation dialog and the apply button do nothing while it is null.
     */
    private ProductApkDetailEntity detailEntity;

    private void fillProcesses(ProductApkDetailEntity detailEntity) {
        // Each entry becomes a row numbered from 1, so three steps get the titles 1, 2 and 3. Old
        // rows are removed first so that a repeated load does not duplicate them. On a null or
        // empty list the old rows stay, but the whole section is hidden.
        List<String> processes = detailEntity.getProses();
        if (processes != null && !processes.isEmpty()) {
            processRoot.removeAllViews();
            for (int i = 0; i < processes.size(); i++) {
                final View vItem = inflater.inflate(R.layout.loan_include_apk_process, null, false);

                TextView titleView = vItem.findViewById(R.id.tv_apk_process_tip_text);
                TextView descView = vItem.findViewById(R.id.tv_apk_process_tip_desc);

                titleView.setText(String.valueOf(i + 1));
                descView.setText(processes.get(i));

                processRoot.addView(vItem);
                if (i == 0) {
                    // Measured height is only known after layout, so the margin is set in a posted
                    // Runnable. Half the row height puts the top of the line at the row's vertical
                    // middle; a 120 px row gives a top margin of 60 px.
                    vItem.post(new Runnable() {
                        @Override
                        public void run() {
                            int height = vItem.getMeasuredHeight();
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) processLine.getLayoutParams();
                            layoutParams.topMargin = height / 2;
                            processLine.setLayoutParams(layoutParams);
                        }
                    });
                }
                // The last row sets the bottom margin the same way. With a single step both
                // branches run on the same row, so both margins become half of its height.
                if (i == processes.size() - 1) {
                    vItem.post(new Runnable() {
                        @Override
                        public void run() {
                            int height = vItem.getMeasuredHeight();
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) processLine.getLayoutParams();
                            layoutParams.bottomMargin = height / 2;
                            processLine.setLayoutParams(layoutParams);
                        }
                    });
                }
            }

            processBaseRoot.setVisibility(View.VISIBLE);
        } else {
            processBaseRoot.setVisibility(View.GONE);
        }
    }

    private void fillRequiredDocs(ProductApkDetailEntity detailEntity) {
        // Each entry of getRebateDetail becomes one row holding just its text, and the section is
        // hidden when the list is null or empty.
        List<String> requires = detailEntity.getRebateDetail();
        if (requires != null && !requires.isEmpty()) {
            requiredRoot.removeAllViews();
            for (int i = 0; i < requires.size(); i++) {
                View vItem = inflater.inflate(R.layout.loan_include_apk_required_doc, null, false);

                TextView descView = vItem.findViewById(R.id.tv_apk_require_desc);
                descView.setText(requires.get(i));
                requiredRoot.addView(vItem);
            }

            requiredBaseRoot.setVisibility(View.VISIBLE);
        } else {
            requiredBaseRoot.setVisibility(View.GONE);
        }
    }

    private void showDetail(ProductApkDetailEntity detailEntity) {
        // A null entity leaves the screen unchanged, but the HideLoadingEvent below is still
        // posted, so the loading indicator is dismissed in both cases.
        if (detailEntity != null) {
            this.detailEntity = detailEntity;
            Glide.with(this)
                    .asBitmap()
                    .load(detailEntity.getIconURL())
                    .into(logoView);

            nameView.setText(detailEntity.getPlatformName());

            String minAmount = detailEntity.getMinimumAmount();
            String maxAmount = detailEntity.getMaximumAmount();
            // The ranges are joined with a hyphen, so a minimum of "500" and a maximum of "5000"
            // give "500-5000". The period range also gets the period unit string appended after
            // its maximum.
            SpannableString spanAmount = new SpannableString(minAmount + "-" + maxAmount);
            loanAmountView.setText(spanAmount);

            String minPeriod = detailEntity.getMinimumPeriod();
            String maxPeriod = detailEntity.getMaximumPeriod();
            SpannableString spanPeriod = new SpannableString(minPeriod + "-" + maxPeriod + getString(R.string.apply_loan_period_unit));
            loanPeriodView.setText(spanPeriod);

            // The rate is shown as delivered with a percent sign appended, so "0.05" becomes
            // "0.05%".
            dailyRateView.setText(detailEntity.getInterestrate() + "%");

            fillProcesses(detailEntity);
            fillRequiredDocs(detailEntity);
            fillCompanyInfo(detailEntity);
        }

        EventBus.getDefault().post(new HideLoadingEvent());
    }

    private void showCallDialog(final String phone) {
        // Called with the trimmed text of the phone view, so an empty number shows no dialog.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        final CommonDialog dialog = new CommonDialog();
        dialog.builder().setCancelable(true);
        dialog.setCancelableOutside(true);
        // The whether_to_call resource is used as a format string and receives the number. Only
        // the positive button dials, through IntentUtils.callPhone, and it dismisses the dialog
        // first.
        dialog.setContent(String.format(getResources().getString(R.string.whether_to_call), phone));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new BaseFragmentDialog.OnActionListener() {
            @Override
            public void onClick(Dialog dlg, View view) {
                dialog.dismissDialog();
            }
        });

        dialog.setPositiveButton(getResources().getString(R.string.call), new BaseFragmentDialog.OnActionListener() {
            @Override
            public void onClick(Dialog dlg, View view) {
                dialog.dismissDialog();
                IntentUtils.callPhone(getContext(), phone);
            }
        });

        dialog.showDialog(getFragmentManager());
    }

    private void loadDetail() {
        // The request carries one parameter, platformNo, taken from product, so onLazyLoad's null
        // check has to pass before this runs.
        Map<String, String> params = new HashMap<>(1);
        params.put("platformNo", product.getPlatformNo());
        // The subscription is registered with addDisposable. On success the entity is shown only
        // while the fragment is not detached.
        addDisposable(loanModel.loadPlatformApkDetail(params).subscribe(new Consumer<ProductApkDetailEntity>() {
            @Override
            public void accept(ProductApkDetailEntity detailEntity) throws Exception {
                if (!isDetached()) {
                    showDetail(detailEntity);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Only an ApiException produces a toast, using its message, and other failures are
                // silent. In both cases the loading indicator is hidden if the fragment is not
                // detached.
                if (throwable instanceof ApiException) {
                    ApiException exception = (ApiException) throwable;
                    showToast(exception.getMsg());
                }

                if (!isDetached()) {
                    EventBus.getDefault().post(new HideLoadingEvent());
                }
            }
        }));
    }

    private void fillCompanyInfo(ProductApkDetailEntity detailEntity) {
        if (detailEntity == null) {
            informationBaseRoot.setVisibility(View.GONE);
            return;
        }

        // The name and phone come straight from the entity. The phone view is clickable, and its
        // text feeds showCallDialog.
        companyNameView.setText(detailEntity.getCompanyName());
        companyPhoneView.setText(detailEntity.getCompanyPhone());
        informationBaseRoot.setVisibility(View.VISIBLE);
    }

    private void showAmountExplainDialog() {
        if (detailEntity != null) {
            // Passes four text fields of the loaded entity to the dialog; before the first
            // successful load, nothing is shown.
            LoanAmountExplainDialog dialog = new LoanAmountExplainDialog();
            dialog.setDetails(detailEntity.getOtherFeeDesc(),
                    detailEntity.getRepaymeentDesc(),
                    detailEntity.getRepaymeentWay(),
                    detailEntity.getOverduePolicy());
            dialog.showDialog(getFragmentManager());
        }
    }

    @Override
    public void onLazyLoad() {
        if (product == null) {
            getActivity().finish();
            return;
        }

        loadDetail();
    }

    @Override
    protected int getHeaderStartColor() {
        // The header and the title bar use the same start and end color resources, so both draw
        // the same gradient (hasGradient returns true).
        return getResources().getColor(R.color.color_FFD115);
    }

    @Override
    protected int getHeaderEndColor() {
        return getResources().getColor(R.color.color_FFDD53);
    }

    @Override
    protected int getTitleBarStartColor() {
        return getResources().getColor(R.color.color_FFD115);
    }

    @Override
    protected int getTitleBarEndColor() {
        return getResources().getColor(R.color.color_FFDD53);
    }

    @Override
    protected int getTitleRes() {
        return R.string.detail;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The preview text opens the amount explanation; the apply button
        // opens the entity's Android download URL in a browser once the details are loaded; the
        // phone view offers to call the number it shows.
        int viewId = v.getId();
        if (viewId == R.id.tv_product_apk_detail_preview) {
            showAmountExplainDialog();
        } else if (viewId == R.id.btn_product_apk_immediately_apply) {
            if (detailEntity == null) {
                return;
            }

            IntentUtils.openBrowser(getActivity(), detailEntity.getAndroidDownUrl());
        } else if (viewId == R.id.tv_product_apk_company_phone_number) {
            showCallDialog(((TextView) v).getText().toString().trim());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.loan_fragment_product_detail_apk;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // product is read from the "product" key only when the bundle is non-null. Otherwise it
        // stays null and onLazyLoad closes the screen.
        if (savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable("product");
        }
    }

    @Override
    public void initView(View view) {
        // Click listeners are set only on the preview text, the phone number and the apply button,
        // and these are exactly the three ids that onClick handles.
        loanModel = new LoanModel();

        setBackIcon(R.mipmap.ic_black_back);

        logoView = view.findViewById(R.id.tv_product_apk_detail_logo);
        nameView = view.findViewById(R.id.tv_product_apk_detail_name);
        view.findViewById(R.id.tv_product_apk_detail_preview).setOnClickListener(this);

        loanAmountView = view.findViewById(R.id.tv_product_apk_detail_loan_amount);
        loanPeriodView = view.findViewById(R.id.tv_product_apk_detail_loan_period);
        dailyRateView = view.findViewById(R.id.tv_product_apk_detail_daily_rate);

        processBaseRoot = view.findViewById(R.id.ll_product_apk_detail_process_base_root);
        processRoot = view.findViewById(R.id.ll_product_apk_detail_process_root);
        requiredBaseRoot = view.findViewById(R.id.ll_product_apk_detail_required_base_root);
        requiredRoot = view.findViewById(R.id.ll_product_apk_detail_required_root);

        informationBaseRoot = view.findViewById(R.id.ll_product_apk_detail_information_base_root);
        companyNameView = view.findViewById(R.id.tv_product_apk_company_name);
        companyPhoneView = view.findViewById(R.id.tv_product_apk_company_phone_number);
        companyPhoneView.setOnClickListener(this);

        Button applyButton = view.findViewById(R.id.btn_product_apk_immediately_apply);
        applyButton.setOnClickListener(this);

        processLine = view.findViewById(R.id.view_apk_process_line);

        // Must exist before showDetail runs, because the list fill methods inflate rows with it.
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    protected boolean isDarkStatusBar() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasBackIcon() {
        return true;
    }

    @Override
    protected boolean hasGradient() {
        return true;
    }
}
