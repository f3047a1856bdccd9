/*
 * Tests the helper classes against Robolectric's framework: number formatting, DES output checked
 * by decrypting it with the JDK, brightness and ringer settings read back, app search over
 * installed packages, random colour palettes, and the analytics events passed to FlurryAgent.
 */
package com.zennovan.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.zennovan.locker.Utils.AppSearchUtils;
import com.zennovan.locker.Utils.BrightnessUtils;
import com.zennovan.locker.Utils.ColorSchemes;
import com.zennovan.locker.Utils.DesUtils;
import com.zennovan.locker.Utils.NumberFormatUtils;
import com.zennovan.locker.Utils.RingerModeUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void countsKeepTheirFirstDecimal() {
        // Worked cases: 1200 gives 1.2k and 2300000 gives 2.3m. 1050 gives 1k, so a zero first
        // decimal is dropped. Exactly 1000 stays plain, so the k form starts above 1000.
        assertEquals("1.2k", NumberFormatUtils.formatCount(1200));
        assertEquals("4.1k", NumberFormatUtils.formatCount(4100));
        assertEquals("1k", NumberFormatUtils.formatCount(1050));
        assertEquals("1000", NumberFormatUtils.formatCount(1000));
        assertEquals("2.3m", NumberFormatUtils.formatCount(2300000));
    }

    @Test
    public void desEncryptsWithAnEightByteKey() throws Exception {
        // The key must be 8 bytes, the DES key length; locker12 is 8 ASCII characters.
        String encrypted = DesUtils.encryptDes("locker12", "open sesame");
        Cipher cipher = Cipher.getInstance("DES");
        // Decrypting with the JDK's default DES cipher and the same key shows the output is
        // standard DES, given as Base64.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("locker12".getBytes("UTF8"))));
        // The MIME decoder accepts line breaks inside the Base64 text.
        assertEquals("open sesame", new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), "UTF8"));
        // A 5-byte key yields null instead of an exception.
        assertNull(DesUtils.encryptDes("short", "open sesame"));
    }

    @Test
    public void brightnessIsSetManuallyAndReadBack() throws Exception {
        ContentResolver cr = context.getContentResolver();
        BrightnessUtils.setBrightnessModeManual(context);
        BrightnessUtils.setScreenBrightness(cr, 120);
        // Both the mode and the value 120 are checked through the settings store.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(120, BrightnessUtils.getScreenBrightness(context));
    }

    @Test
    public void ringerModesAreSet() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Each mode is read back right after it is set, so a wrong mapping fails at its own step.
        RingerModeUtils.setRingerSilent(audio);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        RingerModeUtils.setRingerVibrate(audio);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        RingerModeUtils.setRingerNormal(audio);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void appSearchFindsInstalledAppsByPackageName() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(context.getPackageManager()).installPackage(info);

        // The query "notes" matches inside the package name com.example.notes. Results land in the
        // static searchResults list, one map per app.
        AppSearchUtils.searchInstalledApps(context, "notes");

        assertEquals(1, AppSearchUtils.searchResults.size());
        assertEquals("com.example.notes", AppSearchUtils.searchResults.get(0).get("packageName"));
        // appName is compared through toString because the label may be a CharSequence.
        assertEquals("Notes", AppSearchUtils.searchResults.get(0).get("appName").toString());
    }

    @Test
    public void randomPalettesAreTheOpaquePalettes() {
        Set<Integer> firstColours = new HashSet<>();
        // 100 draws make it very likely that every palette is picked at least once.
        for (int i = 0; i < 100; i++) {
            int[][] palette = ColorSchemes.getRandomPalette();
            // Alpha 255 at the two cells [0][0] and [3][1] stands for every colour being opaque.
            assertEquals(255, Color.alpha(palette[0][0]));
            assertEquals(255, Color.alpha(palette[3][1]));
            firstColours.add(palette[0][0]);
        }
        // Six indices, five palettes: aqua and neon cyan are the same.
        assertEquals(5, firstColours.size());
    }

    @Test
    public void analyticsHandTheirMapsToFlurry() {
        // The event list is static and shared, so it is emptied before events 0 and 1 are read.
        synchronized (FlurryAgent.events) {
            FlurryAgent.events.clear();
        }
        // Three ';'-terminated entries, so the second event's lockAppCount is 3.
        SharedPrefs.putString(PrefKeys.LOCKED_APPS, "com.a;com.b;com.c;");

        LockerAnalytics.logThemeSelected(2, 7);

        assertEquals("ThemeSelected", FlurryAgent.events.get(0).name);
        // Parameters arrive as strings: the ints 2 and 7 become "2" and "7".
        assertEquals("2", FlurryAgent.events.get(0).params.get("themeType"));
        assertEquals("7", FlurryAgent.events.get(0).params.get("themeId"));
        assertEquals("3", FlurryAgent.events.get(1).params.get("lockAppCount"));
    }
}
