/*
 * Binds one Product to one list row: a circle-cropped logo, the platform name, an apply count
 * drawn in two colours, amount and period shown as a single value or a min-max range, and a
 * description. The base adapter calls convert for each row it binds. The holder may be recycled
 * from another product, so every view in the row is written on each call.
 */
package com.peltavan.loan.base.lib.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltavan.loan.base.lib.R;
import com.peltavan.loan.base.lib.entity.Product;

import java.util.List;

public class LoanAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

    /**
     * layoutResId must inflate a layout that holds every view id convert looks up, and data is the
     * initial list of products.
     */
    public LoanAdapter(int layoutResId, @Nullable List<Product> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Product item) {
        ImageView iv = holder.getView(R.id.iv_adapter_loan_logo);
        String url = item.getIconURL();
        if (!TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions().transform(new CircleCrop());
            Glide.with(iv.getContext()).asBitmap().apply(options).load(url).into(iv);
        } else {
            // A recycled row drops the logo, or the pending load, of the product it showed before.
            Glide.with(iv.getContext()).clear(iv);
        }
        holder.setText(R.id.tv_adapter_loan_name, item.getPlatformName());
        // A null or empty count falls back to "0", so the coloured prefix below always has at
        // least one character.
        String applyUserAmount = item.getApplyUserAmount();
        if (TextUtils.isEmpty(applyUserAmount)) {
            applyUserAmount = "0";
        }
        String applyUserAmountDesc = applyUserAmount + iv.getContext().getResources().getString(R.string.apply_count_desc);
        SpannableString spannableString = new SpannableString(applyUserAmountDesc);
        // The count and the suffix get separate colour spans, split at the count's length. For a
        // count of "120", characters 0 to 3 take the first colour and the rest of the string takes
        // the second.
        spannableString.setSpan(new ForegroundColorSpan(iv.getContext().getResources().getColor(R.color.color_FFA02A)), 0, applyUserAmount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(iv.getContext().getResources().getColor(R.color.color_666666)), applyUserAmount.length(), applyUserAmountDesc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.setText(R.id.tv_adapter_loan_apply_count, spannableString);
        // Amounts and periods are compared as strings, so minimumAmount and minimumPeriod must be
        // non-null. A min and max of "500" and "500" show "500", while "500" and "2000" show
        // "500-2000".
        if (item.getMinimumAmount().equals(item.getMaximumAmount())) {
            holder.setText(R.id.tv_adapter_loan_amount_text, item.getMinimumAmount());
        } else {
            holder.setText(R.id.tv_adapter_loan_amount_text, item.getMinimumAmount() + "-" + item.getMaximumAmount());
        }
        if (item.getMinimumPeriod().equals(item.getMaximumPeriod())) {
            holder.setText(R.id.tv_adapter_loan_period_text, item.getMinimumPeriod() + iv.getContext().getResources().getString(R.string.apply_loan_period_unit));
        } else {
            holder.setText(R.id.tv_adapter_loan_period_text, item.getMinimumPeriod() + "-" + item.getMaximumPeriod() + iv.getContext().getResources().getString(R.string.apply_loan_period_unit));
        }
        holder.setText(R.id.tv_adapter_loan_desc, item.getDesc());
    }
}
