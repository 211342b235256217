/*
 * Moves text through the clipboard in both directions as a short-lived activity. With an "input"
 * extra, it writes the Base64-decoded UTF-8 text to the clipboard. Otherwise, it reads the
 * clipboard and stores a Xiaohongshu link as an event through Store. The work runs once, on first
 * window focus, and the activity always finishes afterwards.
 */
package local.xhslab.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class Clip extends Activity {
    private boolean done;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The clipboard is touched only once the window has focus, and done stops a later refocus
        // from repeating the work.
        if (!hasFocus || done) {
            return;
        }
        done = true;

        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            String input = getIntent().getStringExtra("input");
            if (input != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(
                        "输入到模拟器",
                        new String(Base64.decode(input, Base64.DEFAULT), StandardCharsets.UTF_8)));
                return;
            }
            ClipData clip = clipboard.getPrimaryClip();
            CharSequence text = clip == null || clip.getItemCount() == 0
                    ? null : clip.getItemAt(0).getText();

            if (text != null && text.length() < 32000 && Pattern.compile(
                            "https?://(?:[a-zA-Z0-9-]+\\.)*(?:xiaohongshu\\.com|"
                                    + "xhslink\\.com)(?:/|$)")
                    .matcher(text).find()) {
                Store.save(this, Store.event(
                        "手动复制",
                        "小红书分享口令",
                        text.toString(),
                        ""
                ));
            }
        } catch (Exception e) {
            Log.e("XhsLab", "剪贴板操作失败", e);
        } finally {
            finish();
        }
    }
}
