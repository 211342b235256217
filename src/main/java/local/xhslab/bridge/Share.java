/*
 * Receives text shared through the system share sheet, stores it as an event and closes straight
 * away.
 */
package local.xhslab.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class Share extends Activity {
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        try {
            Intent intent = getIntent();
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // Other actions, or missing or empty text, leave nothing saved and show no toast.
            if (Intent.ACTION_SEND.equals(intent.getAction())
                    && text != null && text.length() > 0) {
                Store.save(this, Store.event(
                        "系统分享",
                        "分享原文",
                        text.toString(),
                        ""
                ));
                Toast.makeText(this, "已送到商品工作台", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // Reached after success, skip or failure alike, so the activity never lingers.
        finish();
    }
}
