/*
 * Drives the forgot-PIN flow end to end against a GreenMail SMTP server on a free port, whose
 * host, port and login setUp writes into the Firebase database under "settings". setUp also stores
 * PIN 1234 and the owner's email, opens the lock screen for this app itself and taps the forgot
 * link, so every test begins with the email dialog showing. The helpers field and send reach into
 * that dialog. One test checks that a wrong code is refused and the right one clears the PIN and
 * hands on to create-password; the other checks that a malformed address sends nothing.
 */
package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.belvinor.utils.PreferencesUtils;
import com.google.firebase.database.FirebaseDatabase;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPinTest {
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private PasswordLockActivity activity;

    @Before
    public void setUp() {
        // Must run before the activity is built, so any AsyncTask work that sending starts runs on
        // the calling thread and its result arrives in the idle after each click.
        runTasksInLine();
        smtp.setUser("dev@example.com", "dev@example.com", "dev-secret");
        smtp.start();
        // the remote settings, pointing the sender's account at the SMTP server on this machine
        Map<String, Object> settings = new HashMap<>();
        settings.put("dev_email", "dev@example.com");
        settings.put("dev_password", "dev-secret");
        settings.put("smtp_host", "127.0.0.1");
        // dynamicPort picks the port when the server starts, so it can only be read after
        // smtp.start().
        settings.put("smtp_port", String.valueOf(smtp.getSmtp().getPort()));
        FirebaseDatabase.getInstance().getReference("settings").setValue(settings);

        storePin("1234");
        PreferencesUtils.putString(app(), "email", "owner@mail.example.com");
        Intent intent = new Intent(app(), PasswordLockActivity.class).putExtra("applock", true);
        // The applock extra opens the lock that guards this app itself, the same screen
        // MainActivity starts when a PIN exists.
        activity = Robolectric.buildActivity(PasswordLockActivity.class, intent).setup().get();
        click(activity.findViewById(R.id.tv_frogot_password));
    }

    @After
    public void tearDown() {
        // Frees the port; JUnit makes a new test instance, and with it a new server, for each
        // test.
        smtp.stop();
    }

    private EditText field(int id) {
        return activity.emailDialog.findViewById(id);
    }

    private void send() {
        click(activity.emailDialog.findViewById(R.id.btn_email_send));
    }

    @Test
    public void recoveryCodeIsMailedAndOpensCreatePassword() throws Exception {
        // The dialog is prefilled with the address stored in setUp.
        assertEquals("owner@mail.example.com", field(R.id.edt_email).getText().toString());
        send();
        assertEquals("Email sent successfully.", ShadowToast.getTextOfLatestToast());
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("owner@mail.example.com", mails[0].getAllRecipients()[0].toString());
        // The app keeps the code it mailed under recovery_password, so the test can look for it in
        // the mail body.
        String code = PreferencesUtils.getString(app(), "recovery_password");
        assertTrue(GreenMailUtil.getBody(mails[0]).contains(code));

        // Picks a code that surely differs from the mailed one: if the mailed code is 000000 it
        // types 000001, otherwise 000000.
        field(R.id.edt_code).setText(code.equals("000000") ? "000001" : "000000");
        send();
        assertEquals("Please enter valid recovery code.", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PreferencesUtils.getString(app(), "password"));

        field(R.id.edt_code).setText(code);
        send();
        // The right code clears the stored PIN, and create-password is told to return to
        // MainActivity afterwards.
        assertEquals("", PreferencesUtils.getString(app(), "password"));
        Intent started = nextStarted();
        assertEquals(CreatePasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainActivity.class, started.getSerializableExtra("redirect"));
    }

    @Test
    public void malformedEmailIsRefusedBeforeSending() {
        field(R.id.edt_email).setText("owner-at-example");
        send();
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        // An empty recovery_password shows that no code was made, and the empty inbox shows that
        // nothing was sent.
        assertEquals("", PreferencesUtils.getString(app(), "recovery_password"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
