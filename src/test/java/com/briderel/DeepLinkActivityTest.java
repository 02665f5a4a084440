/*
 * Robolectric tests for DeepLinkActivity: each test launches it through the manifest's intent
 * resolution and then checks the URL and query values it answers, a later link replacing the
 * first, clipboard copy and paste, and badge removal. The badge test registers a fake launcher
 * receiver for the badge-count action so that DefaultBadger's broadcast can be observed; without
 * one, the failure must be logged, not thrown.
 */
package com.briderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {
    /**
     * A link with two query parameters; the tests expect room=12 and name=ann back, and an empty
     * string for any other key.
     */
    private static final String LINK = "sangokushidice://open/room?room=12&name=ann";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the activity that the manifest resolves the intent to. */
    private ActivityController<DeepLinkActivity> launch(Intent intent) {
        // Resolving first and then comparing class names checks that the manifest routes this
        // intent to DeepLinkActivity, which buildActivity alone would not prove, since it starts
        // the class directly.
        String resolved = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(DeepLinkActivity.class.getName(), resolved);
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
    }

    private DeepLinkActivity launchWithoutLink() {
        // A MAIN/LAUNCHER intent has no data, so the activity starts with no link; launch also
        // asserts that DeepLinkActivity is the launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return launch(main).get();
    }

    @Test
    public void linkOnLaunchAnswersUrlAndQueryValues() {
        DeepLinkActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).get();
        assertEquals(LINK, activity.ReturnURL());
        assertEquals("12", activity.ReturnValue("room"));
        assertEquals("ann", activity.ReturnValue("name"));
        // A key that is not in the query answers an empty string, not null.
        assertEquals("", activity.ReturnValue("missing"));
    }

    @Test
    public void launchWithoutLinkAnswersEmpty() {
        DeepLinkActivity activity = launchWithoutLink();
        assertEquals("", activity.ReturnURL());
        assertEquals("", activity.ReturnValue("room"));
    }

    @Test
    public void laterLinkReplacesTheFirst() {
        ActivityController<DeepLinkActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        // newIntent delivers a second link to the running activity; name is absent from it, so the
        // old value must not survive.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sangokushidice://open?room=7")));
        assertEquals("sangokushidice://open?room=7", controller.get().ReturnURL());
        assertEquals("7", controller.get().ReturnValue("room"));
        assertEquals("", controller.get().ReturnValue("name"));
    }

    @Test
    public void copiedTextIsPastedBack() {
        DeepLinkActivity activity = launchWithoutLink();
        activity.CopyText("hello");
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("hello", activity.PasteText());
    }

    @Test
    public void pasteWithoutTextAnswersEmpty() {
        DeepLinkActivity activity = launchWithoutLink();
        assertEquals("", activity.PasteText());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(ClipboardManager.class);
        // An intent clip holds no text, so paste still answers empty.
        clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent(Intent.ACTION_MAIN)));
        assertEquals("", activity.PasteText());
    }

    @Test
    public void removeBadgeSendsCountZeroForTheLauncher() {
        DeepLinkActivity activity = launchWithoutLink();
        ComponentName launcherReceiver = new ComponentName("com.sec.android.app.launcher", "BadgeReceiver");
        // A receiver for the badge action under a supported launcher package lets DefaultBadger's
        // receiver check pass.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcherReceiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcherReceiver,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        DeepLinkActivity.RemoveBadge(activity);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(0).getAction());
        assertEquals(0, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), sent.get(0).getStringExtra("badge_count_package_name"));
        // The class name comes from the package's launch intent, which resolves to
        // DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(), sent.get(0).getStringExtra("badge_count_class_name"));
    }

    @Test
    public void removeBadgeWithoutReceiverLogsTheFailure() {
        DeepLinkActivity.RemoveBadge(launchWithoutLink());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // No receiver is registered here, so DefaultBadger throws and ShortcutBadger logs an error
        // instead of sending.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ShortcutBadger").get(0).type);
    }
}
