/*
 * Wraps an EditText and a clear button in one RelativeLayout. The text, hint, singleLine and
 * inputType attributes are read from XML before the layout is inflated, then applied to the inner
 * field. The clear button shows only while the field has focus and holds text; every focus change
 * and text change rechecks this, and text events are passed on to an optional
 * CanClearEditTextListener. setIsForbidSpace can install a filter that rejects any insertion
 * containing a space character.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.melbezo.pinche.R;

/**
 * 带清除功能的输入框
 */
public class CanClearEditText extends RelativeLayout {
    private View viewClear;
    private EditText editText;
    /**
     * Mirrors the inner field's focus; checkText reads it.
     */
    private boolean focus = false;
    private String defaultText = "";
    private String hintText;
    private int textSize;
    private int inputType;
    private Boolean singleLine = true;
    private Boolean isForbidSpace;
    private CanClearEditTextListener textListener;

    /**
     * initAttributes reads attrs without a null check, so attrs must be non-null.
     */
    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initView();
    }

    public CanClearEditTextListener getTextListener() {
        return textListener;
    }

    public void setTextListener(CanClearEditTextListener textListener) {
        this.textListener = textListener;
    }

    public Boolean getIsForbidSpace(){
        return this.isForbidSpace;
    }

    /**
     * setFilters replaces the field's whole filter list, and passing false afterwards leaves an
     * earlier space filter in place. The filter field is initialized before the constructor body
     * runs, so it is already set whenever this is called.
     */
    public void setIsForbidSpace(Boolean isForbidSpace){
        this.isForbidSpace = isForbidSpace;
        if(isForbidSpace){
            editText.setFilters(new InputFilter[]{filter});
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read with a null namespace, so they must be written without a prefix. A
        // resource reference such as @string takes precedence; otherwise the literal value is
        // used, which is null when the attribute is absent.
        int textResource = attrs.getAttributeResourceValue(null, "text", 0);
        if (textResource != 0) {
            defaultText = context.getString(textResource);
        } else {
            defaultText = attrs.getAttributeValue(null, "text");
        }
        int hintResource = attrs.getAttributeResourceValue(null, "hint", 0);
        if (hintResource != 0) {
            hintText = context.getString(hintResource);
        } else {
            hintText = attrs.getAttributeValue(null, "hint");
        }
        singleLine = attrs.getAttributeBooleanValue(null, "singleLine", true);
        String strInputType = attrs.getAttributeValue(null, "inputType");
        inputType = getInputType(strInputType);
    }

    private int getInputType(String strInputType) {
        // Only the exact value number gives a numeric keyboard; any other value, or none, falls
        // back to plain text.
        return "number".equals(strInputType) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_can_clear_edit_text, this);
        viewClear = findViewById(R.id.can_clear_edit_text_btn_clear);
        editText = (EditText) findViewById(R.id.can_clear_edit_text);
        // An absent or empty text attribute leaves the field as inflated.
        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText);
        }
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }
        editText.setInputType(inputType);
        editText.setSingleLine(singleLine);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focus = hasFocus;
                checkText();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textListener != null) {
                    textListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textListener != null) {
                    textListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textListener != null) {
                    textListener.afterTextChanged(s);
                }
                // Checked after the listener so the button follows the final text; clearing the
                // field also lands here and hides the button.
                checkText();
            }
        });
        viewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    private void checkText() {
        // E.g. focused with text abc shows the button, focused and empty hides it, and unfocused
        // always hides it.
        if (focus) {
            boolean hasContent = !TextUtils.isEmpty(editText.getText().toString());
            viewClear.setVisibility(hasContent ? VISIBLE : GONE);
        } else {
            viewClear.setVisibility(GONE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setText(String str) {
        editText.setText(str);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Watchers added here run alongside the internal one, which keeps driving the clear button.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setHint(int resid) {
        editText.setHint(resid);
    }

    public void setHint(String strHint) {
        editText.setHint(strHint);
    }


    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public interface CanClearEditTextListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after) ;

        void onTextChanged(CharSequence s, int start, int before, int count) ;

        void afterTextChanged(Editable s);
    }

    // 输入中含有空格时丢弃该次输入
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
           // Returning an empty string drops the whole inserted range, so pasting "a b" inserts
           // nothing, while returning null keeps the input. isSpaceChar covers Unicode space, line
           // and paragraph separators, but not tabs or newlines.
           for(int i=start;i<end;i++){
               if(Character.isSpaceChar(source.charAt(i))){
                   return "";
               }
           }
            return null;
        }
    };
}
