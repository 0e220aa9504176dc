package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.melmera.speed.management.R;
import com.melmera.speed.management.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (no device here): starts the server stand-in, then runs the
 * launcher WelcomeActivity under Robolectric, turns its pages and prints each screen that shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ApiServer.start();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        ViewPager pager = activity.findViewById(R.id.welcomePagerId);
        for (int i = 1; pager != null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            System.out.println("Screen: WelcomeActivity, page " + (i + 1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            Activity shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("Screen: " + shown.getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
