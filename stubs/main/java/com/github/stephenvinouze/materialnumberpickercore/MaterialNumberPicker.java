package com.github.stephenvinouze.materialnumberpickercore;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Stand-in for the material-number-picker library, which no reachable registry serves: a
 * NumberPicker whose range and first value come from the layout's mnpMinValue, mnpMaxValue and
 * mnpValue (declared in stubs/main/res/values/attrs.xml).
 */
public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialNumberPicker);
        setMinValue(a.getInt(R.styleable.MaterialNumberPicker_mnpMinValue, 0));
        setMaxValue(a.getInt(R.styleable.MaterialNumberPicker_mnpMaxValue, 0));
        setValue(a.getInt(R.styleable.MaterialNumberPicker_mnpValue, 0));
        a.recycle();
    }
}
