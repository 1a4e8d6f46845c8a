/*
 * Loads two string keys, "APIKey" and "gameId", from a property-list file on first request and
 * caches them in static fields. init must be called with an Activity before either getter, because
 * loading needs that Activity's files directory and assets. Each getter calls loadDataFromFile
 * while nothing is cached. That method reads raw bytes from the app's files directory, falls back
 * to the bundled assets, and hands the bytes to loadKeysFromData, which checks the dictionary and
 * sets the cache flag only when both keys pass. A failed load leaves the flag false, so the next
 * getter call tries again.
 */
package com.velsavio.nucleus;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BunchKeysReader
{
    private static final String logDomain = "BunchKeysReader";

    private static String k_filename = "BunchKeys.plist";

    /**
     * Set only after both keys are parsed and stored, and stays false after any failure.
     */
    private static boolean s_keysLoaded = false;
    private static String s_gameId;
    private static String s_APIKey;

    /**
     * Held statically so later loads can reach getFilesDir and getAssets; it stays null until init
     * runs.
     */
    private static Activity _activity;

    /**
     * Returns null when loading fails or init was never called.
     */
    public static String gameId()
    {
        if (!s_keysLoaded)
        {
            loadDataFromFile();
        }
        return s_gameId;
    }
    public static String APIKey()
    {
        if (!s_keysLoaded)
        {
            loadDataFromFile();
        }
        return s_APIKey;
    }

    public static void init(Activity activity)
    {
        _activity = activity;
    }

    private static void loadDataFromFile()
    {
        if(s_keysLoaded)
            return;
        // Without an Activity nothing is read and the flag stays unset, so a call made after init
        // can still succeed.
        if(_activity == null)
        {
            Log.e(logDomain, "Activity not set, cannot load data");
            return;
        }
        byte[] plistData = null;
        try {
            String subDirectory = "Contents/Caches";
            String rootPath = _activity.getFilesDir().getAbsolutePath();
            String fullPath = rootPath + "/" + subDirectory + "/" + k_filename;
            File tempFile = new File(fullPath);
            // A missing or unreadable file leaves plistData null, which selects the asset fallback
            // below.
            if(tempFile.canRead() && tempFile.isFile())
            {
                // The file length is cast to int to size a buffer for the whole file, read in one
                // call.
                int length = (int) tempFile.length();
                plistData = new byte[length];

                FileInputStream is = new FileInputStream(tempFile);
                is.read(plistData, 0, length);
                is.close();
            }
        }
        catch(Exception e)
        {
            Log.e(logDomain, String.format(
                    "Error loading initialization file at TEMP, k_filename=\"%s\" | error=\"%s\"",
                    k_filename, e.toString()));
            // An exception here ends loading without trying the assets.
            return;
        }
        if(plistData == null)
        {
            // Fall back to the file bundled in the assets
            String subDirectories[] = {"", "unpack/"};
            AssetManager mgr = _activity.getAssets();
            // A FileNotFoundException on the root path moves on to "unpack/", and only a miss on
            // the last path is logged. Other exceptions are logged, and the loop continues after
            // them as well.
            for(int i = 0; i < subDirectories.length; i++)
            {
                try
                {
                    // Opens "BunchKeys.plist" and then "unpack/BunchKeys.plist". The first one
                    // that opens ends the loop.
                    InputStream is = mgr.open(subDirectories[i] + k_filename,
                            AssetManager.ACCESS_BUFFER);

                    int length = is.available();
                    plistData = new byte[length];
                    is.read(plistData, 0, length);
                    is.close();
                    break;
                }
                catch (FileNotFoundException e)
                {
                    if(i == subDirectories.length - 1) // On last iteration
                    {
                        Log.e(logDomain, String.format(
                                "Error loading initialization file at BUNDLE, k_filename=\"%s\" error=\"%s\"", k_filename, e.toString()));
                    }
                }
                catch(Exception e)
                {
                    Log.e(logDomain, String.format(
                            "Error loading initialization file at BUNDLE, k_filename=\"%s\" error=\"%s\"", k_filename, e.toString()));
                }
            }
        }
        // This is only logged, and the bytes are still passed on, so a null or unparsable buffer
        // is rejected by the dictionary check in loadKeysFromData.
        if(plistData == null || plistData.length == 0 )
        {
            Log.e(logDomain, "Something went wrong reading bunch keys file");
        }
        loadKeysFromData(plistData);
    }

    private static void loadKeysFromData(byte[] data)
    {
        NSObject finalObj = null;
        try {
            // A parse exception leaves finalObj null, and null fails the instanceof test below, so
            // bad bytes and a non-dictionary root both end there.
            finalObj = PropertyListParser.parse(data);
        } catch (Exception e) {
            Log.e(logDomain, "Error deserializing plist data");
        }
        if (!(finalObj instanceof NSDictionary)) {
            Log.e(logDomain, "Invalid plist data: root object is not a dictionary");
            return;
        }
        NSDictionary dict = (NSDictionary) finalObj;

        // Local class that pairs each required key with the value that passed the checks.
        class BunchDictElement {
            public final String key;
            public NSObject object;

            public BunchDictElement(String key) {
                this.key = key;
            }
        }

        // Order matters, because index 0 is read as the API key and index 1 as the game id at the
        // end.
        BunchDictElement[] elements = {
                new BunchDictElement("APIKey"),
                new BunchDictElement("gameId"),
        };
        // Any missing, non-string or empty value returns before the statics are written, so either
        // both keys load or neither does.
        for (BunchDictElement bunchDictElement : elements) {
            NSObject element = dict.objectForKey(bunchDictElement.key);

            if (element == null) {
                Log.e(logDomain,
                        String.format("Element %s is null", bunchDictElement.key));
                return;
            }

            // Exact class comparison, so subclasses of NSString are rejected too.
            if (!element.getClass().equals(NSString.class)) {
                Log.e(logDomain,
                        String.format("Invalid plist data: wrong type for %s object",
                                bunchDictElement.key));
                return;
            }

            NSString stringObj = (NSString) element;

            if (stringObj.getContent().isEmpty()) {
                Log.e(logDomain,
                        String.format("Element %s is empty",
                                bunchDictElement.key));
                return;
            }

            bunchDictElement.object = element;
        }

        // Reached only when every element passed, so each object is non-null here.
        s_APIKey = elements[0].object.toString();
        s_gameId = elements[1].object.toString();

        s_keysLoaded = true;
    }
}
