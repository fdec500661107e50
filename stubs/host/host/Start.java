// The start: launches the app in Robolectric (the host here) as the phone's launcher does, from
// SplashActivity on, and writes a PNG of each screen it reaches to target/screens/.
// Run: mvn -B -ntp test -Dtest=host.Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstorage=FOLDER]
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    /** The activities the start reached, in order: the splash, then what each one started. */
    public final List<ActivityController<? extends Activity>> reached = new ArrayList<>();
    /** Where the screens go; null writes none (the tests). */
    public File screens;
    private int shots;

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage");
        File phone = Phone.install(storage != null ? new File(storage) : new File("target/phone"));
        if (storage == null && !Phone.mojang().exists()) Phone.fillSample();
        System.out.println("shared storage: " + phone.getAbsolutePath());
        ContentServer content = new ContentServer(new File("target/content")).start();
        System.out.println("content server: " + content.address());
        screens = new File("target/screens");
        launch();
        // The catalogue again once its images have come from the content server.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shoot(get(MainActivity.class));
    }

    /** Starts SplashActivity, then every activity started from it, each in front of the last. */
    public Start launch() throws Exception {
        ActivityController<? extends Activity> current = Robolectric.buildActivity(SplashActivity.class).setup();
        reached.add(current);
        shoot(current.get());
        // The splash hands over after a moment, from its own thread.
        Activity splash = current.get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next;
        while ((next = nextStarted()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup();
            reached.add(current);
            shadowOf(Looper.getMainLooper()).idle();
            shoot(current.get());
        }
        return this;
    }

    /** The running activity of the given type that the start reached. */
    public <T extends Activity> T get(Class<T> type) {
        for (ActivityController<? extends Activity> controller : reached) {
            if (type.isInstance(controller.get())) return type.cast(controller.get());
        }
        return null;
    }

    /** The app's background work runs on its own threads: waits up to 20 s for what it shows. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private Intent nextStarted() {
        for (int i = reached.size() - 1; i >= 0; i--) {
            Intent intent = shadowOf(reached.get(i).get()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(reached.get(0).get().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Writes the activity's screen to target/screens/NN-Name.png. */
    public void shoot(Activity activity) throws IOException {
        if (screens == null) return;
        screens.mkdirs();
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 540, height = root.getHeight() > 0 ? root.getHeight() : 960;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
