/*
 * Runs one launch with every permission granted, waits for Home's product list and then lets the
 * main looper run for about 1.5 s more. It then builds a text report of the checked tab, the
 * notice, the popular product and each listed product, draws the window into a PNG under target
 * and prints the report with the file's path. The class setup must run before the launch, so that
 * LoanServer is up and the library's network singletons start empty.
 */
package com.peltavan.loanbox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltavan.loan.base.lib.entity.Product;
import com.peltavan.loan.common.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README "Start"): {@code mvn -q -B test -Dtest=AppStart}. Starts the app on
 * Robolectric against the server stand-in as a user would, prints the screen reached and what
 * Home lists, and writes that screen to target/app-start.png. Not a test: surefire's default
 * includes leave it out of {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void start() throws Exception {
        Activity main = AppRun.homeLoaded(AppRun.launch(true));
        // idleUntil keeps idling the main looper, sleeping 10 ms between rounds, until the clock
        // passes this point, so work posted after the list filled also runs before the screen is
        // read.
        long until = System.currentTimeMillis() + 1500;
        AppRun.idleUntil(() -> System.currentTimeMillis() > until);

        RadioGroup tabs = main.findViewById(R.id.rg_tab_main);
        // This assumes a tab is checked; with none, the id is -1, no view is found and
        // tab.getText() throws.
        RadioButton tab = main.findViewById(tabs.getCheckedRadioButtonId());
        StringBuilder out = new StringBuilder("\nScreen: ").append(main.getClass().getSimpleName())
                .append(", tab \"").append(tab.getText()).append("\"\n");
        View notices = main.findViewById(R.id.ll_home_header_notice_root);
        // The notice text is read only while its root is VISIBLE; otherwise the report says
        // "(none)".
        out.append("Notice: ").append(notices.getVisibility() == View.VISIBLE
                ? text(main, R.id.nv_home_header_notice) : "(none)").append('\n');
        out.append("Popular: ").append(text(main, R.id.tv_home_popular_name)).append(" - ")
                .append(text(main, R.id.tv_home_popular_introduction)).append(" - ")
                .append(text(main, R.id.tv_home_popular_amount)).append('\n');
        out.append(text(main, R.id.tv_home_header_news_text)).append(":\n");
        // Each adapter item is cast to Product, so any other item type fails here with
        // ClassCastException.
        for (Object item : AppRun.homeProducts(main).getData()) {
            Product product = (Product) item;
            out.append("  ").append(product.getPlatformName()).append(" - ").append(product.getDesc()).append('\n');
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the w360dp-h640dp-xhdpi qualifiers
        // and xhdpi's factor of 2, that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "app-start.png");
        // The path is relative to the working directory, and target is created if it is missing.
        png.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.append("Screenshot: ").append(png.getAbsolutePath()).append('\n');
        System.out.println(out);
    }

    /**
     * Fails with ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
