/*
 * Sends the recovery mail off the main thread and reports the outcome on it. doInBackground reads
 * the sender account, its password, the SMTP host and port, and the recipient from preferences
 * when it runs. It opens an authenticated STARTTLS session, sends one plain-text message and
 * returns whether that succeeded. onPostExecute then either calls the context's onEmailSent or
 * shows a toast. Only sender settings that Utils.getFirebaseData has stored before execute runs
 * are used.
 */
package com.belvinor.mailsender;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belvinor.utils.EmailSentListener;
import com.belvinor.utils.PreferencesUtils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails the recovery code ("recovery_password") to the user's "email", sent as the "dev_email"
 * account through the SMTP server named by "smtp_host" and "smtp_port" (see Utils.getFirebaseData).
 * When sent, the context, an EmailSentListener, is told.
 */
public class SendMail extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SendMail";
    private final Context context;

    public SendMail(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final String from = PreferencesUtils.getString(context, "dev_email", "");
        final String password = PreferencesUtils.getString(context, "dev_password", "");
        Properties props = new Properties();
        props.put("mail.smtp.host", PreferencesUtils.getString(context, "smtp_host", ""));
        // With no stored port, 587 is used, the usual mail submission port for STARTTLS.
        props.put("mail.smtp.port", PreferencesUtils.getString(context, "smtp_port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // The session calls this authenticator when the server asks to log in, and gives it the
        // stored sender account.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(PreferencesUtils.getString(context, "email", "")));
            message.setSubject("Your recovery code");
            message.setText("Your recovery code is: "
                    + PreferencesUtils.getString(context, "recovery_password", ""));
            // Connects, sends and closes in one call; any delivery failure comes back as a
            // MessagingException.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "Recovery mail not sent", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (sent) {
            ((EmailSentListener) context).onEmailSent();
        } else {
            Toast.makeText(context, "Email not sent, please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
