/*
 * Collects a customer feedback form, checks it field by field, and emails it as an HTML table in
 * the background. onCreate binds the views, wires the back, language and submit buttons, and puts
 * a random captcha into mTvcaptcha, while onResume picks the heading text from the language flags
 * in PreferenceHandler. A submit tap runs a chain of checks, including checkAllZero and
 * checkValidNumber on the waybill. Only when all of them pass and a network is up does it build
 * the mail with bodyHtmlForMail and hand it to SendMailTask, whose result leads either to an error
 * toast or to showDialog.
 */
package com.calnodex.honkong.view.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnodex.honkong.R;
import com.calnodex.honkong.utilities.GMailOne;
import com.calnodex.honkong.utilities.PreferenceHandler;
import com.calnodex.honkong.utilities.Utility;

import java.io.ByteArrayOutputStream;

public class FeedBackActivity extends AppCompatActivity {
    /**
     * Shows the prefix that bodyHtmlForMail puts before the typed waybill number.
     */
    TextView mTvWaybillPrefix;
    TextView mTvcaptcha, mTvHeading;
    EditText mEdVerificationCode;
    EditText mEdarea, mEdEmail, mEdContactname, mEdHouseBill, mEdPhoneNumber, mEdWaybillNumber, mEdCountry;
    LinearLayout mLiSubmit;
    LinearLayout mLiBack;
    EditText mEdComments;
    LinearLayout mLiLanguage;
    /**
     * Holds the heading HTML chosen in onResume for the current language flag.
     */
    String textHead;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);


        mLiBack = findViewById(R.id.layout_back);
        mTvHeading = findViewById(R.id.text_heading);

        mEdContactname = findViewById(R.id.ed_name);
        mEdEmail = findViewById(R.id.ed_email);


        mEdCountry = findViewById(R.id.ed_country);
        mEdarea = findViewById(R.id.ed_area);
        mEdPhoneNumber = findViewById(R.id.ed_number);
        mTvWaybillPrefix = findViewById(R.id.ed_point);
        mEdWaybillNumber = findViewById(R.id.ed_phone_number);
        mEdHouseBill = findViewById(R.id.ed_house_way_bill_number);
        mEdComments = findViewById(R.id.ed_comments);
        mEdVerificationCode = findViewById(R.id.ed_verification_code);
        mTvcaptcha = findViewById(R.id.text_captcha);
        mLiSubmit = findViewById(R.id.layout_submit);

        mLiBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

                finish();
            }
        });
        mLiLanguage = findViewById(R.id.layout_language);
        mLiLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackActivity.this, LanguageActivity.class);
                startActivity(intent);

            }
        });
        // Each tap stops at the first failing check, shows one toast and moves focus to that
        // field, so the user sees only one problem at a time.
        mLiSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = mEdEmail.getText().toString().trim();
                if (mEdContactname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.enter_your_name), Toast.LENGTH_SHORT).show();
                    mEdContactname.requestFocus();
                } else if (mEdEmail.getText().toString().trim().isEmpty()) {
                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.enter_email_address), Toast.LENGTH_SHORT).show();
                    mEdEmail.requestFocus();
                } else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {

                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.correctemail), Toast.LENGTH_SHORT).show();
                    mEdEmail.requestFocus();
                } else if (mEdWaybillNumber.getText().toString().trim().isEmpty()) {

                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.waybill_number), Toast.LENGTH_SHORT).show();
                    mEdWaybillNumber.requestFocus();
                } else if (mEdWaybillNumber.getText().toString().trim().length() < 8 || checkAllZero() == 0
                        || (checkValidNumber() != Integer.parseInt(mEdWaybillNumber.getText().toString().trim().substring(mEdWaybillNumber.getText().toString().trim().length() - 1)))) {
                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.waybill_valid_number), Toast.LENGTH_SHORT).show();
                    mEdWaybillNumber.requestFocus();
                } else if (mEdComments.getText().toString().trim().isEmpty()) {
                    checkValidNumber();
                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.enter_details), Toast.LENGTH_SHORT).show();
                    mEdComments.requestFocus();
                } else if (!mEdVerificationCode.getText().toString().trim().equals(mTvcaptcha.getText().toString().trim())) {
                    Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.enter_code_incorrect), Toast.LENGTH_SHORT).show();
                    mEdVerificationCode.requestFocus();
                } else if (isOnline()) {

                    // The arguments go to GMailOne in this order: sender, password, recipient,
                    // subject and body. The body HTML is built here on the UI thread before the
                    // task starts. When isOnline is false, nothing is sent.
                    new SendMailTask(FeedBackActivity.this).execute("sender@mail.example", "YOUR_PASSWORD", "cs@company.example", "Company - Feedback Form", bodyHtmlForMail());
                }
            }
        });
        // A captcha is drawn once per activity instance; showDialog draws a new one after a
        // successful send.
        String capStr = Utility.randomGenerate();
        mTvcaptcha.setText(capStr);


    }

    // Check digit: the remainder of the first seven digits divided by 7, derived from the first two decimals of the quotient
    public long checkValidNumber() {

        // Seven digits keep the quotient below 10^7, so String.valueOf gives plain decimal digits
        // rather than exponent notation. For "1234567" the quotient string is "176366.7142857143",
        // and sub becomes ".7142857143".
        String no = String.valueOf(Double.parseDouble(mEdWaybillNumber.getText().toString().trim().substring(0, 7)) / 7);
        String sub = no.substring(no.indexOf("."));
        // A long fraction is cut to a dot and two digits, ".71" in the example. A whole quotient
        // such as 7000000 / 7 gives ".0", which takes the else branch.
        if (sub.length() > 2) {
            sub = sub.substring(sub.indexOf("."), 3);
        } else {
            sub = sub.substring(sub.indexOf("."));
        }
        // In the example, 0.71 * 7 = 4.97, which rounds to 5, the true remainder of 1234567 / 7.
        // Two decimals are enough because each remainder from 0 to 6 lands within 0.1 of its
        // value, for example 6/7 gives .85 * 7 = 5.95, which rounds to 6.
        double data = Double.parseDouble(sub) * 7;
        Log.d("data", Math.round(data) + "--");
        return Math.round(data);
    }

    /**
     * Sums the first seven digits of the waybill; the sum is 0 only when all seven are '0', as in
     * "00000000", which the submit handler rejects.
     */
    public int checkAllZero() {
        int s = 0;
        String a = mEdWaybillNumber.getText().toString().trim().substring(0, 7);
        for (int i = 0; i < a.length(); i++) {
            s += Integer.parseInt(String.valueOf(a.charAt(i)));
            Log.d("data", s + "---");
        }
        return s;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());


    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flags are checked in order English, PREF_KEY_LANGUAGE_SI and PREF_KEY_LANGUAGE_TR,
        // and the first true one wins. With none set, the English text is used.
        if (PreferenceHandler.readBoolean(FeedBackActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, false)) {
            textHead = "We welcome your input! Email us at <font color=\"#a3c4fe\"> Cs@company.example</font> and share your comments, past experiences, compliments, concerns or suggestions. It is quick and easy with our feedback form. All fields marked with an asterisk(*) are mandatory.";
        } else if (PreferenceHandler.readBoolean(FeedBackActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_SI, false)) {
            textHead = "\u6b22\u8fce\u586b\u5199\u6b64\u610f\u89c1\u8868\u683c\uff0c\u53cd\u6620\u60a8\u5bf9\u6211\u4eec\u670d\u52a1\u7684\u610f\u89c1\uff0c\u60a8\u7684\u610f\u89c1\u80fd\u534f\u52a9\u6211\u4eec\u8fdb\u4e00\u6b65\u63d0\u5347\u670d\u52a1\u7d20\u8d28\uff0c\u5bf9\u6211\u4eec\u81f3\u5173\u91cd\u8981\u3002\u540c\u65f6\uff0c\u60a8\u4e5f\u53ef\u4ee5\u7535\u90ae\u81f3 <font color=\"#a3c4fe\"> Cs@company.example</font> \u5c06\u60a8\u7684\u5b9d\u8d35\u610f\u89c1\u63d0\u4f9b\u6211\u4eec\u53c2\u8003\u3002\u671f\u5f85\u542c\u53d6\u60a8\u7684\u610f\u89c1\uff0c\u8c22\u8c22\uff01\u6240\u6709\u9644 * \u53f7\u7684\u4e3a\u5fc5\u987b\u586b\u5199\u680f\u76ee.";
        } else if (PreferenceHandler.readBoolean(FeedBackActivity.this, PreferenceHandler.PREF_KEY_LANGUAGE_TR, false)) {
            textHead = "\u6b61\u8fce\u586b\u5beb\u6b64\u610f\u898b\u8868\u683c\uff0c\u53cd\u6620\u60a8\u5c0d\u6211\u5011\u670d\u52d9\u7684\u610f\u898b\uff0c\u60a8\u7684\u610f\u898b\u80fd\u5354\u52a9\u6211\u5011\u9032\u4e00\u6b65\u63d0\u5347\u670d\u52d9\u8cea\u7d20\uff0c\u5c0d\u6211\u5011\u81f3\u95dc\u91cd\u8981\u3002\u540c\u6642\uff0c\u60a8\u4e5f\u53ef\u4ee5\u96fb\u90f5\u81f3 <font color=\"#a3c4fe\"> Cs@company.example</font> \u5c07\u60a8\u7684\u5bf6\u8cb4\u610f\u898b\u63d0\u4f9b\u6211\u5011\u53c3\u8003\u3002\u671f\u5f85\u807d\u53d6\u60a8\u7684\u610f\u898b\uff0c\u8b1d\u8b1d\uff01\u6240\u6709\u9644 * \u865f\u7684\u70ba\u5fc5\u9808\u586b\u5beb\u6b04\u76ee.";
        } else {
            textHead = "We welcome your input! Email us at <font color=\"#a3c4fe\"> Cs@company.example</font> and share your comments, past experiences, compliments, concerns or suggestions. It is quick and easy with our feedback form. All fields marked with an asterisk(*) are mandatory.";
        }
       // Html.fromHtml turns the font tag into a colour span around the email address.
       mTvHeading.setText(Html.fromHtml(textHead),TextView.BufferType.SPANNABLE);

    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network or it is neither connected nor connecting.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    String bodyHtmlForMail() {
        String html = "";
        String webHtml = "<center>Copyright \u00a9 2017 Example Company. All Rights Reserved.<br>" +
                "IF YOU CANNOT SEE THE TEXT PROPERLY, PLEASE CHANGE YOUR PAGE ENCODING TO Unicode (UTF-8)<br>"+getResources().getString(R.string.copy)+" Unicode (UTF-8)</center>";
        // The logo is embedded in the mail as a data URI. PNG is lossless, so the quality argument
        // of 0 does not shrink it. NO_WRAP keeps the Base64 text free of line breaks inside the
        // src attribute.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_top_bar);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] byteArray = baos.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        // Joins country, area and number with dashes: "852", "2" and "12345678" give
        // "852-2-12345678". Empty fields still leave their dashes, as in "852--12345678".
        String textPhone = mEdCountry.getText().toString().trim() + "-" + mEdarea.getText().toString().trim() + "-" +
                mEdPhoneNumber.getText().toString().trim();

        // The waybill is shown as the prefix from mTvWaybillPrefix, a dash, then the number typed in
        // mEdWaybillNumber.
        String textWaybill = mTvWaybillPrefix.getText().toString().trim() + "-" + mEdWaybillNumber.getText().toString().trim();
        // Every user-typed value goes through TextUtils.htmlEncode, so characters such as < and &
        // show as text rather than markup. webHtml and the image are inserted as they are.
        html = "<!DOCTYPE html>" +
                "<html>" +

                "<head>" +
                "<style>" +
                "{border: 1px solid clear;" +
                "border-collapse:collapse; " +
                "} " +
                "th, td { " +
                "padding: 5px; " +
                "text-align: left; " +
                "}" +
                "</style>" +
                "</head>" +
                "<body>" +
                "<table style=\"width:100%\">" +
                "<h2><img src='data:image/png;base64," + encoded + "'alt='Embeded Image'/></h2>" +

                "<tr>" +
                "<td></td>" +
                "<td>" +
                "</tr>" +
                "<tr>" +
                "<td>Contact Name</td>" +
                "<td>" + TextUtils.htmlEncode(mEdContactname.getText().toString().trim()) + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td>Email</td>" +
                "<td><a href=\"mailto:" + TextUtils.htmlEncode(mEdEmail.getText().toString().trim()) + "\" target=\"_top\">" + TextUtils.htmlEncode(mEdEmail.getText().toString().trim()) + "</a></td>" +
                "</tr>" +
                "<tr>" +
                "<td>Phone Number:</td>" +
                "<td>" + TextUtils.htmlEncode(textPhone) + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td> Your master Air Waybill number</td>" +
                "<td>" + TextUtils.htmlEncode(textWaybill) + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td>House waybill number(if-any)</td>" +
                "<td>" + TextUtils.htmlEncode(mEdHouseBill.getText().toString().trim()) + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td>Comments</td>" +
                "<td>" + TextUtils.htmlEncode(mEdComments.getText().toString().trim()) + "</td>" +
                "</tr>" +
                "<tr>" +
                "<td></td>" +
                "<td style=\"color:#808080\">" + webHtml + "</td>" +
                "</tr>" +
                "</table>" +
                "</body>" +
                "</html>";
        return html;
    }

    /**
     * Shown after a successful send. Because the dialog is not cancelable, only OK closes it, and
     * OK empties every field, returns focus to the name and replaces the captcha.
     */
    public void showDialog() {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, R.style.CustomPopUpThemeBlue);
            builder.setMessage(R.string.email_sent).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mEdContactname.setText("");
                    mEdEmail.setText("");
                    mEdarea.setText("");
                    mEdCountry.setText("");
                    mEdComments.setText("");
                    mEdHouseBill.setText("");
                    mEdPhoneNumber.setText("");
                    mEdWaybillNumber.setText("");
                    mEdVerificationCode.setText("");
                    mEdContactname.requestFocus();
                    mTvcaptcha.setText("");
                    String capStr = Utility.randomGenerate();
                    mTvcaptcha.setText(capStr);
                }
            }).setCancelable(false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw AsyncTask that sends the mail off the UI thread. It shows a blocking progress dialog
     * before the work and removes it afterwards.
     */
    public class SendMailTask extends AsyncTask {

        private ProgressDialog statusDialog;
        private Activity sendMailActivity;


        public SendMailTask(Activity activity) {
            sendMailActivity = activity;

        }

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the
            // form stays blocked until onPostExecute dismisses it.
            statusDialog = new ProgressDialog(FeedBackActivity.this);
            statusDialog.setMessage(getResources().getString(R.string.sending_email));
            statusDialog.setIndeterminate(false);
            statusDialog.setCancelable(false);
            statusDialog.show();
        }

        @Override
        protected Object doInBackground(Object... args) {
            try {
                Log.i("SendMailTask", "About to instantiate GMail...");
                publishProgress(getResources().getString(R.string.sending_email));
                GMailOne androidEmail = new GMailOne(args[0].toString(),
                        args[1].toString(), args[2].toString(), args[3].toString(),
                        args[4].toString());

                publishProgress("Preparing mail message....");
                androidEmail.createEmailMessage();

                publishProgress("Sending email....");
                androidEmail.sendEmail();
                publishProgress("Email Sent.");
            } catch (Exception e) {
                publishProgress(e.getMessage());
                Log.e("SendMailTask", e.getMessage(), e);
                return e;
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {

            // Ignores the published value and always shows the same sending text, so the status
            // strings from doInBackground never reach the screen.
            statusDialog.setMessage(getResources().getString(R.string.sending_email));

        }

        @Override
        public void onPostExecute(Object result) {
            statusDialog.dismiss();
            // A failed send keeps the form as it is, so the user can submit it again.
            if (result instanceof Exception) {
                Toast.makeText(FeedBackActivity.this, getResources().getText(R.string.email_not_sent), Toast.LENGTH_LONG).show();
            } else {
                showDialog();
            }
        }


    }
}
