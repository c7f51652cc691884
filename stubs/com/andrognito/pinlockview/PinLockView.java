/*
 * Stand-in for com.andrognito.pinlockview (not served by the registries here): a digit keypad
 * (1-9, 0 and a delete key) that collects a PIN of a set length and reports it to a
 * PinLockListener. Each key carries its label as its tag.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class PinLockView extends GridLayout {
    public static final String DELETE = "DEL";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    /**
     * The attributes go only to GridLayout; the library reads pinLength and keypad styling from
     * XML, so here the length stays 4 until setPinLength is called.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setTag(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press((String) v.getTag());
                }
            });
            addView(button);
        }
    }

    private void press(String key) {
        if (DELETE.equals(key)) {
            if (pin.length() == 0) {
                return;
            }
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin.append(key);
        } else {
            return;
        }
        updateDots();
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
            return;
        }
        listener.onPinChange(pin.length(), pin.toString());
        if (pin.length() == pinLength) {
            listener.onComplete(pin.toString());
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.update(pin.length(), pinLength);
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        updateDots();
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        updateDots();
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
        updateDots();
    }
}
