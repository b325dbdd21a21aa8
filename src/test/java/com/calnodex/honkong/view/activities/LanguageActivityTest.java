/*
 * Checks LanguageActivity as opened from the form's language row. The red mark and text follow the
 * tapped row, and Apply stores only that choice and makes the stopped form recreate itself in it.
 * Close discards the pick, leaving the stored flags and the locale as they were.
 */
package com.calnodex.honkong.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnodex.honkong.R;
import com.calnodex.honkong.utilities.PreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    static final int RED = Color.parseColor("#d20032");

    /** Asserts that only the row of checked carries the red mark and red text. */
    static void assertChecked(LanguageActivity screen, ImageView checked) {
        ImageView[] images = {screen.mImageEnglish, screen.mImageSi, screen.mImageTr};
        TextView[] texts = {screen.mTvEng, screen.mTvSi, screen.mTvTr};
        for (int i = 0; i < images.length; i++) {
            boolean mark = images[i] == checked;
            // The checked row's image has a drawable and the others have none; its text is RED and
            // the rest are black.
            assertEquals(mark, images[i].getDrawable() != null);
            assertEquals(mark ? RED : Color.BLACK, texts[i].getCurrentTextColor());
        }
    }

    static LanguageActivity openFrom(FeedBackActivity form) {
        form.mLiLanguage.performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        // The screen is built from the intent the form started.
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    static boolean flag(String key) {
        return PreferenceHandler.readBoolean(RuntimeEnvironment.getApplication(), key, false);
    }

    @Test
    public void applyStoresChoiceAndRecreatesFormInIt() {
        FeedBackActivityTest.storeLanguage(PreferenceHandler.PREF_KEY_LANGUAGE_TR);
        ActivityController<FeedBackActivity> form = Robolectric.buildActivity(FeedBackActivity.class).setup();
        LanguageActivity screen = openFrom(form.get());
        // The form is paused and stopped so that restart later resumes it as returning from this
        // screen would.
        form.pause().stop();
        // The mark starts on the stored language.
        assertChecked(screen, screen.mImageTr);

        screen.mLiSi.performClick();
        assertChecked(screen, screen.mImageSi);
        // Apply finishes the screen and writes all three flags, so only si stays true.
        screen.mLiApply.performClick();
        assertTrue(screen.isFinishing());
        assertFalse(flag(PreferenceHandler.PREF_KEY_LANGUAGE_ENG));
        assertTrue(flag(PreferenceHandler.PREF_KEY_LANGUAGE_SI));
        assertFalse(flag(PreferenceHandler.PREF_KEY_LANGUAGE_TR));

        // On restart the form finishes and starts a new FeedBackActivity, which is built here from
        // that intent.
        form.restart();
        assertTrue(form.get().isFinishing());
        Intent again = shadowOf(form.get()).getNextStartedActivity();
        FeedBackActivity recreated = Robolectric.buildActivity(FeedBackActivity.class, again).setup().get();
        assertTrue(recreated.mTvHeading.getText().toString().startsWith("欢迎填写此意见表格"));
        // The recreated form is empty, so submit stops at the name check, and its toast must come
        // from the chosen language's strings.
        recreated.mLiSubmit.performClick();
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeKeepsStoredLanguage() {
        FeedBackActivityTest.storeLanguage(PreferenceHandler.PREF_KEY_LANGUAGE_SI);
        LanguageActivity screen = openFrom(Robolectric.setupActivity(FeedBackActivity.class));
        assertChecked(screen, screen.mImageSi);
        // The locale is captured before any tap, to show that Close leaves it untouched.
        Object locale = screen.getResources().getConfiguration().getLocales().get(0);
        screen.mLiEnglish.performClick();
        assertChecked(screen, screen.mImageEnglish);

        screen.mLiClose.performClick();
        assertTrue(screen.isFinishing());
        assertFalse(flag(PreferenceHandler.PREF_KEY_LANGUAGE_ENG));
        assertTrue(flag(PreferenceHandler.PREF_KEY_LANGUAGE_SI));
        assertEquals(locale, screen.getResources().getConfiguration().getLocales().get(0));
    }
}
