/*
 * Runs a two-entry PIN setup and, when launched with a "redirect" extra, an email step afterwards.
 * The PinLockView listener keeps the first complete PIN in tempPassword and any later complete PIN
 * equal to it in confirmPassword. step only chooses which of the two onPinChange clears. Pressing
 * Ok with both values set stores the PIN under "password" and marks the lock type as PIN. It then
 * either finishes or swaps llStep1 for llStep2 to collect an email, which is saved under "email"
 * before the redirect class is started. Back needs a double press only when a redirect is set.
 */
package com.belvinor;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.belvinor.utils.PreferencesUtils;
import com.belvinor.utils.Utils;
import com.transitionseverywhere.TransitionManager;

import java.util.regex.Pattern;

public class CreatePasswordActivity extends AppCompatActivity {

    public static final String TAG = CreatePasswordActivity.class.getSimpleName();
    Button btn_enter_pass_again;
    Button btn_password_Ok;
    String tempPassword = null;
    String confirmPassword = null;
    private Context mContext;
    private Class redirect = null;
    private IndicatorDots mIndicatorDots;
    PinLockView pinLockView;
    /**
     * Static, so the time of the last back press is shared by all instances and outlives
     * recreation of this activity; onBackPressed compares against it.
     */
    private static long back_pressed;
    private static final int TIME_DELAY = 2000;
    ViewGroup container;
    LinearLayout llStep1, llStep2;
    /**
     * 1 while the first PIN is entered, 2 once Ok has switched to confirmation or after a
     * mismatch, 3 after a matching confirmation; onPinChange clears tempPassword only at 1 and
     * confirmPassword otherwise.
     */
    int step = 1;
    EditText edtAddEmail;
    Button btnEmailCancel, btnEmailSave;
    TextView tvPassword_title;
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // With setPinLength(4) a completed PIN normally has 4 digits; shorter input is refused
            // with a message and leaves both stored values alone.
            if (pin.length() >= 4) {
                TransitionManager.beginDelayedTransition(container);
                btn_enter_pass_again.setVisibility(View.VISIBLE);
                btn_password_Ok.setVisibility(View.VISIBLE);
                // The first complete PIN becomes the candidate; pressing Ok then moves to the
                // confirmation stage.
                if (tempPassword == null) {
                    tempPassword = pin;
                    btn_password_Ok.setVisibility(View.VISIBLE);
                    btn_password_Ok.setText("Confirm");
                } else if (tempPassword != null && tempPassword.equals(pin)) {
                    // if confim password is correct
                    confirmPassword = pin;
                    step = 3;
                } else if (tempPassword != null) {
                    // A differing confirmation is wiped from the view and step is set to 2, so the
                    // next edit clears only confirmPassword and tempPassword is kept for another
                    // try.
                    pinLockView.resetPinLockView();
                    confirmPassword = null;
                    step = 2;
                    Toast.makeText(mContext, "Incorrect confirm password.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, "Enter minimum 4 digits.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onEmpty() {
            // Emptying the PIN restarts the whole flow through the again button's handler, which
            // resets step and both stored values.
            btn_enter_pass_again.callOnClick();
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            // Any edit invalidates the value held for the current stage, e.g. deleting a digit at
            // step 1 after the first PIN was taken nulls tempPassword, so Ok then asks for a
            // password.
            if (step == 1)
                tempPassword = null;
            else
                confirmPassword = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);
        mContext = this;
        pinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        tvPassword_title = findViewById(R.id.tv_password_title);
        btn_enter_pass_again = findViewById(R.id.btn_enter_pass_again);
        btn_password_Ok = findViewById(R.id.btn_password_Ok);
        btn_password_Ok.setVisibility(View.GONE);
        btn_enter_pass_again.setVisibility(View.GONE);
        container = findViewById(R.id.transitions_container);
        llStep1 = findViewById(R.id.llStep1);
        llStep2 = findViewById(R.id.llStep2);
        btnEmailCancel = findViewById(R.id.btn_email_cancel_email);
        btnEmailSave = findViewById(R.id.btn_email_save_email);
        edtAddEmail = findViewById(R.id.edtex_enter_email);
        pinLockView.attachIndicatorDots(mIndicatorDots);
        pinLockView.setPinLockListener(mPinLockListener);
        pinLockView.setPinLength(4);
        //get action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A redirect target arrives as a serialized Class; its presence means setup is required,
        // so up navigation is hidden and back needs a double press.
        if (getIntent().hasExtra("redirect")) {
            redirect = (Class) getIntent().getSerializableExtra("redirect");
            //when redirecting, don't display the up navigation
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            String password = PreferencesUtils.getString(this, "password", "");
            if (!TextUtils.isEmpty(password)) {
                // password already set but no email saved: show the email step
                String email = PreferencesUtils.getString(this, "email", null);
                if (email == null || TextUtils.isEmpty(email)) {
                    TransitionManager.beginDelayedTransition(container);
                    llStep1.setVisibility(View.GONE);
                    llStep2.setVisibility(View.VISIBLE);
                    // Prefilled with whatever Utils.getUserEmail returns; onActivityResult may
                    // later overwrite it with a picked account name.
                    edtAddEmail.setText(Utils.getUserEmail(this));
                }
            }
        }

        btnEmailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnEmailSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = edtAddEmail.getText().toString().trim();
                String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(CreatePasswordActivity.this, "Please enter email.", Toast.LENGTH_SHORT).show();
                } else if (!email.matches(emailPattern) && !Utils.isValidEmail(email)) {
                    Toast.makeText(CreatePasswordActivity.this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                } else {
                    PreferencesUtils.putString(CreatePasswordActivity.this, "email", email);
                    Toast.makeText(CreatePasswordActivity.this, "Email saved successfully.", Toast.LENGTH_SHORT).show();
                    // llStep2 is only made visible in branches where redirect is non-null, so this
                    // intent always has a target class.
                    startActivity(new Intent(CreatePasswordActivity.this, redirect));
                    finish();
                }
            }
        });

        btn_enter_pass_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(container);
                // Returns the view, step and both values to a fresh start, and restores the Ok
                // label and title that the confirmation stage changed.
                pinLockView.resetPinLockView();
                step = 1;
                tempPassword = null;
                confirmPassword = null;
                btn_password_Ok.setVisibility(View.GONE);
                btn_enter_pass_again.setVisibility(View.GONE);
                btn_password_Ok.setText("Confirm");
                tvPassword_title.setText("Create unlock password");
            }
        });
        btn_password_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No candidate yet, for example because the first PIN was edited after it
                // completed.
                if (tempPassword == null) {
                    pinLockView.resetPinLockView();
                    Toast.makeText(mContext, "Please enter password.", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(tempPassword) && !TextUtils.isEmpty(confirmPassword)) {
                    if (tempPassword.equals(confirmPassword)) {
                        // Sets lock_lock_type to true; CreatePatternActivity writes false to the
                        // same key when it saves a pattern.
                        PreferencesUtils.putBoolean(mContext, "lock_lock_type",true);
                        PreferencesUtils.putString(mContext, "password", confirmPassword);
                        pinLockView.resetPinLockView();
                        Toast.makeText(mContext, "Password created!", Toast.LENGTH_SHORT).show();
                        tempPassword = null;
                        confirmPassword = null;
                        //password ok button
                        btn_password_Ok.setVisibility(View.GONE);
                        btn_enter_pass_again.setVisibility(View.GONE);

                        if (redirect != null) {
                            String email = PreferencesUtils.getString(CreatePasswordActivity.this, "email", null);
                            // Only a null stored email leads to the email step here, since isEmpty
                            // is also true for null; a stored empty string takes the else branch.
                            if (email == null && TextUtils.isEmpty(email)) {
                                //show save email dialog here.
                                TransitionManager.beginDelayedTransition(container);
                                llStep1.setVisibility(View.GONE);
                                llStep2.setVisibility(View.VISIBLE);
                                edtAddEmail.setText(Utils.getUserEmail(CreatePasswordActivity.this));
                            } else {
                                // Only a MainActivity redirect is started explicitly; any other
                                // redirect target just finishes this activity.
                                if (redirect == MainActivity.class)
                                    startActivity(new Intent(CreatePasswordActivity.this, MainActivity.class));
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else {
                        confirmPassword = null;
                        pinLockView.resetPinLockView();
                        Toast.makeText(mContext, "Password are incorrect, please reset them.", Toast.LENGTH_LONG).show();
                    }
                } else if (tempPassword != null) {
                    // First Ok press after a PIN: moving to step 2 makes onPinChange clear
                    // confirmPassword instead of the candidate.
                    step = 2;
                    TransitionManager.beginDelayedTransition(container);
                    tvPassword_title.setText("Confirm password");
                    btn_password_Ok.setText("Done");
                    pinLockView.resetPinLockView();
                } else {
                    step = 1;
                    TransitionManager.beginDelayedTransition(container);
                    pinLockView.resetPinLockView();
                    tempPassword = null;
                    confirmPassword = null;
                    btn_password_Ok.setVisibility(View.GONE);
                    btn_enter_pass_again.setVisibility(View.GONE);
                    btn_password_Ok.setText("Confirm");
                    tvPassword_title.setText("Create unlock password");
                    Toast.makeText(mContext, "Password are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The request is the one Utils.getUserEmail opened the account picker with. The returned
        // account name is used only if it looks like an email address.
        if (requestCode == Utils.REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (TextUtils.isEmpty(email) || !emailPattern.matcher(email).matches()) {
                Toast.makeText(this, "Please choose valid email.", Toast.LENGTH_LONG).show();
            } else {
                if (edtAddEmail != null)
                    edtAddEmail.setText(email);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up goes through onBackPressed, so the same redirect rule applies.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (redirect != null) {
            // Example: a first press at 10000 ms with back_pressed 0 gives 2000 > 10000, false, so
            // only a toast; a second press at 11500 gives 12000 > 11500 and finishes.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(getBaseContext(), "Press once again to exit!",
                        Toast.LENGTH_SHORT).show();
            }
            // Updated on every press, including the one that shows the toast, so the two presses
            // must come within 2000 ms of each other.
            back_pressed = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
