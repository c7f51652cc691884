/*
 * Robolectric tests of lock creation. A PIN typed twice, with OK after each entry, is stored under
 * "password" with "lock_lock_type" true, and the screen finishes; a mismatched second entry stores
 * nothing. With a "redirect" extra, a matching PIN moves to an email step: the account picker's
 * answer fills the field, invalid addresses are refused, and a valid one is stored before
 * MainActivity starts. A pattern under four dots is refused; one drawn twice is stored and sets
 * "lock_lock_type" false.
 */
package com.belvinor;

import static com.belvinor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.anbillon.widget.lock.LockPatternView;
import com.belvinor.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities on the JVM and resets preferences between tests, so each test
 * starts with no PIN and no email.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateLockTest {

    /**
     * Both entries use the same OK button: the first sets the PIN and the second confirms it.
     */
    private static void enterTwice(Activity activity, String first, String second) {
        typePin(content(activity), first);
        click(activity.findViewById(R.id.btn_password_Ok));
        typePin(content(activity), second);
        click(activity.findViewById(R.id.btn_password_Ok));
    }

    @Test
    public void pinEnteredTwiceIsSaved() {
        Activity activity = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        enterTwice(activity, "2580", "2580");
        // The two-argument getString gives "" when unset, which is why the refused case below
        // compares with "" and not with null.
        assertEquals("2580", PreferencesUtils.getString(app(), "password"));
        assertTrue(PreferencesUtils.getBoolean(app(), "lock_lock_type", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void differentConfirmationIsRefused() {
        Activity activity = Robolectric.buildActivity(CreatePasswordActivity.class).setup().get();
        enterTwice(activity, "2580", "1111");
        assertEquals("", PreferencesUtils.getString(app(), "password"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void redirectAsksForTheRecoveryEmail() {
        Intent intent = new Intent(app(), CreatePasswordActivity.class).putExtra("redirect", MainActivity.class);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        Activity activity = Robolectric.buildActivity(CreatePasswordActivity.class, intent).setup().get();
        enterTwice(activity, "2580", "2580");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStep2).getVisibility());

        // no account on the device: the picker opened, and its answer fills the field
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The shadow delivers the result to the activity's onActivityResult with the request code
        // the picker was started with.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "picked@example.com"));
        EditText email = activity.findViewById(R.id.edtex_enter_email);
        assertEquals("picked@example.com", email.getText().toString());

        View save = activity.findViewById(R.id.btn_email_save_email);
        // Both the empty and the malformed address must leave "email" unset; the null default
        // tells unset apart from "".
        for (String refused : new String[]{"", "not-an-email"}) {
            email.setText(refused);
            click(save);
            assertNull(PreferencesUtils.getString(app(), "email", null));
        }
        // Only the latest toast is read, the one from the last refused address.
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        email.setText("owner@example.com");
        click(save);
        assertEquals("owner@example.com", PreferencesUtils.getString(app(), "email"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void patternDrawnTwiceIsSavedAndShortOneRefused() {
        Activity activity = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        LockPatternView pattern = activity.findViewById(R.id.lock_pattern_view);
        View ok = activity.findViewById(R.id.btn_password_Ok);

        // Three dots are one short of the minimum of four, so the OK button must stay hidden.
        draw(pattern, 0, 1, 2);
        assertEquals("Connect minimum 4 dots.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ok.getVisibility());

        draw(pattern, 0, 1, 2, 5);
        click(ok);
        draw(pattern, 0, 1, 2, 5);
        click(ok);
        // Dots are counted from one when stored: the drawn indices 0, 1, 2 and 5 become "1236".
        assertEquals("1236", PreferencesUtils.getString(app(), "pattern"));
        // The default passed is true, so reading false proves the pattern setting was written.
        assertFalse(PreferencesUtils.getBoolean(app(), "lock_lock_type", true));
        assertTrue(activity.isFinishing());
    }
}
