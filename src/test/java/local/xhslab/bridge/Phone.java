/*
 * Plays the phone's part under Robolectric, the app's host here: it starts the app's components
 * through intents that the package manager resolves from the manifest, with example input, and
 * prints each event file that lands in files/inbox. Run it with: mvn -B test -Dtest=Phone
 */
package local.xhslab.bridge;

import android.app.Activity;
import android.app.assist.AssistContent;
import android.app.assist.AssistStructure;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.voice.VoiceInteractionService;
import android.service.voice.VoiceInteractionServiceInfo;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVoiceInteractionSession;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the package manager resolves for intent, as Android would. */
    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityInfo info = context().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                intent.setClassName(info.packageName, info.name)).setup();
    }

    /** Text sent through the share sheet, as another app sends it. */
    static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Starts Clip by its name, as the desktop does through adb, with an optional input. */
    static ActivityController<? extends Activity> clip(String input) throws Exception {
        return start(new Intent().setClassName(context(), "local.xhslab.bridge.Clip")
                .putExtra("input", input));
    }

    /** The assistant that the manifest declares, read as the system reads it. */
    static VoiceInteractionServiceInfo assistant() {
        PackageManager manager = context().getPackageManager();
        return new VoiceInteractionServiceInfo(manager, manager.queryIntentServices(
                new Intent(VoiceInteractionService.SERVICE_INTERFACE)
                        .setPackage(context().getPackageName()),
                PackageManager.GET_META_DATA).get(0).serviceInfo);
    }

    /** Creates the assistant's session service and a session, up to its onCreate. */
    static VoiceInteractionSession session() throws Exception {
        VoiceInteractionSession session = Robolectric.buildService(Class.forName(
                        assistant().getSessionService())
                .asSubclass(VoiceInteractionSessionService.class)).create().get().onNewSession(null);
        ((ShadowVoiceInteractionSession) Shadow.extract(session)).create();
        return session;
    }

    /** Hands the session an assist request from the given foreground activity. */
    static void assist(VoiceInteractionSession session, ComponentName activity,
                       AssistContent content) {
        AssistStructure structure = new AssistStructure();
        structure.setActivityComponent(activity);
        session.onHandleAssist(new Bundle(), structure, content);
    }

    static File[] inbox() {
        File[] files = new File(context().getFilesDir(), "inbox").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void run() throws Exception {
        start(share("桌面收纳盒 ¥29.90 https://www.xiaohongshu.com/goods/1"));

        clip(Base64.encodeToString("你好，工作台".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .windowFocusChanged(true);
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        System.out.println("剪贴板: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "看看这个 http://xhslink.com/a/b1"));
        clip(null).windowFocusChanged(true);

        Activity sample = start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName())).get();
        AssistContent content = new AssistContent();
        sample.onProvideAssistContent(content);
        assist(session(), sample.getComponentName(), content);

        for (File file : inbox()) {
            System.out.println(file.getName() + ": " + Files.readString(file.toPath()));
        }
    }
}
