package com.torbezo.sangokushidice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, with Robolectric as its host: launches the manifest's launcher activity with
 * a VIEW intent for the link given as -Dlink and prints what it answers to ReturnURL().
 * Run with: mvn -q test -Dtest=Start -Dlink=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The launcher activity comes from the manifest at run time, so it must be a public
        // Activity subclass with a public ReturnURL method.
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // Without -Dlink the intent carries an empty URI.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link", ""))).setClass(app, activityClass);
        Activity activity = Robolectric.buildActivity(activityClass, link).setup().get();
        // getMethod finds only public methods; the result is printed through String.valueOf, so
        // null prints as "null".
        System.out.println(activityClass.getMethod("ReturnURL").invoke(activity));
    }
}
