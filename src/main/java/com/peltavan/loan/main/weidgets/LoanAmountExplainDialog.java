/*
 * Shows four loan detail texts in a dialog built from loan_dialog_amount_detail. setDetails stores
 * the texts. initView later binds the four TextViews, copies the stored texts into them and makes
 * both close controls call dismissDialog. The texts reach the views only inside initView, so
 * setDetails has to be called before that; a later call changes the fields but not what is on
 * screen.
 */
package com.peltavan.loan.main.weidgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.main.R;

public class LoanAmountExplainDialog extends BaseFragmentDialog{
    private TextView otherCostView,repaymentExplainView,repaymentMethodView,overdueView;
    /**
     * Each text starts as "-", so a dialog shown without setDetails displays dashes.
     */
    private String otherCost="-",repaymentExplain="-",repaymentMethod="-",overdue="-";

    public void setDetails(String otherCost,String repaymentExplain,String repaymentMethod,String overdue){
        // TextUtils.isEmpty is true for null and for "", so both become "-"; for example (null,
        // "", "Monthly", "x") is stored as ("-", "-", "Monthly", "x").
        otherCost=TextUtils.isEmpty(otherCost)? "-":otherCost;
        repaymentExplain=TextUtils.isEmpty(repaymentExplain)? "-":repaymentExplain;
        repaymentMethod=TextUtils.isEmpty(repaymentMethod)? "-":repaymentMethod;
        overdue=TextUtils.isEmpty(overdue)? "-":overdue;

        this.otherCost=otherCost;
        this.repaymentExplain=repaymentExplain;
        this.repaymentMethod=repaymentMethod;
        this.overdue=overdue;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loan_dialog_amount_detail;
    }

    @Override
    protected void initView(View view) {
        otherCostView=view.findViewById(R.id.tv_dialog_detail_explain_other_cost);
        repaymentExplainView=view.findViewById(R.id.tv_dialog_detail_explain_repayment_explain);
        repaymentMethodView=view.findViewById(R.id.tv_dialog_detail_explain_repayment_method);
        overdueView=view.findViewById(R.id.tv_dialog_detail_explain_over_due);
        view.findViewById(R.id.iv_dialog_detail_explain_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        view.findViewById(R.id.btn_dialog_detail_explain_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Each view is null-checked, so a layout missing one of these ids skips that text instead
        // of throwing.
        if (otherCostView!=null){
            otherCostView.setText(otherCost);
        }
        if (repaymentExplainView!=null){
            repaymentExplainView.setText(repaymentExplain);
        }
        if (repaymentMethodView!=null){
            repaymentMethodView.setText(repaymentMethod);
        }
        if (overdueView!=null){
            overdueView.setText(overdue);
        }
    }
}
