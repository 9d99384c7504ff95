/*
 * Robolectric checks on the test application context for three areas. The first is hashing, where
 * getSign has to produce an exact digest and encrypt has to match getMd5. The second is preference
 * files, including writes made with no context. The third is resource lookup by name, which falls
 * back to "" or 0 when the name is missing.
 */
package com.lanrato.riversdk.common;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signsAreLowerCaseMd5HexOfTheConcatenation() {
        // The first assertion pins getSign to an exact lowercase hex digest. The second requires
        // encrypt and getMd5 to agree on the same input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.getSign("abc"));
        assertEquals(EncryptUtils.encrypt("100dldl1700k"), MD5Util.getMd5("100dldl1700k"));
    }

    @Test
    public void preferencesKeepEachFileApartAndFlushValuesHeldWithoutContext() {
        PreferenceUtils.putString(context, "key", "default file");
        PreferenceUtils.putString(context, "FILE_A", "key", "file a");
        // The three-argument put and get use a default file, kept apart from FILE_A, so the same
        // key holds two different values.
        assertEquals("default file", PreferenceUtils.getString(context, "key", ""));
        assertEquals("file a", PreferenceUtils.getString(context, "FILE_A", "key", ""));
        // FILE_B was never written, so the supplied default "" comes back.
        assertEquals("", PreferenceUtils.getString(context, "FILE_B", "key", ""));

        // written before a context was at hand: kept, then saved with the next write to that file
        PreferenceUtils.putString(null, "FILE_A", "early", "held");
        assertEquals("", PreferenceUtils.getString(context, "FILE_A", "early", ""));
        PreferenceUtils.putString(context, "FILE_A", "later", "saved");
        // The held value is saved by a write to a different key in the same file, so pending
        // values are flushed per file rather than per key.
        assertEquals("held", PreferenceUtils.getString(context, "FILE_A", "early", ""));
    }

    @Test
    public void resourcesAreFoundByNameAndAMissingStringIsEmpty() {
        assertEquals("Update", ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        assertEquals("", ResourceUtils.getString(context, "no_such_string"));
        // An unknown name gives 0, which Android never uses as a resource id, so a non-zero result
        // means the layout was found.
        assertNotEquals(0, ResourceUtils.getLayoutId(context, "dtsh5_splash_page"));
        assertEquals(0, ResourceUtils.getLayoutId(context, "no_such_layout"));
        // getColor must return the same value as looking up the id and then reading that color
        // from the resources directly.
        assertEquals(context.getResources().getColor(ResourceUtils.getColorId(context, "a1_purchase_error_dialog_theme_color")),
                ResourceUtils.getColor(context, "a1_purchase_error_dialog_theme_color"));
    }
}
