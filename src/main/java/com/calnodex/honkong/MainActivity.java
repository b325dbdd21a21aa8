/*
 * Hosts a WebView that opens a site chosen from the device locale, plus three feedback buttons
 * that each set a language and open FeedBackActivity. onCreate first fills the external-URL list,
 * then reads the locale. It stores three mutually exclusive language flags through
 * PreferenceHandler, applies a language code through Utility and loads the matching start URL. The
 * nested WebViewClient routes every navigation: dialer and mail links go to other apps, exact
 * matches in externalUrls go to an outside viewer, and everything else loads in place. Coming back
 * to this activity after it stops relaunches it, so onCreate runs again.
 */
package com.calnodex.honkong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnodex.honkong.utilities.PreferenceHandler;
import com.calnodex.honkong.utilities.Utility;
import com.calnodex.honkong.view.activities.FeedBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    ProgressBar mPBar;
    WebView mWebView;

    Locale locale = null;
    /**
     * Exact URL strings whose clicks leave the WebView; filled in onCreate before any page loads
     * and compared by whole-string equality in shouldOverrideUrlLoading.
     */
    List<String> externalUrls = new ArrayList<>();


    LinearLayout mLicross;

    TextView mTvFeedbackEng, mTvFeedbackSi, mTvFeedbackTr;

    LinearLayout mLiBelow, mLiLanguageEn, mLiLanguageTr, mLiLanguageSi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);


        mWebView = findViewById(R.id.webView);
        mPBar = findViewById(R.id.progressbar);

        mTvFeedbackEng = findViewById(R.id.text_view_feedback_eng);
        mTvFeedbackTr= findViewById(R.id.text_view_feedbac_tr);
        mTvFeedbackSi = findViewById(R.id.text_view_feedback_si);
        // Runs before loadUrl below, since the WebViewClient checks this list on every link the
        // user taps.
        addExternalUrls();

        locale = Utility.getCurrentLocale(MainActivity.this);


        // Fixed labels not taken from resources, so they read the same under every locale; the tr
        // label uses traditional characters and the si label simplified ones.
        mTvFeedbackTr.setText("意見反饋");
        mTvFeedbackEng.setText("Feedback");
        mTvFeedbackSi.setText("意见反馈");




        // Locale strings are compared whole: "en_US" does not equal "en" and falls to the final
        // branch, which gives the same English result. Only exactly "zh_CN" and "zh_TW" reach the
        // Chinese branches, so a locale such as "zh_HK" also gets English.
        String startUrl;
        if (locale.toString().equals("en")) {
            // The three flags are written together so exactly one of them is true; the zh_CN
            // branch pairs the SI flag with "si" and the zh_TW branch pairs the TR flag with "tr".
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, true);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
            Utility.setLocale("en", this);
            getResources().getString(R.string.feedback);

            startUrl = "https://www.freight-carrier.example/";


        } else if (locale.toString().equals("zh_CN")) {

            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, true);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
            Utility.setLocale("si", this);

            getResources().getString(R.string.feedback);

            startUrl = "https://www.freight-carrier.example/sc/our-company/";

        } else if (locale.toString().equals("zh_TW")) {


            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, true);
            Utility.setLocale("tr", this);

            getResources().getString(R.string.feedback);

            startUrl = "https://www.freight-carrier.example/tc/our-company/";

        }else {


            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, true);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
            PreferenceHandler.writeBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
            Utility.setLocale("en", this);
            getResources().getString(R.string.feedback);


            startUrl = "https://www.freight-carrier.example/";

        }


        // The client is set before loadUrl so the first page already goes through myWebClient,
        // showing the progress bar and routing its links.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new myWebClient());


        mWebView.setScrollbarFadingEnabled(true);


        mWebView.loadUrl(startUrl);
        // These layouts are looked up after the first load starts; their listeners below overwrite
        // the flags written above with the user's choice.
        mLiLanguageEn = findViewById(R.id.layout_feedback_eng);
        mLiLanguageTr = findViewById(R.id.layout_feedback_tr);
        mLiLanguageSi = findViewById(R.id.layout_feedback_si);

        mLiBelow = findViewById(R.id.below_layout);


        // Each language button writes the same three-flag pattern as the matching onCreate branch,
        // applies its code, then opens FeedBackActivity: en maps to "en", tr to "tr" and si to
        // "si".
        mLiLanguageEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, true);
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
                Utility.setLocale("en", MainActivity.this);
                Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        mLiLanguageTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false);
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, true);
                Utility.setLocale("tr", MainActivity.this);
                Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        mLiLanguageSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false);
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, true);
                PreferenceHandler.writeBoolean(MainActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
                Utility.setLocale("si", MainActivity.this);
                Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
    }











    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Called when the user returns after the activity was stopped, for example from
     * FeedBackActivity; finishing and relaunching with the same intent makes onCreate run again,
     * re-reading the current locale and reloading the start page, so the WebView's back history is
     * lost.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    // Back first walks the WebView's own history and closes the activity only when
                    // there is none; returning true consumes the key so the default back handling
                    // does not also run.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }

                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Membership is by exact string, so a link that differs by scheme, trailing slash or query
     * string stays in the WebView; repeated entries do not change the result of contains.
     */
    private void addExternalUrls() {

        try {


            // Clearing first means a second call on the same instance replaces the entries rather
            // than appending them.
            externalUrls.clear();
            externalUrls.add("http://www.hongkongairlines.com/en_US/homepage");
            externalUrls.add("http://www.hongkongairlines.com/zh_TW/homepage");
            externalUrls.add("http://www.hongkongairlines.com/zh_CN/homepage");
            externalUrls.add("http://www.hongkongairport.com/eng/index.html");
            externalUrls.add("http://www.hongkongairport.com/chi/index.html");
            externalUrls.add("http://www.hongkongairport.com/gb/index.html");
            externalUrls.add("http://www.hko.gov.hk/contente.htm");
            externalUrls.add("http://www.hko.gov.hk/contentc.htm");
            externalUrls.add("http://gb.weather.gov.hk/contentc.htm");
            externalUrls.add("http://www.cad.gov.hk/english/home.html");
            externalUrls.add("http://www.cad.gov.hk/chinese/home.html");
            externalUrls.add("http://www.cad.gov.hk/sc/home.html");
            externalUrls.add("https://www.hainanairlines.com/HK/GB/Home");
            externalUrls.add("https://www.hainanairlines.com/HK/TW/Home");
            externalUrls.add("https://www.hainanairlines.com/CN/CN/Home");
            externalUrls.add("http://www.haffa.com.hk/portal/");
            externalUrls.add("http://www.haffa.com.hk/portal/");
            externalUrls.add("http://www.haffa.com.hk/portal/");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner (non-static) class so it can reach mPBar, externalUrls and startActivity of the
     * enclosing activity.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at every page start and hidden only by the delayed task posted from
            // onPageFinished.
            mPBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Dial links open the dialer with the number filled in instead of loading as a page;
            // reload refreshes the current page, and true tells the WebView not to handle the URL
            // itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;

            }

            // Mail links go to whichever app handles the mailto URI, with the same
            // reload-and-return pattern as dial links.
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;

            }
            // Listed external sites open in the browser, everything else stays in the WebView
            if ((externalUrls.contains(url))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                // Loading here and returning true keeps the navigation in this WebView; the new
                // load passes through onPageStarted again and shows the bar.
                view.loadUrl(url);
                return true;
            }


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Handler() binds to the calling thread's looper, the UI thread for WebViewClient
            // callbacks, so the bar is hidden there 3000 ms after each finished page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPBar.setVisibility(View.GONE);
                }
            }, 3000);

        }
    }
}
