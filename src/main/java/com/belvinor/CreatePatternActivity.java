/*
 * Collects an unlock pattern twice from a LockPatternView and saves it under "pattern" with
 * lock_lock_type set to false. The completion listener keeps the first pattern of at least 4
 * characters in tempPattern and a later one equal to it in confirmPattern; unlike the PIN screen
 * there is no step counter. The Ok button moves from the first draw to confirmation, then, once
 * both values are set and equal, stores the pattern and finishes. The again button discards both
 * and returns to the first stage.
 */
package com.belvinor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.anbillon.widget.lock.LockPatternView;
import com.belvinor.utils.PreferencesUtils;

public class CreatePatternActivity extends AppCompatActivity {

    Button btn_draw_pattern_again;
    Button btn_pattern_Ok;

    String tempPattern = null;
    String confirmPattern = null;
    private Context mContext;
    LockPatternView patternView;
    TextView pas_pattern_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pattern);
        mContext = this;
        //get action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        patternView = findViewById(R.id.lock_pattern_view);
        pas_pattern_title = findViewById(R.id.pas_pattern_title);
        btn_draw_pattern_again = findViewById(R.id.btn_enter_pass_again);
        btn_pattern_Ok = findViewById(R.id.btn_password_Ok);
        btn_pattern_Ok.setVisibility(View.GONE);
        btn_draw_pattern_again.setVisibility(View.GONE);
        // Clearing is left to the explicit clearPattern calls in the handlers below.
        patternView.setAutoClear(false);
        //clear the pattern view and set the tempPattern 'null'
        btn_draw_pattern_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternView.clearPattern();
                tempPattern = null;
                confirmPattern = null;
                btn_pattern_Ok.setVisibility(View.GONE);
                btn_draw_pattern_again.setVisibility(View.GONE);
                pas_pattern_title.setText("Create pattern lock");
            }
        });
        //save the pattern
        btn_pattern_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not an else: the checks below still run after this toast, so on the first press
                // with only tempPattern set the screen also switches to confirmation.
                if (confirmPattern == null) {
                    Toast.makeText(mContext, "Please draw confirm pattern.", Toast.LENGTH_SHORT).show();
                }
                //pattern match
                if (!TextUtils.isEmpty(tempPattern) && !TextUtils.isEmpty(confirmPattern)) {
                    if (tempPattern.equals(confirmPattern)) {
                        // false marks a pattern lock; CreatePasswordActivity writes true under the
                        // same key.
                        PreferencesUtils.putBoolean(mContext, "lock_lock_type",false);
                        PreferencesUtils.putString(mContext, "pattern", confirmPattern);
                        patternView.clearPattern();
                        Toast.makeText(mContext, "Pattern created!", Toast.LENGTH_SHORT).show();
                        tempPattern = null;
                        confirmPattern = null;
                        //pattern ok button
                        btn_pattern_Ok.setVisibility(View.GONE);
                        btn_draw_pattern_again.setVisibility(View.GONE);
                        finish();
                    } else {
                        confirmPattern = null;
                        Toast.makeText(mContext, "Patterns are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                    }
                } else if (tempPattern != null) {
                    // Only the title and label change here; the second draw is compared with
                    // tempPattern in the completion listener.
                    pas_pattern_title.setText("Confirm pattern");
                    btn_pattern_Ok.setText("Done");
                    patternView.clearPattern();
                } else {
                    patternView.clearPattern();
                    tempPattern = null;
                    confirmPattern = null;
                    btn_pattern_Ok.setVisibility(View.GONE);
                    btn_draw_pattern_again.setVisibility(View.GONE);
                    pas_pattern_title.setText("Create pattern lock");
                    Toast.makeText(mContext, "Patterns are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //get pattern view and drawn the pattern here
        patternView.setOnPatternCompleteListener(new LockPatternView.OnPatternCompleteListener() {
            @Override
            public void onPatternComplete(String pattern) {
                // Pattern strings shorter than 4 characters are cleared at once and change no
                // stored value.
                if (pattern.length() >= 4) {
                    btn_draw_pattern_again.setVisibility(View.VISIBLE);
                    btn_pattern_Ok.setVisibility(View.VISIBLE);
                    // The first accepted pattern becomes the candidate; a later one is compared
                    // with it, and a mismatch only shows a message, leaving confirmPattern
                    // unchanged.
                    if (tempPattern == null) {
                        tempPattern = pattern;
                        btn_pattern_Ok.setVisibility(View.VISIBLE);
                        btn_pattern_Ok.setText("Confirm");
                    } else if (tempPattern != null && tempPattern.equals(pattern)) {
                        //if confim pattern is correct
                        confirmPattern = pattern;
                    } else if (tempPattern != null) {
                        Toast.makeText(mContext, "Patterns are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    patternView.clearPattern();
                    Toast.makeText(mContext, "Connect minimum 4 dots.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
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
        // Back always finishes at once, without the double-press rule of the PIN screen.
        finish();
    }
}
