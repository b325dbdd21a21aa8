/*
 * Lets the user pick one of three languages and apply it. On creation it reads three boolean
 * preferences to decide which row starts selected. Tapping a row only changes the highlight and
 * three in-memory flags. Apply writes all three preferences, calls Utility.setLocale with "en",
 * "si" or "tr", and then leaves the screen. Close leaves without writing anything.
 */
package com.calnodex.honkong.view.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnodex.honkong.R;
import com.calnodex.honkong.utilities.PreferenceHandler;
import com.calnodex.honkong.utilities.Utility;

/**
 * Each language row has an image for the check mark and a text label. A row is selected when its
 * image shows R.mipmap.checkred and its text uses "#d20032". The other rows have no image and
 * black text.
 */
public class LanguageActivity extends AppCompatActivity {
    ImageView mImageEnglish;
    ImageView mImageSi;
    ImageView mImageTr;
    TextView mTvEng;
    TextView mTvSi;
    TextView mTvTr;
    LinearLayout mLiClose;
    LinearLayout mLiApply;
    RelativeLayout mLiEnglish;
    RelativeLayout mLiSi;
    RelativeLayout mLiTr;
    /**
     * These three flags record which row is selected. onCreate and every row click set exactly one
     * of them to true. They reach the preferences only when Apply is tapped.
     */
    boolean mLangEng = false;
    boolean mLangSi = false;
    boolean mLangTr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        mImageEnglish = findViewById(R.id.image_english);
        mImageSi = findViewById(R.id.image_si);
        mImageTr = findViewById(R.id.image_tr);
        mTvEng = findViewById(R.id.text_english);
        mTvSi = findViewById(R.id.text_si);
        mTvTr = findViewById(R.id.text_tr);
        mLiClose = findViewById(R.id.layout_language);
        mLiApply = findViewById(R.id.layout_apply);
        mLiEnglish = findViewById(R.id.layout_english);
        mLiSi = findViewById(R.id.layout_si);
        mLiTr = findViewById(R.id.layout_tr);
        // The stored keys are checked in order: English, then SI, then TR. The first key that
        // reads true wins, so if several were stored as true, English is preferred over SI, and SI
        // over TR. The default passed to each read is false.
        if (PreferenceHandler.readBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false)) {
            mImageEnglish.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
            mImageSi.setImageDrawable(null);
            mImageTr.setImageDrawable(null);
            mTvEng.setTextColor(Color.parseColor("#d20032"));
            mTvSi.setTextColor(Color.parseColor("#000000"));
            mTvTr.setTextColor(Color.parseColor("#000000"));
            mLangEng = true;
            mLangSi = false;
            mLangTr = false;
        } else if (PreferenceHandler.readBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false)) {
            mImageEnglish.setImageDrawable(null);
            mImageSi.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
            mImageTr.setImageDrawable(null);
            mTvEng.setTextColor(Color.parseColor("#000000"));
            mTvSi.setTextColor(Color.parseColor("#d20032"));
            mTvTr.setTextColor(Color.parseColor("#000000"));
            mLangEng = false;
            mLangSi = true;
            mLangTr = false;
        } else if (PreferenceHandler.readBoolean(this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false)) {
            mImageEnglish.setImageDrawable(null);
            mImageSi.setImageDrawable(null);
            mImageTr.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
            mTvEng.setTextColor(Color.parseColor("#000000"));
            mTvSi.setTextColor(Color.parseColor("#000000"));
            mTvTr.setTextColor(Color.parseColor("#d20032"));
            mLangEng = false;
            mLangSi = false;
            mLangTr = true;
        } else {
            mImageEnglish.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
            mImageSi.setImageDrawable(null);
            mImageTr.setImageDrawable(null);
            mTvEng.setTextColor(Color.parseColor("#d20032"));
            mTvSi.setTextColor(Color.parseColor("#000000"));
            mTvTr.setTextColor(Color.parseColor("#000000"));
            mLangEng = true;
            mLangSi = false;
            mLangTr = false;
        }
        // The three row handlers each repeat the same highlight-and-flag block used in onCreate,
        // with a different row chosen. Changing how selection looks means editing all six copies.
        mLiEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getResources().getDrawable(int) without a theme argument is deprecated on newer
                // API levels, but it still returns the drawable.
                mImageEnglish.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
                mImageSi.setImageDrawable(null);
                mImageTr.setImageDrawable(null);
                mTvEng.setTextColor(Color.parseColor("#d20032"));
                mTvSi.setTextColor(Color.parseColor("#000000"));
                mTvTr.setTextColor(Color.parseColor("#000000"));
                mLangEng = true;
                mLangSi = false;
                mLangTr = false;
            }
        });

        mLiSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageEnglish.setImageDrawable(null);
                mImageSi.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
                mImageTr.setImageDrawable(null);
                mTvEng.setTextColor(Color.parseColor("#000000"));
                mTvSi.setTextColor(Color.parseColor("#d20032"));
                mTvTr.setTextColor(Color.parseColor("#000000"));
                mLangEng = false;
                mLangSi = true;
                mLangTr = false;
            }
        });

        mLiTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageEnglish.setImageDrawable(null);
                mImageSi.setImageDrawable(null);
                mImageTr.setImageDrawable(getResources().getDrawable(R.mipmap.checkred));
                mTvEng.setTextColor(Color.parseColor("#000000"));
                mTvSi.setTextColor(Color.parseColor("#000000"));
                mTvTr.setTextColor(Color.parseColor("#d20032"));
                mLangEng = false;
                mLangSi = false;
                mLangTr = true;
            }
        });

        // Close keeps whatever language is already stored, even if the user tapped a different
        // row. The in-memory flags are dropped when the activity ends.
        mLiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed normally finishes the activity on its own. The explicit finish()
                // that follows makes sure the activity ends even if back handling is overridden.
                onBackPressed();
                LanguageActivity.this.finish();
            }
        });

        // Apply writes every key, not just the chosen one, so the stored state never has two
        // languages set to true. For example, choosing TR writes ENG=false, SI=false and TR=true,
        // then calls setLocale("tr"). On the next onCreate, that state selects the TR row.
        mLiApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since onCreate always sets one flag, exactly one of these branches runs. Each
                // branch passes its own flag, which is true at that point, so writing it is the
                // same as writing true.
                if (mLangEng) {
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, mLangEng);
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
                    // The locale string must stay in step with the key written above it. Otherwise
                    // the stored choice and the applied locale would disagree on the next launch.
                    Utility.setLocale("en", LanguageActivity.this);
                } else if (mLangSi) {
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false);
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, mLangSi);
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false);
                    Utility.setLocale("si", LanguageActivity.this);

                } else if (mLangTr) {
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false);
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false);
                    PreferenceHandler.writeBoolean(LanguageActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, mLangTr);
                    Utility.setLocale("tr", LanguageActivity.this);

                }
                // The locale is changed before leaving. Any screen that is created or recreated
                // after this point can then pick up the new language.
                onBackPressed();
                LanguageActivity.this.finish();
            }
        });

    }
}
