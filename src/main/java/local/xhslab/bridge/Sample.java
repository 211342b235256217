/*
 * Local demo product page that draws a few text lines and hands the same product to the assistant
 * as a JSON string, so the Session capture path can be tried without the real app.
 */
package local.xhslab.bridge;

import android.app.Activity;
import android.app.assist.AssistContent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Sample extends Activity {
    private static final String DATA =
            "{\"@type\":\"Product\",\"name\":\"桌面收纳盒 · 示例商品\","
                    + "\"offers\":{\"price\":\"29.90\",\"priceCurrency\":\"CNY\"},"
                    + "\"labels\":[\"24小时内200+人加购\",\"近7天100+人购买\"]}";

    @Override
    public void onProvideAssistContent(AssistContent content) {
        super.onProvideAssistContent(content);
        // Session reads this string through getStructuredData and stores it as the event's raw
        // field, labelled as the demo app.
        content.setStructuredData(DATA);
    }

    /**
     * Appends one TextView to root. Size is in scaled pixels, TextView's default unit, while top
     * goes straight to setPadding, which takes raw pixels.
     */
    private void line(LinearLayout root, String text, int size, int color, int top) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(0, top, 0, 0);
        root.addView(view);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Colours here and below are opaque ARGB values, with the alpha byte FF.
        getWindow().setStatusBarColor(0xFF253E35);
        getWindow().setNavigationBarColor(0xFF253E35);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels: 46 on each side, 40 on top and 68 at the bottom.
        root.setPadding(46, 40, 46, 68);
        root.setBackgroundColor(0xFFEDF1E9);
        setContentView(root);
        line(root, "采集链路示例", 16, 0xFF476154, 0);
        line(root, "桌面收纳盒", 36, 0xFF193D30, 22);
        line(root, "¥29.90", 29, 0xFF193D30, 18);
        line(root, "24小时内200+人加购", 19, 0xFF264F3F, 42);
        line(root, "近7天100+人购买", 19, 0xFF264F3F, 16);
        // This line points the user at reading the current product from a computer, which goes
        // through the assist path that onProvideAssistContent feeds.
        line(root, "这是本地示例应用。在电脑上点「读取当前商品」，查看它通过安卓接口返回的原文。", 15, 0xFF465C50, 58);
    }
}
