package com.rennonor.SchoolDiary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import stubs.schoolapi.SchoolApiServer;

/** What the tests share: the stub school API, the launcher and waiting for background work. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stub server once and gives every test the seeded state. */
    public static void freshServer() {
        SchoolApiServer.start();
        SchoolApiServer.reset();
    }

    /** The activity that the manifest names as MAIN/LAUNCHER, as the device's launcher finds it. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        assertTrue("no launcher activity", found.size() == 1);
        return intent.setClassName(context, found.get(0).activityInfo.name);
    }

    /** Runs the main looper until the condition holds, while the tasks work on their threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs a suspend call to its end, as a coroutine of the app would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T await(Function1<Continuation, Object> call) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }
}
