/*
 * Binds one key code through a dialog that asks the user to press a key. The first event that
 * KeyInterceptor.translate turns into a non-null event becomes pendingKey. The dialog then closes
 * as if its positive button were pressed, and onDialogClosed commits the key. The positive button
 * is labelled clear and sets pendingKey to 0, which keyName shows as the key_none string. setValue
 * keeps the field, the persisted int and the readable summary in step. Both the stored value and
 * the default, 0, reach it through onSetInitialValue.
 */
package com.zalvevik.gba.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zalvevik.gba.input.KeyInterceptor;
import com.veltavia.asgodcns.R;

public class KeyBindPreference extends DialogPreference {
    /**
     * Key chosen while the dialog is open; it reaches value only when the dialog closes with a
     * positive result and the change listener accepts it.
     */
    int pendingKey;
    private final Resources resources;
    /**
     * Committed key code, mirrored into the persisted int and the summary by setValue.
     */
    private int value;

    public KeyBindPreference(Context context) {
        this(context, null);
    }

    public KeyBindPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resources = context.getResources();
        // The positive button acts as the clear action, because onClick turns a press on it into
        // key code 0.
        setPositiveButtonText(R.string.clear);
        setDefaultValue(Integer.valueOf(0));
    }

    /**
     * Maps a key code to the summary label. Code 0 gives the key_none string, listed codes get
     * fixed text, and the generic numbered gamepad buttons get a number. Any other code gets
     * key_unknown filled in with the code. The suppression silences lint's warning about key
     * constants newer than the app's minimum API level.
     */
    @SuppressLint({"InlinedApi"})
    private String keyName(int keyCode) {
        String str;
        switch (keyCode) {
            // Code 0 means no binding, which is the state the clear button leaves.
            case KeyEvent.KEYCODE_UNKNOWN /*0*/:
                str = this.resources.getString(R.string.key_none);
                break;
            case KeyEvent.KEYCODE_BACK /*4*/:
                str = "BACK";
                break;
            case KeyEvent.KEYCODE_CALL /*5*/:
                str = "CALL";
                break;
            // Digit keys show as the bare digit.
            case KeyEvent.KEYCODE_0 /*7*/:
                str = "0";
                break;
            case KeyEvent.KEYCODE_1 /*8*/:
                str = "1";
                break;
            case KeyEvent.KEYCODE_2 /*9*/:
                str = "2";
                break;
            case KeyEvent.KEYCODE_3 /*10*/:
                str = "3";
                break;
            case KeyEvent.KEYCODE_4 /*11*/:
                str = "4";
                break;
            case KeyEvent.KEYCODE_5 /*12*/:
                str = "5";
                break;
            case KeyEvent.KEYCODE_6 /*13*/:
                str = "6";
                break;
            case KeyEvent.KEYCODE_7 /*14*/:
                str = "7";
                break;
            case KeyEvent.KEYCODE_8 /*15*/:
                str = "8";
                break;
            case KeyEvent.KEYCODE_9 /*16*/:
                str = "9";
                break;
            case KeyEvent.KEYCODE_DPAD_UP /*19*/:
                str = "DPAD Up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN /*20*/:
                str = "DPAD Down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT /*21*/:
                str = "DPAD Left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT /*22*/:
                str = "DPAD Right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER /*23*/:
                str = "DPAD Center";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP /*24*/:
                str = "Volume UP";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN /*25*/:
                str = "Volume DOWN";
                break;
            case KeyEvent.KEYCODE_CAMERA /*27*/:
                str = "CAMERA";
                break;
            // Letter keys show as the bare letter.
            case KeyEvent.KEYCODE_A /*29*/:
                str = "A";
                break;
            case KeyEvent.KEYCODE_B /*30*/:
                str = "B";
                break;
            case KeyEvent.KEYCODE_C /*31*/:
                str = "C";
                break;
            case KeyEvent.KEYCODE_D /*32*/:
                str = "D";
                break;
            case KeyEvent.KEYCODE_E /*33*/:
                str = "E";
                break;
            case KeyEvent.KEYCODE_F /*34*/:
                str = "F";
                break;
            case KeyEvent.KEYCODE_G /*35*/:
                str = "G";
                break;
            case KeyEvent.KEYCODE_H /*36*/:
                str = "H";
                break;
            case KeyEvent.KEYCODE_I /*37*/:
                str = "I";
                break;
            case KeyEvent.KEYCODE_J /*38*/:
                str = "J";
                break;
            case KeyEvent.KEYCODE_K /*39*/:
                str = "K";
                break;
            case KeyEvent.KEYCODE_L /*40*/:
                str = "L";
                break;
            case KeyEvent.KEYCODE_M /*41*/:
                str = "M";
                break;
            case KeyEvent.KEYCODE_N /*42*/:
                str = "N";
                break;
            case KeyEvent.KEYCODE_O /*43*/:
                str = "O";
                break;
            case KeyEvent.KEYCODE_P /*44*/:
                str = "P";
                break;
            case KeyEvent.KEYCODE_Q /*45*/:
                str = "Q";
                break;
            case KeyEvent.KEYCODE_R /*46*/:
                str = "R";
                break;
            case KeyEvent.KEYCODE_S /*47*/:
                str = "S";
                break;
            case KeyEvent.KEYCODE_T /*48*/:
                str = "T";
                break;
            case KeyEvent.KEYCODE_U /*49*/:
                str = "U";
                break;
            case KeyEvent.KEYCODE_V /*50*/:
                str = "V";
                break;
            case KeyEvent.KEYCODE_W /*51*/:
                str = "W";
                break;
            case KeyEvent.KEYCODE_X /*52*/:
                str = "X";
                break;
            case KeyEvent.KEYCODE_Y /*53*/:
                str = "Y";
                break;
            case KeyEvent.KEYCODE_Z /*54*/:
                str = "Z";
                break;
            case KeyEvent.KEYCODE_COMMA /*55*/:
                str = ",";
                break;
            case KeyEvent.KEYCODE_PERIOD /*56*/:
                str = ".";
                break;
            case KeyEvent.KEYCODE_ALT_LEFT /*57*/:
                str = "ALT (left)";
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT /*58*/:
                str = "ALT (right)";
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT /*59*/:
                str = "SHIFT (left)";
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT /*60*/:
                str = "SHIFT (right)";
                break;
            case KeyEvent.KEYCODE_TAB /*61*/:
                str = "TAB";
                break;
            case KeyEvent.KEYCODE_SPACE /*62*/:
                str = "SPACE";
                break;
            case KeyEvent.KEYCODE_ENTER /*66*/:
                str = "ENTER";
                break;
            case KeyEvent.KEYCODE_DEL /*67*/:
                str = "DEL";
                break;
            case KeyEvent.KEYCODE_SEMICOLON /*74*/:
                str = ";";
                break;
            case KeyEvent.KEYCODE_SLASH /*76*/:
                str = "/";
                break;
            case KeyEvent.KEYCODE_AT /*77*/:
                str = "@";
                break;
            case KeyEvent.KEYCODE_FOCUS /*80*/:
                str = "FOCUS";
                break;
            case KeyEvent.KEYCODE_MENU /*82*/:
                str = "MENU";
                break;
            case KeyEvent.KEYCODE_SEARCH /*84*/:
                str = "SEARCH";
                break;
            // Gamepad buttons with their own constants get a Button label; codes between these and
            // the numbered range fall through to the default branch.
            case KeyEvent.KEYCODE_BUTTON_A /*96*/:
                str = "Button A";
                break;
            case KeyEvent.KEYCODE_BUTTON_B /*97*/:
                str = "Button B";
                break;
            case KeyEvent.KEYCODE_BUTTON_C /*98*/:
                str = "Button C";
                break;
            case KeyEvent.KEYCODE_BUTTON_X /*99*/:
                str = "Button X";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y /*100*/:
                str = "Button Y";
                break;
            case KeyEvent.KEYCODE_BUTTON_Z /*101*/:
                str = "Button Z";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1 /*102*/:
                str = "Button L1";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1 /*103*/:
                str = "Button R1";
                break;
            case KeyEvent.KEYCODE_BUTTON_L2 /*104*/:
                str = "Button L2";
                break;
            case KeyEvent.KEYCODE_BUTTON_R2 /*105*/:
                str = "Button R2";
                break;
            case KeyEvent.KEYCODE_BUTTON_START /*108*/:
                str = "Button Start";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT /*109*/:
                str = "Button Select";
                break;
            default:
                // KEYCODE_BUTTON_1 through KEYCODE_BUTTON_16 are consecutive codes, so they are
                // numbered from 1: KEYCODE_BUTTON_1 gives Button 1 and KEYCODE_BUTTON_16 gives
                // Button 16. A code outside that range with no case above, such as 3, gets
                // key_unknown instead.
                if (keyCode < KeyEvent.KEYCODE_BUTTON_1 || keyCode > KeyEvent.KEYCODE_BUTTON_16) {
                    // key_unknown is formatted with the raw key code as its only argument.
                    str = this.resources.getString(R.string.key_unknown, new Object[]{Integer.valueOf(keyCode)});
                    break;
                }
                str = "Button " + ((keyCode - KeyEvent.KEYCODE_BUTTON_1) + 1);
                break;
        }
        return str;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Updates the field, the stored int and the summary together. It does not consult the change
     * listener, so a caller that needs a veto must call callChangeListener first, as
     * onDialogClosed does.
     */
    public void setValue(int value) {
        this.value = value;
        persistInt(this.value);
        setSummary(keyName(value));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A press on the positive (clear) button zeroes pendingKey before the base class records
        // the click, so onDialogClosed then stores 0.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.pendingKey = 0;
        }
        super.onClick(dialog, which);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // positiveResult is true both after the clear button and after a key press, since the key
        // listener reports a positive click. A listener that returns false leaves the old value in
        // place.
        if (positiveResult && callChangeListener(Integer.valueOf(this.pendingKey))) {
            setValue(this.pendingKey);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default is read as an integer, and is 0 when the attribute gives none.
        return Integer.valueOf(a.getInteger(index, 0));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setMessage(R.string.press_key_prompt);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only events that pass KeyInterceptor.translate are bound; others are swallowed, as
                // true is returned either way.
                KeyEvent translated = KeyInterceptor.translate(event);
                if (translated != null) {
                    KeyBindPreference.this.pendingKey = translated.getKeyCode();
                    // Calls DialogPreference's onClick directly rather than this class's override,
                    // so the positive click is recorded without pendingKey being reset to 0.
                    KeyBindPreference.super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    // Dismissing leads to onDialogClosed with the positive result just recorded,
                    // which commits pendingKey.
                    dialog.dismiss();
                }
                return true;
            }
        });
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // A missing stored value reads as 0, meaning no key. Both paths go through setValue, so
        // the summary shows the key name from the start.
        setValue(restoreValue ? getPersistedInt(0) : ((Integer) defaultValue).intValue());
    }

    @Override
    protected void showDialog(Bundle state) {
        // The dialog exists only after the base class has shown it, so the flag is cleared
        // afterwards, and only when getDialog returns one.
        super.showDialog(state);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Clears FLAG_ALT_FOCUSABLE_IM from the dialog window's flags.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
