/*
 * Binds Product rows through LoanAdapter into one BaseViewHolder and reads back the row's texts,
 * spans and logo. product fills a Product from string fields, and each test creates a holder once
 * and binds several positions into it, as a RecyclerView does when it reuses a row.
 */
package com.peltavan.loan.base.lib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.peltavan.loan.base.lib.R;
import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loanbox.AppRun;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoanAdapterTest {

    private static Product product(String name, String count, String minAmount, String maxAmount,
                                   String minPeriod, String maxPeriod) {
        Product product = new Product();
        product.setPlatformName(name);
        product.setApplyUserAmount(count);
        product.setMinimumAmount(minAmount);
        product.setMaximumAmount(maxAmount);
        product.setMinimumPeriod(minPeriod);
        product.setMaximumPeriod(maxPeriod);
        // Every product gets the description fast, so the description check is the same for all
        // rows.
        product.setDesc("fast");
        return product;
    }

    private static String text(BaseViewHolder holder, int id) {
        return ((TextView) holder.getView(id)).getText().toString();
    }

    @Test
    public void rowShowsNameCountAmountAndPeriodAsTheCommentsSay() {
        Context context = RuntimeEnvironment.getApplication();
        // The first product has distinct amount and period bounds and a count; the second has
        // equal bounds and a null count, to cover the other branches.
        LoanAdapter adapter = new LoanAdapter(R.layout.adapter_loan, new ArrayList<>(Arrays.asList(
                product("Quick", "12", "500", "2000", "7", "14"),
                product("Easy", null, "500", "500", "30", "30"))));
        String days = context.getString(R.string.apply_loan_period_unit);
        String applied = context.getString(R.string.apply_count_desc);

        // The holder is created with a bare FrameLayout as parent, with no RecyclerView involved.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Quick", text(holder, R.id.tv_adapter_loan_name));
        // Distinct bounds print as min-max, 500 and 2000 giving 500-2000; the period adds the day
        // unit string after 7-14.
        assertEquals("500-2000", text(holder, R.id.tv_adapter_loan_amount_text));
        assertEquals("7-14" + days, text(holder, R.id.tv_adapter_loan_period_text));
        assertEquals("fast", text(holder, R.id.tv_adapter_loan_desc));
        Spanned count = (Spanned) ((TextView) holder.getView(R.id.tv_adapter_loan_apply_count)).getText();
        assertEquals("12" + applied, count.toString());
        // The count text carries two colours: offsets 1 to 2 fall inside the number 12 and offsets
        // 3 to 4 inside the applied text after it.
        assertEquals(context.getResources().getColor(R.color.color_FFA02A),
                count.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(context.getResources().getColor(R.color.color_666666),
                count.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());

        adapter.onBindViewHolder(holder, 1);
        // Equal bounds print once, as 500 and as 30 with the unit, and a null count shows as 0.
        assertEquals("500", text(holder, R.id.tv_adapter_loan_amount_text));
        assertEquals("30" + days, text(holder, R.id.tv_adapter_loan_period_text));
        assertEquals("0" + applied, text(holder, R.id.tv_adapter_loan_apply_count));
    }

    @Test
    public void recycledRowWithoutIconDropsTheLogoItShowed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An 8 by 8 PNG written to the cache directory gives the first product a real file URI to
        // load as its logo.
        File png = new File(context.getCacheDir(), "logo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Product withLogo = product("Quick", "12", "500", "500", "7", "7");
        withLogo.setIconURL(Uri.fromFile(png).toString());
        LoanAdapter adapter = new LoanAdapter(R.layout.adapter_loan, new ArrayList<>(Arrays.asList(
                withLogo, product("Easy", "3", "500", "500", "30", "30"))));
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        ImageView logo = holder.getView(R.id.iv_adapter_loan_logo);

        adapter.onBindViewHolder(holder, 0);
        // The logo loads asynchronously, so the test waits until the ImageView has a drawable
        // before rebinding.
        AppRun.idleUntil(() -> logo.getDrawable() != null);
        // Rebinding the same holder to a product with no icon URL must clear the logo it showed.
        adapter.onBindViewHolder(holder, 1);
        assertNull(logo.getDrawable());
    }
}
