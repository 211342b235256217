/*
 * Handles assistant invocations. Each session runs with its UI disabled and checks which app is in
 * the foreground. It then saves that app's assist structured data and web URI as an event through
 * Store. Only the Xiaohongshu package and this app's own package (the Sample page) are accepted.
 * The session hides itself after every request, whether it saved, skipped or failed.
 */
package local.xhslab.bridge;

import android.app.assist.AssistContent;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;
import android.util.Log;

public class Session extends VoiceInteractionSessionService {
    @Override
    public VoiceInteractionSession onNewSession(Bundle args) {
        return new VoiceInteractionSession(this) {
            @Override
            public void onCreate() {
                super.onCreate();
                // No assistant window is shown; the session exists only to receive onHandleAssist.
                setUiEnabled(false);
            }

            @Override
            public void onHandleAssist(Bundle data, AssistStructure structure,
                                       AssistContent content) {
                try {
                    // A null structure or component gives an empty package name, which fails both
                    // checks and returns early.
                    ComponentName activity = structure == null ? null
                            : structure.getActivityComponent();
                    String packageName = activity == null ? "" : activity.getPackageName();
                    if (!packageName.equals("com.xingin.xhs")
                            && !packageName.equals(Session.this.getPackageName())) {
                        return;
                    }
                    // Missing content yields empty strings, and a null structured-data value is
                    // turned into an empty string by Store.event.
                    String rawData = content == null ? "" : content.getStructuredData();
                    String url = content == null || content.getWebUri() == null
                            ? "" : content.getWebUri().toString();
                    // The source is the demo label when the foreground app is this package,
                    // otherwise the Xiaohongshu label.
                    Store.save(Session.this, Store.event(
                            packageName.equals(Session.this.getPackageName()) ? "示例应用" : "小红书",
                            "Android 应用上下文",
                            rawData,
                            url
                    ));
                } catch (Exception e) {
                    Log.e("XhsLab", "保存失败", e);
                } finally {
                    // This runs on every path, including the early return, so the session never
                    // stays open.
                    hide();
                }
            }
        };
    }
}
