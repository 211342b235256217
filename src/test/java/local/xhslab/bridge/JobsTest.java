/*
 * Tests the bridge app's four entry points (share sheet, the Clip activity, the launcher sample
 * and the assistant session) by starting them through the Phone helpers and checking the event
 * JSON files written to files/inbox, along with toasts and the clipboard. Each saved event is
 * checked and deleted by assertSaved, so a test can trigger several events in turn and expect
 * exactly one file each time.
 */
package local.xhslab.bridge;

import static local.xhslab.bridge.Phone.context;
import static local.xhslab.bridge.Phone.assist;
import static local.xhslab.bridge.Phone.clip;
import static local.xhslab.bridge.Phone.inbox;
import static local.xhslab.bridge.Phone.share;
import static local.xhslab.bridge.Phone.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.assist.AssistContent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.service.voice.VoiceInteractionServiceInfo;
import android.service.voice.VoiceInteractionSession;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVoiceInteractionSession;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The application context's clipboard, which the tests treat as the one Clip reads and writes,
     * so text set here is what Clip sees.
     */
    private final ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);

    /** Checks the one event file in the inbox, named by its id, then removes it. */
    private static void assertSaved(String source, String channel, String raw, String url)
            throws Exception {
        File[] files = inbox();
        // Exactly one file is required, so an extra or missing event fails here before any field
        // is read.
        assertEquals(1, files.length);
        JSONObject event = new JSONObject(Files.readString(files[0].toPath()));
        // The file name must be the event's own id plus ".json".
        assertEquals(event.getString("id") + ".json", files[0].getName());
        assertEquals(source, event.getString("source"));
        assertEquals(channel, event.getString("channel"));
        assertEquals(raw, event.getString("raw"));
        assertEquals(url, event.getString("url"));
        // Deleting the file lets the next assertSaved in the same test expect a single file again.
        assertTrue(files[0].delete());
    }

    @Test
    public void shareSavesTextAndSkipsEmptyText() throws Exception {
        // Empty shared text still finishes the activity but writes no file and shows no toast.
        assertTrue(start(share("")).get().isFinishing());
        assertEquals(0, inbox().length);
        assertEquals(0, ShadowToast.shownToastCount());

        assertTrue(start(share("桌面收纳盒 ¥29.90")).get().isFinishing());
        // Shared text is stored whole as raw, and url stays empty even with a price in the text.
        assertSaved("系统分享", "分享原文", "桌面收纳盒 ¥29.90", "");
        assertEquals("已送到商品工作台", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareReportsFailedSave() throws Exception {
        // A plain file named inbox sits where the directory should be, so the save fails and the
        // activity shows the failure toast and still finishes.
        assertTrue(new File(context().getFilesDir(), "inbox").createNewFile());
        assertTrue(start(share("桌面收纳盒")).get().isFinishing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipWritesDecodedInputOnceOnFocus() throws Exception {
        // Base64.DEFAULT adds a trailing newline, which decoding must ignore for the text to match
        // exactly.
        ActivityController<? extends Activity> clip = clip(Base64.encodeToString(
                "桌面收纳盒 ¥29.90".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        // Nothing is written at creation; Clip acts only once its window gains focus.
        assertFalse(clipboard.hasPrimaryClip());

        clip.windowFocusChanged(true);
        ClipData written = clipboard.getPrimaryClip();
        assertEquals("桌面收纳盒 ¥29.90", written.getItemAt(0).getText().toString());
        assertEquals("输入到模拟器", written.getDescription().getLabel().toString());
        assertTrue(clip.get().isFinishing());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "后来复制的"));
        // Regaining focus must not write the input again, so the later copy survives.
        clip.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("后来复制的", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clipSavesOnlyCopiedXiaohongshuLinks() throws Exception {
        // With no input and an empty clipboard, Clip finishes without saving.
        assertTrue(clip(null).windowFocusChanged(true).get().isFinishing());
        // Both a short link over http and the bare https domain are accepted.
        for (String text : new String[] {"口令 http://xhslink.com/a/b1", "https://www.xiaohongshu.com"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            clip(null).windowFocusChanged(true);
            assertSaved("手动复制", "小红书分享口令", text, "");
        }
        // Rejected cases: the domain as a prefix of another host, a link without a scheme, and a
        // valid link padded to 32000 extra characters.
        for (String text : new String[] {"https://xiaohongshu.com.example.cn/a", "xhslink.com/a",
                "https://xhslink.com/a " + "很".repeat(32000)}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            assertTrue(clip(null).windowFocusChanged(true).get().isFinishing());
        }
        // None of the rejected texts leaves a file behind.
        assertEquals(0, inbox().length);
    }

    @Test
    public void sampleOpensFromLauncherWithItsProduct() throws Exception {
        // The launcher intent resolves through the manifest to the sample activity.
        Activity sample = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName())).get();
        // The content view's first child is the root layout, whose second child shows the product
        // name.
        ViewGroup root = (ViewGroup) ((ViewGroup) sample.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("桌面收纳盒", ((TextView) root.getChildAt(1)).getText().toString());

        AssistContent content = new AssistContent();
        sample.onProvideAssistContent(content);
        assertEquals("29.90", new JSONObject(content.getStructuredData())
                .getJSONObject("offers").getString("price"));
    }

    @Test
    public void assistantSavesAssistDataOfAcceptedApps() throws Exception {
        VoiceInteractionServiceInfo info = Phone.assistant();
        assertNull(info.getParseError());
        assertEquals("local.xhslab.bridge.Session", info.getSessionService());
        // The manifest's assistant metadata must parse, name Session as the session service and
        // support assist.
        assertTrue(info.getSupportsAssist());

        VoiceInteractionSession session = Phone.session();
        ShadowVoiceInteractionSession shadow = Shadow.extract(session);
        // The session starts with its UI disabled.
        assertFalse(shadow.isUiEnabled());
        Activity sample = start(new Intent().setClassName(context(), "local.xhslab.bridge.Sample")).get();
        AssistContent content = new AssistContent();
        sample.onProvideAssistContent(content);
        assist(session, sample.getComponentName(), content);
        // The sample's component maps to its own source label, and raw holds the structured data
        // verbatim.
        assertSaved("示例应用", "Android 应用上下文", content.getStructuredData(), "");

        content.setWebUri(Uri.parse("https://www.xiaohongshu.com/goods/1"));
        // For the com.xingin.xhs package, the content's web URI is copied into url.
        assist(session, new ComponentName("com.xingin.xhs", "com.xingin.xhs.Goods"), content);
        assertSaved("小红书", "Android 应用上下文", content.getStructuredData(),
                "https://www.xiaohongshu.com/goods/1");

        session.show(null, 0);
        assertTrue(shadow.isWindowVisible());
        // Assist data from other packages writes nothing, and the window shown above ends up
        // hidden.
        assist(session, new ComponentName("com.example.other", "com.example.other.Main"), content);
        assertEquals(0, inbox().length);
        assertFalse(shadow.isWindowVisible());
    }
}
