/*
 * Renders the launcher with Robolectric's native graphics so that drawing produces real pixels.
 * The test checks the four tiles and their titles, then lays the window out at 480x800 and saves
 * the result as a PNG.
 */
package com.zennovan.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennovan.locker.activity.MainActivity;
import com.zennovan.locker.views.CoverActionView;
import com.zennovan.locker.views.CoverButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the Application, then the launcher) and writes what the launcher
 * shows to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheFourTilesAndWritesAScreenshot() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the tasks queued during start-up before the tile sizes are checked.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        CoverActionView cover = (CoverActionView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, cover.gridLayout.getChildCount());
        String[] titles = {"精美主题", "壁纸", "密码设置", "其他设置"};
        for (int i = 0; i < 4; i++) {
            CoverButton tile = (CoverButton) cover.gridLayout.getChildAt(i);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.title)).getText().toString());
            // A size above zero shows that the tile was laid out, not only added to the grid.
            assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
        }

        int width = 480, height = 800;
        // EXACTLY specs force a 480x800 layout, so the image has a fixed size whatever screen the
        // test runs with.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing the decor view takes in the window background as well as the content.
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs does nothing when the folder already exists, and the file is overwritten on each
        // run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            // PNG is lossless, so a quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
