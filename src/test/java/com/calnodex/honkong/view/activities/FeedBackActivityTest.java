/*
 * Drives FeedBackActivity under Robolectric: the language of its heading, the order in which
 * submit's checks stop a send, the mail it sends and the reset that follows, and its behaviour
 * when the send fails or the device is offline. It also checks how back returns to the start page.
 * A local GreenMail SMTP server receives the mail. The mail.smtp.host and mail.smtp.port system
 * properties, which GMailOne reads for each message it builds, point the send at that server or at
 * a port where nothing listens. The send's result reaches the form through the main looper, so
 * tests idle it while polling.
 */
package com.calnodex.honkong.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calnodex.honkong.MainActivity;
import com.calnodex.honkong.R;
import com.calnodex.honkong.utilities.PreferenceHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * All three flags are written, so exactly the named one is true and any flag left by an
     * earlier test is cleared; a name matching none of them leaves all three false.
     */
    static void storeLanguage(String flag) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHandler.writeBoolean(context, PreferenceHandler.PREF_KEY_LANGUAGE_ENG, flag.equals(PreferenceHandler.PREF_KEY_LANGUAGE_ENG));
        PreferenceHandler.writeBoolean(context, PreferenceHandler.PREF_KEY_LANGUAGE_SI, flag.equals(PreferenceHandler.PREF_KEY_LANGUAGE_SI));
        PreferenceHandler.writeBoolean(context, PreferenceHandler.PREF_KEY_LANGUAGE_TR, flag.equals(PreferenceHandler.PREF_KEY_LANGUAGE_TR));
    }

    /**
     * Returns a form on which every check passes; a test then spoils one field to reach one check.
     */
    static FeedBackActivity validForm() {
        FeedBackActivity form = Robolectric.setupActivity(FeedBackActivity.class);
        form.mEdContactname.setText("Chan Tai Man");
        // A subdomain, digits, a hyphen and capitals are all valid in the domain.
        form.mEdEmail.setText("Tai.Man@Post-2.Mail.example");
        form.mEdCountry.setText("852");
        form.mEdarea.setText("2");
        form.mEdPhoneNumber.setText("21234567");
        form.mEdWaybillNumber.setText("12345675");
        form.mEdHouseBill.setText("HB-1");
        form.mEdComments.setText("Box <3> & tape");
        // The code is copied from the captcha the form displays, so the captcha check passes.
        form.mEdVerificationCode.setText(form.mTvcaptcha.getText());
        return form;
    }

    /**
     * Port 0 lets the system pick a free port; the socket closes on return, so the port is left
     * for the SMTP server, or left unused when a test needs nothing listening.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void headingFollowsStoredLanguage() {
        // The "none" row stores all three flags false, and the heading then falls back to the
        // English text.
        String[][] cases = {
                {PreferenceHandler.PREF_KEY_LANGUAGE_ENG, "We welcome your input!"},
                {PreferenceHandler.PREF_KEY_LANGUAGE_SI, "欢迎填写此意见表格"},
                {PreferenceHandler.PREF_KEY_LANGUAGE_TR, "歡迎填寫此意見表格"},
                {"none", "We welcome your input!"},
        };
        for (String[] c : cases) {
            storeLanguage(c[0]);
            FeedBackActivity form = Robolectric.setupActivity(FeedBackActivity.class);
            assertTrue(c[0], form.mTvHeading.getText().toString().startsWith(c[1]));
        }
    }

    @Test
    public void checksStopTheSendInOrder() {
        FeedBackActivity probe = validForm();
        // Each row is the field to spoil, its bad value, the expected toast and the field that
        // should take focus, in the order submit runs its checks. A lone space fails the name
        // check, and 12345674 differs from the passing 12345675 only in its last digit.
        Object[][] cases = {
                {probe.mEdContactname, " ", R.string.enter_your_name, probe.mEdContactname},
                {probe.mEdEmail, "", R.string.enter_email_address, probe.mEdEmail},
                {probe.mEdEmail, "tai.man@mail", R.string.correctemail, probe.mEdEmail},
                {probe.mEdWaybillNumber, "", R.string.waybill_number, probe.mEdWaybillNumber},
                {probe.mEdWaybillNumber, "1234567", R.string.waybill_valid_number, probe.mEdWaybillNumber},
                {probe.mEdWaybillNumber, "00000000", R.string.waybill_valid_number, probe.mEdWaybillNumber},
                {probe.mEdWaybillNumber, "12345674", R.string.waybill_valid_number, probe.mEdWaybillNumber},
                {probe.mEdComments, "", R.string.enter_details, probe.mEdComments},
                {probe.mEdVerificationCode, "wrong", R.string.enter_code_incorrect, probe.mEdVerificationCode},
        };
        for (int i = 0; i < cases.length; i++) {
            FeedBackActivity form = validForm();
            // The same field of this form, by its id.
            EditText field = form.findViewById(((EditText) cases[i][0]).getId());
            field.setText((String) cases[i][1]);
            // The fields of the later checks are emptied too, so the message shows which check ran first.
            for (int j = i + 1; j < cases.length; j++) {
                // Rows on the same field are skipped, so the bad value just set stays in place;
                // for row 4, waybill 1234567, rows 5 and 6 share the field, so only the comments
                // and code are emptied.
                if (cases[j][0] != cases[i][0]) {
                    ((EditText) form.findViewById(((EditText) cases[j][0]).getId())).setText("");
                }
            }
            form.mLiSubmit.performClick();
            // The row index is the message: the toast must be that row's text, focus must move to
            // the failing field, and no dialog may appear, since nothing is sent.
            assertEquals(String.valueOf(i), form.getString((Integer) cases[i][2]), ShadowToast.getTextOfLatestToast());
            assertTrue(String.valueOf(i), form.findViewById(((EditText) cases[i][3]).getId()).isFocused());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void validFormIsMailedAndClearedAfterOk() throws Exception {
        int port = freePort();
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("mailer@mail.example", "mailer@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
        greenMail.start();
        // GMailOne reads these properties each time it builds a message, so the form's send goes
        // to the local server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        try {
            FeedBackActivity form = validForm();
            String captcha = form.mTvcaptcha.getText().toString();
            form.mLiSubmit.performClick();
            // A dialog is already showing right after the click, before the test waits for any
            // mail, so the send does not finish inside the click.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            AlertDialog sent = null;
            // The result is posted to the main looper, so the loop idles it and sleeps 100 ms
            // until an AlertDialog appears, giving up after about 10 seconds.
            for (int i = 0; i < 100 && sent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest instanceof AlertDialog) {
                    sent = (AlertDialog) latest;
                } else {
                    Thread.sleep(100);
                }
            }
            assertEquals(form.getString(R.string.email_sent),
                    ((TextView) sent.findViewById(android.R.id.message)).getText().toString());

            MimeMessage[] mails = greenMail.getReceivedMessages();
            // Exactly one mail reached the server, sent to the form's fixed recipient with its
            // fixed subject.
            assertEquals(1, mails.length);
            assertEquals("cs@company.example", mails[0].getAllRecipients()[0].toString());
            assertEquals("Company - Feedback Form", mails[0].getSubject());
            String html = (String) mails[0].getContent();
            assertTrue(html.contains("<td>Chan Tai Man</td>"));
            // Country, area and phone number are joined with hyphens in one cell.
            assertTrue(html.contains("<td>852-2-21234567</td>"));
            assertTrue(html.contains("<td>-12345675</td>"));
            // The comment's <, > and & arrive escaped as HTML entities.
            assertTrue(html.contains("<td>Box &lt;3&gt; &amp; tape</td>"));
            assertTrue(html.contains("<img src='data:image/png;base64,iVBORw0KGgo"));

            // Pressing OK on the sent dialog empties all nine fields and draws a new six-character
            // captcha.
            sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (EditText field : new EditText[]{form.mEdContactname, form.mEdEmail, form.mEdCountry, form.mEdarea,
                    form.mEdPhoneNumber, form.mEdWaybillNumber, form.mEdHouseBill, form.mEdComments, form.mEdVerificationCode}) {
                assertEquals("", field.getText().toString());
            }
            assertNotEquals(captcha, form.mTvcaptcha.getText().toString());
            assertEquals(6, form.mTvcaptcha.getText().length());
        } finally {
            // The properties are cleared and the server is stopped even when an assertion fails,
            // so later tests see no leftover host or port.
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            greenMail.stop();
        }
    }

    @Test
    public void failedSendKeepsTheForm() throws Exception {
        int port = freePort();
        // Nothing listens on the port, so the send fails.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        try {
            FeedBackActivity form = validForm();
            form.mLiSubmit.performClick();
            String failed = form.getString(R.string.email_not_sent);
            // The failure toast arrives through the main looper once the connection fails, so the
            // loop sleeps and idles for up to about 10 seconds.
            for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // The latest dialog is still the progress dialog, so no sent dialog followed, and the
            // fields keep what was typed.
            assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            assertEquals("Chan Tai Man", form.mEdContactname.getText().toString());
            assertEquals("Box <3> & tape", form.mEdComments.getText().toString());
        } finally {
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void offlineSendsNothing() {
        FeedBackActivity form = validForm();
        // With no active network, submit must not show any dialog.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.mLiSubmit.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backReturnsToStartPageForDeviceLanguage() {
        RuntimeEnvironment.setQualifiers("zh-rCN");
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the English row stores the English flag, so the sc page loaded later shows that
        // the start page follows the device and not the stored flag.
        start.get().findViewById(R.id.layout_feedback_eng).performClick();
        Intent opened = shadowOf(start.get()).getNextStartedActivity();
        // Pausing and stopping the start activity puts it behind the form, so restart later runs
        // its restart path.
        start.pause().stop();
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, opened).setup().get();

        form.mLiBack.performClick();
        assertTrue(form.isFinishing());
        // On restart MainActivity starts a fresh copy of itself, which is built from that intent
        // below.
        start.restart();
        Intent again = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("https://www.freight-carrier.example/sc/our-company/",
                shadowOf((android.webkit.WebView) restarted.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
