/*
 * Shows a numeric keypad dialog whose buttons build a digit string in a read-only text field and
 * pass it to a listener on confirm. The constructor inflates the layout, wires each key to onClick
 * through initView, and sizes the window, and setInputValue can preset the shown text. onClick
 * first applies two clearing rules and then appends, deletes or resets. The confirm and cancel
 * keys both dismiss the dialog.
 */
package com.google.blockly.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.blockly.android.R;

public class NumberDialog extends Dialog implements View.OnClickListener {
    private Button mBtn0;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private Button mBtn5;
    private Button mBtn6;
    private Button mBtn7;
    private Button mBtn8;
    private Button mBtn9;
    private ImageButton mIBtnReset;
    private ImageButton mIBtnDelete;
    private Button mRightClick;
    private Button mLeftClick;
    private EditText mEditText;
    /**
     * True until the first key press on this dialog instance. That press clears any preset text,
     * so typing replaces an initial value instead of appending to it.
     */
    private boolean isFirst = true;
    private OnClickListener mOnClickListener;
    /**
     * Last value given to setInputValue, kept so the field can be filled once it exists.
     */
    private String mInputValue;

    public interface OnClickListener {
        //确认后回调输入的数字，之后关闭对话框
        public void onRightClick(String progress);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public NumberDialog(Context context) {
        super(context, R.style.number_dialog);
        View view = LinearLayout.inflate(context, R.layout.blockltlib_core_dialog_numbr, null);
        setContentView(view);
        initView(view, context);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed window size in dp, converted to pixels for the current screen density.
        lp.width = dip2px(context, 370.9f);

        lp.height = dip2px(context, 322.9f);
        window.setAttributes(lp);
        if (mInputValue != null) {
            mEditText.setText(mInputValue);
        }
    }

    /**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 370.9 dp at density 2.0
        // gives 741.8 + 0.5 = 742.3, so 742 px.
        return (int) (dpValue * scale + 0.5);
    }

    public void initView(View view, Context context) {
        mBtn0 = view.findViewById(R.id.btn_0);
        mBtn1 = view.findViewById(R.id.btn_1);
        mBtn2 = view.findViewById(R.id.btn_2);
        mBtn3 = view.findViewById(R.id.btn_3);
        mBtn4 = view.findViewById(R.id.btn_4);
        mBtn5 = view.findViewById(R.id.btn_5);
        mBtn6 = view.findViewById(R.id.btn_6);
        mBtn7 = view.findViewById(R.id.btn_7);
        mBtn8 = view.findViewById(R.id.btn_8);
        mBtn9 = view.findViewById(R.id.btn_9);
        mBtn9 = view.findViewById(R.id.btn_9);
        mEditText = view.findViewById(R.id.edit_show);
        mIBtnReset = view.findViewById(R.id.btn_reset);
        mIBtnDelete = view.findViewById(R.id.btn_delete);
        mRightClick = view.findViewById(R.id.btn_right);
        mLeftClick = view.findViewById(R.id.btn_left);

        mBtn0.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);
        mBtn9.setOnClickListener(this);
        mIBtnReset.setOnClickListener(this);
        mIBtnDelete.setOnClickListener(this);
        // TYPE_NULL marks the field as having no regular editable text type, so digits arrive
        // through the keypad buttons.
        mEditText.setInputType(InputType.TYPE_NULL);
        mRightClick.setOnClickListener(this);
        mLeftClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A lone "0" is cleared before the key is handled, so pressing 5 after it gives "5" rather
        // than "05", and pressing 0 again still leaves "0".
        if (mEditText.getText().length() == 1 && mEditText.getText().toString().equals("0")) {
            mEditText.setText(null);
        }

        // This runs for any key, including confirm, so if confirm is the very first press the
        // listener receives null.
        if (isFirst) {
            isFirst = false;
            mEditText.setText(null);
        }

        if (v.getId() == R.id.btn_0) {
            mEditText.setText(mEditText.getText() + "0");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_1) {
            mEditText.setText(mEditText.getText() + "1");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_2) {
            mEditText.setText(mEditText.getText() + "2");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_3) {
            mEditText.setText(mEditText.getText() + "3");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_4) {
            mEditText.setText(mEditText.getText() + "4");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_5) {
            mEditText.setText(mEditText.getText() + "5");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_6) {
            mEditText.setText(mEditText.getText() + "6");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_7) {
            mEditText.setText(mEditText.getText() + "7");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_8) {
            mEditText.setText(mEditText.getText() + "8");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_9) {
            mEditText.setText(mEditText.getText() + "9");
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_delete) {
            // Removes the last digit. With one digit or none, the result is the empty string and
            // substring is never called on a too-short string.
            String edit = mEditText.getText().toString();
            String newEdit = "";
            if (edit.length() > 1) {
                newEdit = edit.substring(0, edit.length() - 1);
            }
            mEditText.setText(newEdit);
            mEditText.setSelection(mEditText.length());

        } else if (v.getId() == R.id.btn_reset) {
            mEditText.setText(null);

        } else if (v.getId() == R.id.btn_right) {
            if (mOnClickListener != null) {
                // An empty field is reported as null instead of "", so the listener must handle
                // null. The dialog dismisses whether or not a listener is set.
                mOnClickListener.onRightClick(!mEditText.getText().toString().equals("") ? mEditText.getText().toString() : null);
            }
            dismiss();
        } else if (v.getId() == R.id.btn_left) {
            dismiss();
        }
    }

    /**
     * Stores the value and shows it at once if the field has been created. The next key press
     * clears it because of isFirst.
     */
    public void setInputValue(String editValue) {
        mInputValue = editValue;
        if (mEditText != null) {
            mEditText.setText(mInputValue);
        }
    }
}
