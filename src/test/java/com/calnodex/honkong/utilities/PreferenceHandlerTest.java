/*
 * Checks that PreferenceHandler's typed writers and readers round-trip through one private
 * SharedPreferences file named PREF_NAME.
 */
package com.calnodex.honkong.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHandlerTest {

    @Test
    public void typedValuesAreKeptInOnePrivateFile() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHandler.writeBoolean(context, PreferenceHandler.PREF_KEY_LANGUAGE_TR, true);
        PreferenceHandler.writeInteger(context, "int", 7);
        PreferenceHandler.writeString(context, "string", "text");
        PreferenceHandler.writeFloat(context, "float", 1.5f);
        // 1L << 40 is 1099511627776, beyond the int range, so it only comes back intact if it is
        // stored as a long.
        PreferenceHandler.writeLong(context, "long", 1L << 40);
        PreferenceHandler.set(context, "set", "other");

        // Map equality means the file holds these six keys and nothing else, each with its Java
        // type kept, such as Integer 7 and Float 1.5; set stores a plain string.
        assertEquals(Map.of(PreferenceHandler.PREF_KEY_LANGUAGE_TR, true, "int", 7, "string", "text",
                        "float", 1.5f, "long", 1L << 40, "set", "other"),
                context.getSharedPreferences(PreferenceHandler.PREF_NAME, Context.MODE_PRIVATE).getAll());
        assertTrue(PreferenceHandler.readBoolean(context, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false));
        assertEquals(7, PreferenceHandler.readInteger(context, "int", 0));
        assertEquals("text", PreferenceHandler.readString(context, "string", null));
        assertEquals(1.5f, PreferenceHandler.readFloat(context, "float", 0f), 0f);
        assertEquals(1L << 40, PreferenceHandler.readLong(context, "long", 0L));
        // A key that was never written returns the caller's default.
        assertEquals(3, PreferenceHandler.readInteger(context, "absent", 3));
    }
}
