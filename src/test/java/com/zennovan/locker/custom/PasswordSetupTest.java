/*
 * Sets a number password and a pattern through their setup activities, then checks that an
 * AppLockView built afterwards accepts exactly the saved secret. Each activity stores its result,
 * which is read back through SharedPrefs. The test then types or draws on a fresh lock view using
 * the helpers of AppLockServiceTest. The lock view's listener writes into the unlocked field,
 * which the last assertions read.
 */
package com.zennovan.locker.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fotoable.comlib.ui.HorizontalListView;
import com.zennovan.locker.R;
import com.zennovan.locker.applock.AppLockView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.service.AppLockServiceTest;
import com.zennovan.locker.views.CustomButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordSetupTest {
    /**
     * Holds the last value passed to onUnlockChanged. JUnit makes a new test instance for each
     * test, so it starts false every time.
     */
    private final boolean[] unlocked = new boolean[1];

    @Before
    public void setUp() {
        // Each test starts from an empty locker_prefs file, so nothing saved by an earlier test
        // carries over.
        RuntimeEnvironment.getApplication().getSharedPreferences("locker_prefs", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** A lock view as the app lock builds it from the stored settings, recording an unlock. */
    private AppLockView lockView() {
        // Built from the application context alone, so the checks below depend only on what the
        // setup activity stored.
        AppLockView lock = new AppLockView(RuntimeEnvironment.getApplication());
        lock.setAppLockerViewListener(new AppLockView.AppLockListener() {
            @Override
            public void onUnlockChanged(boolean isUnlocked) {
                unlocked[0] = isUnlocked;
            }

            @Override
            public void onFinishRequested(boolean isUnlocked) {
            }
        });
        return lock;
    }

    @Test
    public void savedNumberPasswordIsWhatTheAppLockAccepts() {
        ArrayList<String> pictures = new ArrayList<>();
        // One picture URI gives exactly one bitmap for the pad keys; the path is taken relative to
        // the directory the tests run in.
        pictures.add(Uri.fromFile(new File("src/main/res/drawable/bg_red_boder.png")).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPasswordActivity.class)
                .putStringArrayListExtra("SelectedImageUriStrings", pictures);
        ActivityController<CustomPasswordActivity> controller = Robolectric.buildActivity(CustomPasswordActivity.class, intent).setup();
        CustomPasswordActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View pad = activity.findViewById(R.id.materials_contrainer);
        List<CustomButtonView> keys = AppLockServiceTest.find(pad, CustomButtonView.class, new ArrayList<CustomButtonView>());
        assertEquals(1, activity.getBitmaps().size());
        // keys.get(4) is the key for digit 5, given the pad order 1-9, 0, Del.
        assertTrue(keys.get(4).getBackground() instanceof BitmapDrawable);
        View save = activity.findViewById(R.id.btn_save);

        // Two digits are too few to save. The typed digits stay in the entry, so typing "4711"
        // later makes the six-digit "124711".
        AppLockServiceTest.type(pad, "12");
        save.performClick();
        assertEquals("", SharedPrefs.getString(PrefKeys.PASSWORD, ""));
        assertTrue(save.isEnabled());

        // A style tap restyles the keys.
        HorizontalListView styles = activity.findViewById(R.id.hor_number_style);
        styles.performItemClick(styles.getChildAt(2), 2, 2);
        // The key's label is the second child of the key's parent.
        TextView label = (TextView) ((ViewGroup) keys.get(0).getParent()).getChildAt(1);
        assertEquals(NumberStyleManager.getInstance().getStyle(2).textColor, label.getCurrentTextColor());

        AppLockServiceTest.type(pad, "4711");
        save.performClick();
        assertFalse(save.isEnabled());
        assertEquals("124711", SharedPrefs.getString(PrefKeys.PASSWORD, ""));
        assertEquals(0, SharedPrefs.getInt(PrefKeys.LOCK_TYPE, -1));
        // The theme id saved is the style position tapped above, 2.
        assertEquals(2, SharedPrefs.getInt(PrefKeys.THEME_ID, -1));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroying the activity dismisses the progress dialog that was still showing.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());

        AppLockView lock = lockView();
        // This attempt differs from the saved code only in its last digit.
        AppLockServiceTest.type(lock, "124710");
        assertFalse(unlocked[0]);
        AppLockServiceTest.type(lock, "124711");
        assertTrue(unlocked[0]);
    }

    @Test
    public void confirmedPatternIsWhatTheAppLockAccepts() {
        // An app-lock lockout does not block setting a new pattern.
        SharedPrefs.putBoolean(PrefKeys.LOCKOUT_ACTIVE, true);
        PatternPasswordActivity activity = Robolectric.buildActivity(PatternPasswordActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.txt_pattern_title);
        View pattern = activity.findViewById(R.id.fra_pattern);

        AppLockServiceTest.draw(pattern, "1235");
        // The first drawing is kept, and the title asks for it to be drawn again.
        assertEquals(activity.getString(R.string.pattern_confirm), title.getText().toString());
        AppLockServiceTest.draw(pattern, "1478");
        assertEquals(activity.getString(R.string.pattern_mismatch), title.getText().toString());
        // After a mismatch this drawing counts as a new first entry, so nothing is saved until it
        // is drawn a second time.
        AppLockServiceTest.draw(pattern, "1235");
        assertEquals("", SharedPrefs.getString(PrefKeys.PASSWORD, ""));
        AppLockServiceTest.draw(pattern, "1235");
        assertEquals("1235", SharedPrefs.getString(PrefKeys.PASSWORD, ""));
        assertEquals(1, SharedPrefs.getInt(PrefKeys.LOCK_TYPE, -1));
        assertTrue(activity.isFinishing());

        // The lockout is turned off so the new lock view accepts input.
        SharedPrefs.putBoolean(PrefKeys.LOCKOUT_ACTIVE, false);
        AppLockView lock = lockView();
        AppLockServiceTest.draw(lock, "1236");
        assertFalse(unlocked[0]);
        AppLockServiceTest.draw(lock, "1235");
        assertTrue(unlocked[0]);
    }
}
