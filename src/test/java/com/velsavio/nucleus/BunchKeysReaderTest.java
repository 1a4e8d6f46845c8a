/*
 * Checks where BunchKeysReader finds its gameId and APIKey: a cached BunchKeys.plist under the
 * files dir's Contents/Caches wins, then the one at the assets root, then the one under
 * assets/unpack. A plist with a missing key, an empty APIKey or a non-string gameId must leave
 * both values null. Each test packs its assets into a temporary zip read through a fresh
 * AssetManager. Tests repack assets after init, so they rely on the keys being read at the first
 * gameId or APIKey call rather than in init.
 */
package com.velsavio.nucleus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BunchKeysReaderTest {

    /** An activity whose assets are the files given to packAssets. */
    public static class AssetsActivity extends Activity {
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    private AssetsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resets the reader's static state by reflection so keys loaded in one test cannot carry
        // into the next; the boolean field gets false and the other two get null.
        for (String name : new String[] {"s_keysLoaded", "s_gameId", "s_APIKey"}) {
            Field field = BunchKeysReader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // create() runs onCreate; the assets field stays null until packAssets sets it.
        activity = Robolectric.buildActivity(AssetsActivity.class).create().get();
        // Gives the activity an AssetManager with no files before init sees it.
        packAssets(Map.of());
        BunchKeysReader.init(activity);
    }

    private static String plist(String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>" + entries + "</dict></plist>";
    }

    private static String keys(String game) {
        // keys("root") gives gameId "root" and APIKey "key-root", so each assertion tells which
        // source was read.
        return plist("<key>gameId</key><string>" + game + "</string><key>APIKey</key><string>key-" + game + "</string>");
    }

    private void packAssets(Map<String, String> files) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                // AssetManager opens names relative to the assets folder of the package, so the
                // prefix makes "x" readable as asset "x".
                zip.putNextEntry(new ZipEntry("assets/" + file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // A new AssetManager rather than a second path, so files from an earlier call are no
        // longer visible.
        activity.assets = new AssetManager();
        activity.assets.addAssetPath(apk.getPath());
    }

    private void writeCached(String text) throws Exception {
        File caches = new File(activity.getFilesDir(), "Contents/Caches");
        caches.mkdirs();
        // Files.writeString truncates an existing file, so each call replaces the previous cached
        // plist.
        Files.writeString(new File(caches, "BunchKeys.plist").toPath(), text);
    }

    @Test
    public void keysComeFromTheCachedPlistBeforeTheAssets() throws Exception {
        // Both asset copies exist, yet the cached file still wins.
        packAssets(Map.of("BunchKeys.plist", keys("root"), "unpack/BunchKeys.plist", keys("unpack")));
        writeCached(keys("cached"));
        assertEquals("cached", BunchKeysReader.gameId());
        assertEquals("key-cached", BunchKeysReader.APIKey());
    }

    @Test
    public void theAssetsRootComesBeforeUnpack() throws Exception {
        packAssets(Map.of("BunchKeys.plist", keys("root"), "unpack/BunchKeys.plist", keys("unpack")));
        assertEquals("root", BunchKeysReader.gameId());
    }

    @Test
    public void unpackIsTheLastFallback() throws Exception {
        packAssets(Map.of("unpack/BunchKeys.plist", keys("unpack")));
        assertEquals("unpack", BunchKeysReader.gameId());
        assertEquals("key-unpack", BunchKeysReader.APIKey());
    }

    @Test
    public void aMissingEmptyOrNonStringKeyLeavesBothUnset() throws Exception {
        // These cases are, in order: no APIKey, an empty APIKey, and an integer gameId.
        String[] rejected = {
                plist("<key>gameId</key><string>game</string>"),
                plist("<key>gameId</key><string>game</string><key>APIKey</key><string></string>"),
                plist("<key>gameId</key><integer>7</integer><key>APIKey</key><string>key</string>"),
        };
        for (String text : rejected) {
            writeCached(text);
            // The plist text is the failure message, so a failure names the case that got through.
            assertNull(text, BunchKeysReader.gameId());
            assertNull(text, BunchKeysReader.APIKey());
        }
    }
}
