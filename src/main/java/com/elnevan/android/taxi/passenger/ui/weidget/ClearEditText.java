/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the field when the icon is tapped. It acts as its own focus and text listener: both
 * events recompute the icon's visibility, and visibility is switched by adding or removing the
 * right compound drawable while the other three sides are kept.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elnevan.android.taxi.passenger.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，点击清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the normal EditText look when the view is created from XML.
        super(context, attrs, android.R.attr.editTextStyle);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable, so an icon set in XML is used; otherwise the default
        // selector is loaded.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.selector_clear_btn);
        }
        // Bounds are needed because setCompoundDrawables uses the drawable's own bounds instead of
        // its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            // Hit area is the icon's horizontal strip between the total right padding and the
            // plain right padding; e.g. width 300, total right padding 60, right padding 10
            // accepts x from 241 to 289.
            if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        // Touches are still passed on, so the normal cursor and keyboard handling continues.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // The icon shows only with focus and text; losing focus always hides it.
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Text set while the field has no focus leaves the icon hidden.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] ds = getCompoundDrawables();
        // Only the right drawable changes; left, top and bottom drawables stay as they are.
        setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
    }
}
