/*
 * Drives MainActivity under Robolectric and checks what a user would see. It covers the start page
 * and stored language that follow from the device locale, and how the WebView client routes dial,
 * mail, off-site and same-site links. It also checks when the progress bar hides, how the back key
 * walks web history before finishing, and that each feedback row stores its language and opens
 * FeedBackActivity.
 */
package com.calnodex.honkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnodex.honkong.utilities.PreferenceHandler;
import com.calnodex.honkong.view.activities.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String EN_PAGE = "https://www.freight-carrier.example/";

    static String loadedUrl(MainActivity activity) {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    /** Asserts that exactly the named language flag is stored and that the app locale is lang. */
    static void assertLanguage(MainActivity activity, String flag, String lang) {
        // All three keys are checked, so a flag left true by an earlier choice fails as surely as
        // a missing one; the key passed as the message names the failing flag.
        for (String key : new String[]{PreferenceHandler.PREF_KEY_LANGUAGE_ENG,
                PreferenceHandler.PREF_KEY_LANGUAGE_SI, PreferenceHandler.PREF_KEY_LANGUAGE_TR}) {
            assertEquals(key, key.equals(flag), PreferenceHandler.readBoolean(activity, key, false));
        }
        // Only the language code is compared, and it is read from the activity's own resources
        // rather than the device's.
        assertEquals(lang, activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void startPageFollowsDeviceLanguage() {
        // Each row is device qualifiers, expected start URL, stored flag and app locale: zh-rCN
        // gives the sc page and si, zh-rTW the tc page and tr, and French falls back to the
        // English page and flag.
        String[][] cases = {
                {"en", EN_PAGE, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, "en"},
                {"zh-rCN", EN_PAGE + "sc/our-company/", PreferenceHandler.PREF_KEY_LANGUAGE_SI, "si"},
                {"zh-rTW", EN_PAGE + "tc/our-company/", PreferenceHandler.PREF_KEY_LANGUAGE_TR, "tr"},
                {"fr-rFR", EN_PAGE, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, "en"},
        };
        for (String[] c : cases) {
            // Set before the activity is built, so its configuration and the device locale it
            // reads start in this language.
            RuntimeEnvironment.setQualifiers(c[0]);
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            assertEquals(c[0], c[1], loadedUrl(activity));
            assertLanguage(activity, c[2], c[3]);
            // The three row labels are expected unchanged in every case, each in its own language
            // whatever the device locale is.
            assertEquals("Feedback", activity.mTvFeedbackEng.getText().toString());
            assertEquals("意見反饋", activity.mTvFeedbackTr.getText().toString());
            assertEquals("意见反馈", activity.mTvFeedbackSi.getText().toString());
        }
    }

    @Test
    public void linksAreRoutedAndProgressHidesAfterThreeSeconds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // A tel: link is consumed, returning true, and turns into a dial intent rather than a page
        // load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+85221234567"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+85221234567", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:cs@company.example"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:cs@company.example", mail.getDataString());

        String partner = "http://www.hko.gov.hk/contente.htm";
        // An off-site link opens through a VIEW intent and leaves the WebView on its start page.
        assertTrue(client.shouldOverrideUrlLoading(webView, partner));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(partner, browser.getDataString());
        assertEquals(EN_PAGE, loadedUrl(activity));

        String other = "https://www.freight-carrier.example/contact";
        // A link on the site's own host is consumed too, but it starts no activity and loads in
        // the WebView instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, other));
        assertNull(shadow.getNextStartedActivity());
        assertEquals(other, loadedUrl(activity));

        client.onPageFinished(webView, other);
        // The bar stays visible through 2999 ms of main-looper time and is gone at 3000 ms, so
        // onPageFinished hides it after a three-second delay.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(View.VISIBLE, activity.mPBar.getVisibility());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, activity.mPBar.getVisibility());
    }

    @Test
    public void backKeyWalksWebHistoryThenCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.mWebView;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The host's WebView fetches no page, so the history that two visited pages leave is set here.
        shadowOf(webView).pushEntryToHistory(EN_PAGE);
        shadowOf(webView).pushEntryToHistory(EN_PAGE + "news");

        // With two history entries, the back key goes back once to the first page and the activity
        // stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(EN_PAGE, webView.getUrl());
        assertFalse(activity.isFinishing());

        // At the first entry there is no history left, so the count stays at 1 and back finishes
        // the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackRowsFixLanguageAndOpenForm() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Rows are clicked in the order tr, si, en, so each click must clear the previous row's
        // flag for assertLanguage's exactly-one check to pass.
        Object[][] rows = {
                {activity.mLiLanguageTr, PreferenceHandler.PREF_KEY_LANGUAGE_TR, "tr"},
                {activity.mLiLanguageSi, PreferenceHandler.PREF_KEY_LANGUAGE_SI, "si"},
                {activity.mLiLanguageEn, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, "en"},
        };
        for (Object[] row : rows) {
            ((View) row[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());
            assertLanguage(activity, (String) row[1], (String) row[2]);
        }
    }
}
