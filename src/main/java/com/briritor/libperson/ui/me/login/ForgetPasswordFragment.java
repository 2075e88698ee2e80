/*
 * Drives a three-stage password reset screen (email, verification code, new password) inside one
 * fragment by showing and hiding views according to the current stage. Button clicks hand the
 * entered values to a ForgetPasswordPresenter, which receives this fragment as its view. The
 * onSendEmailResult, onVerifyCodeResult and onResetPasswordResult callbacks move the stage forward
 * on success and call refreshStageView to redraw; goBackStage moves it back one step. Each stage's
 * action button is disabled when clicked and re-enabled when its result arrives, and
 * FieldTextWatcher keeps button enablement and hint text in step with typing. The host context
 * must implement ResetCallback, which is notified after a successful reset.
 */
package com.briritor.libperson.ui.me.login;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.base.BaseKernelFragment;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.KeyboardUtil;
import com.briritor.libperson.R;
import com.briritor.libperson.presenter.ForgetPasswordPresenter;
import com.briritor.libperson.view.ForgetPasswordView;

public class ForgetPasswordFragment extends BaseKernelFragment implements ForgetPasswordView {

    EditText emailAccountEdit;
    EditText newPasswordEdit;
    TextView hintView;
    TextView verificationHintView;
    TextView subTitleView;
    Button sendEmailButton;
    Button verificationButton;
    TextView emailAddressView;
    EditText newPasswordAgainEdit;
    EditText verificationCodeEdit;
    ImageView newPasswordIcon;
    ImageView newPasswordAgainIcon;
    View divideView;
    View npDividerView;
    View npAgainDividerView;
    ImageView showPasswordIcon;
    ImageView showPasswordAgainIcon;
    /**
     * Sole switch for which views refreshStageView shows and what the click handlers do; starts at
     * EMAIL and advances only through the result callbacks, goBackStage or setStage.
     */
    private Stage stage = Stage.EMAIL;//记录处于忘记密码流程中的哪一阶段
    /**
     * Email captured untrimmed when the send button is pressed; reused for verifyCode and
     * resetPassword so later stages never reread the hidden email field.
     */
    private String savedEmail;
    private ForgetPasswordPresenter presenter;//MVP中的P层
    /**
     * Tracks whether newPasswordEdit currently shows plain text; flipped only by the
     * showPasswordIcon click handler.
     */
    private boolean passwordVisible;//新密码是否明文显示
    /**
     * Same role as passwordVisible, for newPasswordAgainEdit and showPasswordAgainIcon.
     */
    private boolean passwordAgainVisible;

    /**
     * Assigned in onAttach by casting the host context; read only after a successful reset.
     */
    private ResetCallback resetCallback;// 密码修改成功后的回调

    @Override
    protected void initData() {
    }

    /**
     * 创建第一阶段显示的提示信息
     */
    private SpannableString createVerificationHint() {
        // Joins three strings and colors them by range. With lengths 5, 4 and 2, the ranges are
        // [0,5) normal color, [5,9) click color without underline, and [9,11) normal color.
        String verificationCodeStr = context.getString(R.string.login_send_email_hint1);
        String forgetPasswordStr = context.getString(R.string.login_send_email_hint2);
        String emptyStr = context.getString(R.string.login_send_email_hint3);
        SpannableString hintSpannable = new SpannableString(verificationCodeStr + forgetPasswordStr + emptyStr);//拼接后的提示字符串
        int agreementColorInt = R.color.register_agreement;//普通文字的颜色
        hintSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColorInt)),
                0,
                verificationCodeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColorInt)), verificationCodeStr.length() + forgetPasswordStr.length(), verificationCodeStr.length() + forgetPasswordStr.length() + emptyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The middle segment gets its color and no-underline style from this span's
        // updateDrawState, not from a ForegroundColorSpan.
        hintSpannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, verificationCodeStr.length(), verificationCodeStr.length() + forgetPasswordStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return hintSpannable;
    }

    /**
     * 创建邮件已发送时显示的字符串
     */
    private SpannableString createEmailSentHint() {
        // Builds the same kind of two-color string as createVerificationHint, but from two parts.
        // The second part reuses the login_send_email_hint2 resource and is styled by the
        // ClickableSpan below.
        String emailSendStr = context.getString(R.string.login_email_send_hint1);
        String finishSendStr = context.getString(R.string.login_send_email_hint2);
        SpannableString hintSpannable = new SpannableString(emailSendStr + finishSendStr);
        int agreementColorInt = R.color.register_agreement;//正常状态的颜色
        hintSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColorInt)), 0, emailSendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(agreementColorInt)), emailSendStr.length() + finishSendStr.length(), emailSendStr.length() + finishSendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, emailSendStr.length(), emailSendStr.length() + finishSendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return hintSpannable;
    }

    /**
     * Single entry point for the button shared by the verification and new-password stages; the
     * text watchers and refreshStageView both call it.
     */
    private void setVerificationButtonEnabled(boolean enabled) {
        if (enabled) {
            this.verificationButton.setEnabled(true);
        } else this.verificationButton.setEnabled(false);
    }

    private void setSendButtonEnabled(boolean enabled) {
        if (enabled) {
            this.sendEmailButton.setEnabled(true);
        } else this.sendEmailButton.setEnabled(false);
    }

    /**
     * Applies the visibility, text and button state for the current stage in one pass, so every
     * transition ends with a call here. Enablement is recomputed from the fields' current contents
     * rather than remembered, so returning to a stage restores the correct state.
     */
    private void refreshStageView() {
        if (this.stage == Stage.EMAIL) {
            emailAccountEdit.setVisibility(View.VISIBLE);
            verificationCodeEdit.setVisibility(View.INVISIBLE);
            emailAddressView.setVisibility(View.GONE);
            emailAddressView.setText("");
            newPasswordEdit.setVisibility(View.INVISIBLE);
            newPasswordAgainEdit.setVisibility(View.INVISIBLE);
            divideView.setVisibility(View.INVISIBLE);
            sendEmailButton.setVisibility(View.VISIBLE);
            verificationButton.setVisibility(View.GONE);
            newPasswordIcon.setVisibility(View.GONE);
            newPasswordAgainIcon.setVisibility(View.GONE);
            // Resets the color because a failed send recolors hintView with the error color in
            // onSendEmailResult.
            hintView.setTextColor(getResources().getColor(R.color.forget_password_hint));
            hintView.setText(createVerificationHint());
            verificationHintView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            setPasswordIconsVisible(false);
            // The send button is enabled only when EmailUtil.isEmail accepts the trimmed email
            // text.
            if (com.briritor.kernel.utils.EmailUtil.isEmail(emailAccountEdit.getText().toString().trim()))
                setSendButtonEnabled(true);
            else setSendButtonEnabled(false);
        } else if (this.stage == Stage.VERIFICATION_CODE) {// 第二阶段的状态
            emailAccountEdit.setVisibility(View.INVISIBLE);
            verificationCodeEdit.setVisibility(View.VISIBLE);
            emailAddressView.setVisibility(View.VISIBLE);
            emailAddressView.setText(savedEmail);
            newPasswordEdit.setVisibility(View.INVISIBLE);
            divideView.setVisibility(View.VISIBLE);
            newPasswordAgainEdit.setVisibility(View.INVISIBLE);
            // verificationButton serves both later stages; its label is switched here and in the
            // NEW_PASSWORD branch, and its click handler branches on stage.
            verificationButton.setText(R.string.login_ensure);
            sendEmailButton.setVisibility(View.GONE);
            verificationButton.setVisibility(View.VISIBLE);
            newPasswordIcon.setVisibility(View.GONE);
            newPasswordAgainIcon.setVisibility(View.GONE);
            verificationHintView.setText(createEmailSentHint());
            verificationHintView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            setPasswordIconsVisible(false);
            // A code must be exactly 6 characters: "12345" leaves the button disabled, "123456"
            // enables it. Because the code field is kept when going back from NEW_PASSWORD, a
            // 6-character code re-enables the button at once.
            if (verificationCodeEdit.getText().length() == 6)
                setVerificationButtonEnabled(true);
            else setVerificationButtonEnabled(false);
        } else if (this.stage == Stage.NEW_PASSWORD) {//第三阶段的状态
            emailAccountEdit.setVisibility(View.INVISIBLE);
            verificationCodeEdit.setVisibility(View.INVISIBLE);
            emailAddressView.setVisibility(View.GONE);
            newPasswordEdit.setVisibility(View.VISIBLE);
            divideView.setVisibility(View.VISIBLE);
            newPasswordAgainEdit.setVisibility(View.VISIBLE);
            verificationButton.setText(R.string.login_reset_password);
            sendEmailButton.setVisibility(View.GONE);
            verificationButton.setVisibility(View.VISIBLE);
            setSendButtonEnabled(false);
            verificationHintView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            setPasswordIconsVisible(true);
            // Requires the trimmed passwords to be equal and the untrimmed confirmation to be at
            // least 8 characters. "abcdefgh" twice passes (8 ≥ 8); "abcdefg" twice fails (7).
            if (newPasswordAgainEdit.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())
                    && newPasswordAgainEdit.getText().toString().length() >= 8) {
                setVerificationButtonEnabled(true);
            } else {

                setVerificationButtonEnabled(false);
            }
        }
    }

    private void bindListeners() {
        // The button is disabled before the request and re-enabled in onSendEmailResult, so only
        // one send is in flight at a time.
        sendEmailButton.setOnClickListener(new View.OnClickListener() {//发送验证邮件
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(context);// 隐藏软键盘
                sendEmailButton.setEnabled(false);// 禁用发送邮件按钮
                if (stage == Stage.EMAIL) {
                    // The raw text is stored rather than trimmed, so whatever is sent here is also
                    // what verifyCode and resetPassword receive.
                    savedEmail = emailAccountEdit.getText().toString();
                    presenter.sendEmail(savedEmail);//请求发送验证邮件
                }
            }
        });

        // Disabled on click and re-enabled at the start of onVerifyCodeResult or
        // onResetPasswordResult. Which presenter call runs depends only on stage.
        verificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(context);// 隐藏软键盘
                verificationButton.setEnabled(false);
                if (stage == Stage.VERIFICATION_CODE) {// 验证码阶段：校验验证码
                    presenter.verifyCode(savedEmail, verificationCodeEdit.getText().toString());
                } else if (stage == Stage.NEW_PASSWORD) {// 新密码阶段：重设密码
                    // The code field's text is still read here because goBackStage and the stage
                    // change to NEW_PASSWORD leave it filled.
                    presenter.resetPassword(savedEmail, verificationCodeEdit.getText().toString(),
                            newPasswordEdit.getText().toString(), newPasswordAgainEdit.getText().toString());
                }
            }
        });
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            // 切换新密码的明文显示
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    // PasswordTransformationMethod masks the characters, while
                    // HideReturnsTransformationMethod shows them as plain text; the icon is
                    // swapped to match the new state.
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.iv_login_email_password);
                } else {
                    passwordVisible = true;
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.iv_login_email_password_show);
                }
                // Refocuses the field and puts the cursor at the end of the text after the display
                // switch, so typing continues at the end.
                newPasswordEdit.requestFocus();// 获得焦点
                newPasswordEdit.setSelection(newPasswordEdit.getText().length());// 光标移到末尾
            }
        });
        showPasswordAgainIcon.setOnClickListener(new View.OnClickListener() {
            /**
             * 切换确认密码的明文显示
             */
            public void onClick(View v) {
                if (passwordAgainVisible) {
                    passwordAgainVisible = false;
                    newPasswordAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordAgainIcon.setImageResource(R.drawable.iv_login_email_password);
                } else {
                    passwordAgainVisible = true;
                    newPasswordAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordAgainIcon.setImageResource(R.drawable.iv_login_email_password_show);
                }
                newPasswordAgainEdit.requestFocus();// 获得焦点
                newPasswordAgainEdit.setSelection(newPasswordAgainEdit.getText().length());// 光标移到末尾
            }
        });
    }

    /**
     * Called with the outcome of resetPassword. On failure, a non-null reason is shown in error
     * color; a null reason leaves the hint unchanged.
     */
    @Override
    public void onResetPasswordResult(boolean success, String reason) {
        this.verificationButton.setEnabled(true);// 恢复点击按钮
        if (success) {
            // The fields are cleared and the stage reset only when a callback is attached.
            // Clearing each field fires its FieldTextWatcher with empty text before
            // refreshStageView redraws the EMAIL stage.
            if (resetCallback != null) {
                /*
                 * 清空所有输入并回到第一阶段
                 */

                emailAccountEdit.setText(null);
                verificationCodeEdit.setText(null);
                newPasswordEdit.setText(null);
                newPasswordAgainEdit.setText(null);
                stage = Stage.EMAIL;
                refreshStageView();

                // Notifies the host last, after the screen is already back at the first stage.
                resetCallback.onPasswordReset();// 调用回调
            }
        } else {
            if (reason != null) {
                this.verificationHintView.setText(reason);
                this.verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_error_hint));
            }
        }


    }

    @Override
    protected void initListeners() {
        bindListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_forget_email;
    }

    @Override
    protected void initViews(View root) {

        // The view fields are assigned here; refreshStageView, the listeners and the watchers all
        // dereference them, so they must run after this.
        this.emailAccountEdit = (EditText) root.findViewById(R.id.et_fp_email_account);
        this.newPasswordEdit = (EditText) root.findViewById(R.id.et_new_password);
        this.newPasswordAgainEdit = (EditText) root.findViewById(R.id.et_new_password_again);
        this.divideView = root.findViewById(R.id.v_divide);
        this.newPasswordIcon = (ImageView) root.findViewById(R.id.iv_new_password_unified);
        this.newPasswordAgainIcon = (ImageView) root.findViewById(R.id.iv_new_password_again_unified);
        this.verificationCodeEdit = (EditText) root.findViewById(R.id.et_input_verfication_code);
        this.hintView = (TextView) root.findViewById(R.id.tv_fp_hint);
        this.verificationHintView = (TextView) root.findViewById(R.id.tv_fp_verfication_hint);
        this.sendEmailButton = (Button) root.findViewById(R.id.btn_send_email);
        this.verificationButton = (Button) root.findViewById(R.id.btn_verfication);
        this.emailAddressView = (TextView) root.findViewById(R.id.tv_emailaddress);
        this.subTitleView = (TextView) root.findViewById(R.id.tv_title_sub_name);
        this.npDividerView = root.findViewById(R.id.v_np_divider);
        this.npAgainDividerView = root.findViewById(R.id.v_np_again_divider);
        this.showPasswordIcon = (ImageView) root.findViewById(R.id.iv_show_password);
        this.showPasswordAgainIcon = (ImageView) root.findViewById(R.id.iv_show_password_again);

        FontUtils.applyFont(getActivity().getAssets(), emailAddressView, hintView, emailAccountEdit, newPasswordAgainEdit, newPasswordEdit
                , verificationCodeEdit, verificationButton, subTitleView);

        // Initial hidden state for the later-stage views; the refreshStageView call at the end
        // reapplies visibility for whatever stage is current.
        newPasswordIcon.setVisibility(View.GONE);
        newPasswordAgainIcon.setVisibility(View.GONE);
        emailAddressView.setVisibility(View.INVISIBLE);
        newPasswordEdit.setVisibility(View.INVISIBLE);
        newPasswordAgainEdit.setVisibility(View.INVISIBLE);
        divideView.setVisibility(View.INVISIBLE);
        verificationCodeEdit.setVisibility(View.INVISIBLE);

        // Each watcher holds its own field and later branches on that field's id, so one class
        // serves all four inputs.
        emailAccountEdit.addTextChangedListener(new FieldTextWatcher(emailAccountEdit));
        verificationCodeEdit.addTextChangedListener(new FieldTextWatcher(verificationCodeEdit));
        newPasswordEdit.addTextChangedListener(new FieldTextWatcher(newPasswordEdit));
        newPasswordAgainEdit.addTextChangedListener(new FieldTextWatcher(newPasswordAgainEdit));

        // The presenter is given this fragment as its ForgetPasswordView, so its results come back
        // through the on...Result methods.
        presenter = new ForgetPasswordPresenter(this, getActivity());

        refreshStageView();
    }

    /**
     * 获得当前所处的忘记密码阶段
     */
    public Stage getStage() {
        return stage;
    }

    /**
     * 返回上一个阶段
     */
    public void goBackStage() {
        // At EMAIL there is no earlier stage; going back only clears the email field, and its
        // watcher then restores the default hint. The other branches move back one stage, clearing
        // the inputs of the stage being left.
        if (this.stage == Stage.EMAIL) {
            this.emailAccountEdit.setText(null);
        } else if (this.stage == Stage.VERIFICATION_CODE) {
            this.stage = Stage.EMAIL;
            this.verificationCodeEdit.setText(null);
            this.emailAddressView.setText(null);
            refreshStageView();
        } else if (this.stage == Stage.NEW_PASSWORD) {
            // The verification code is kept on the way back, so refreshStageView can enable the
            // confirm button immediately if it is still 6 characters.
            this.stage = Stage.VERIFICATION_CODE;
            this.newPasswordEdit.setText(null);
            this.newPasswordAgainEdit.setText(null);
            refreshStageView();
        }
    }

    /**
     * Guards against null because the EditText exists only after initViews has run.
     */
    public void setEmail(String email) {
        if (this.emailAccountEdit != null)
            this.emailAccountEdit.setText(email);
    }

    /**
     * The show-password toggles and their dividers move together. The text watchers show these
     * while the passwords do not match and hide them when they do, swapping with newPasswordIcon
     * and newPasswordAgainIcon.
     */
    public void setPasswordIconsVisible(boolean visible) {
        this.showPasswordIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.showPasswordAgainIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.npDividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.npAgainDividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only records the stage; the views follow it the next time refreshStageView runs, either on a
     * stage transition or in initViews.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void onSendEmailResult(boolean success, String reason) {

        // Re-enables the button whatever the outcome, pairing with the disable in the send click
        // handler.
        this.sendEmailButton.setEnabled(true);// 恢复点击

        if (success) {
            // Success advances to code entry; refreshStageView then hides hintView and shows
            // verificationHintView with the sent-email text.
            this.stage = Stage.VERIFICATION_CODE;
            hintView.setText(createEmailSentHint());
            refreshStageView();

        } else {
            if (reason != null) {
                this.hintView.setText(reason);
                this.hintView.setTextColor(getResources().getColor(R.color.forget_password_error_hint));
            }
        }
    }

    /**
     * 验证码校验结果
     */
    @Override
    public void onVerifyCodeResult(boolean success, String reason) {
        // Re-enables the button whatever the outcome, pairing with the disable in the verification
        // click handler.
        this.verificationButton.setEnabled(true);
        if (success) {
            this.stage = Stage.NEW_PASSWORD;
            refreshStageView();
            // Called after refreshStageView, which already applies this stage's layout; this line
            // also forces the send button off.
            setSendButtonEnabled(false);
            // Replaces the stage hint with the password instructions in the normal color, undoing
            // any error color left by an earlier failed verification.
            this.verificationHintView.setText(R.string.login_input_password_hint);
            this.verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_hint));

        } else {
            if (reason != null) {
                this.verificationHintView.setText(reason);
                this.verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_error_hint));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ResetCallback; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        this.resetCallback = (ResetCallback) context;
    }

    // 各输入框的文本监听
    class FieldTextWatcher implements TextWatcher {
        private EditText editText;

        public FieldTextWatcher(EditText field) {
            this.editText = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text re-runs the field's enablement rule and restores its default hint.
            // Empty text only disables the relevant button and restores the hint, leaving the
            // icons unchanged.
            if (s.length() > 0) {
                if (R.id.et_fp_email_account == this.editText.getId()) {
                    if (com.briritor.kernel.utils.EmailUtil.isEmail(this.editText.getText().toString().trim()))
                        setSendButtonEnabled(true);
                    else setSendButtonEnabled(false);
                    // Rebuilding the hint also replaces any error text left by a failed send,
                    // although the text color is not reset here.
                    hintView.setText(createVerificationHint());

                } else if (R.id.et_input_verfication_code == editText.getId()) {
                    if (s.length() == 6) {
                        setVerificationButtonEnabled(true);
                    } else {
                        setVerificationButtonEnabled(false);
                    }
                    verificationHintView.setText(createEmailSentHint());
                } else if (R.id.et_new_password == editText.getId()) {
                    // The same rule as refreshStageView, except that the length checked is that of
                    // the field just edited, untrimmed. For example, "abcdefg " (7 letters and a
                    // space) here and "abcdefg" in the confirmation field are equal after
                    // trimming, and s.length() is 8, so the button is enabled.
                    if (newPasswordEdit.getText().toString().trim().equals(newPasswordAgainEdit.getText().toString().trim())
                            && s.length() >= 8) {
                        // On a match, the status icons beside both fields are shown and the
                        // show-password toggles hidden; on a mismatch, the reverse.
                        newPasswordIcon.setVisibility(View.VISIBLE);
                        newPasswordAgainIcon.setVisibility(View.VISIBLE);
                        setPasswordIconsVisible(false);
                        setVerificationButtonEnabled(true);
                    } else {
                        newPasswordIcon.setVisibility(View.GONE);
                        newPasswordAgainIcon.setVisibility(View.GONE);
                        setPasswordIconsVisible(true);
                        setVerificationButtonEnabled(false);
                    }
                    verificationHintView.setText(R.string.login_input_password_hint);
                    verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_hint));
                } else if (R.id.et_new_password_again == editText.getId()) {
                    // Mirror of the new-password branch, with the length taken from the
                    // confirmation field as it is edited.
                    if (newPasswordAgainEdit.getText().toString().trim().equals(newPasswordEdit.getText().toString().trim())
                            && s.length() >= 8) {
                        setPasswordIconsVisible(false);
                        newPasswordIcon.setVisibility(View.VISIBLE);
                        newPasswordAgainIcon.setVisibility(View.VISIBLE);

                        setVerificationButtonEnabled(true);
                    } else {
                        newPasswordIcon.setVisibility(View.GONE);
                        newPasswordAgainIcon.setVisibility(View.GONE);
                        setPasswordIconsVisible(true);
                        setVerificationButtonEnabled(false);
                    }
                    verificationHintView.setText(R.string.login_input_password_hint);
                    verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_hint));
                }
            } else {
                // The email branch leaves the send button as it was; clearing through goBackStage
                // or after a reset relies on refreshStageView to recompute it.
                if (R.id.et_fp_email_account == this.editText.getId()) {
                    hintView.setText(createVerificationHint());
                } else if (R.id.et_input_verfication_code == editText.getId()) {
                    setVerificationButtonEnabled(false);
                    verificationHintView.setText(createEmailSentHint());
                } else if (R.id.et_new_password == editText.getId()) {
                    setVerificationButtonEnabled(false);
                    verificationHintView.setText(R.string.login_input_password_hint);
                    verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_hint));
                } else if (R.id.et_new_password_again == editText.getId()) {
                    setVerificationButtonEnabled(false);
                    verificationHintView.setText(R.string.login_input_password_hint);
                    verificationHintView.setTextColor(getResources().getColor(R.color.forget_password_hint));
                }
            }
        }
    }

    /**
     * 忘记密码共三个阶段
     */
    public enum Stage {
        /**
         * Initial stage; the email field and the send button are shown.
         */
        EMAIL, // 输入信箱地址页面
        /**
         * Reached after a successful send; the code field, the saved address and
         * verificationButton labeled login_ensure are shown.
         */
        VERIFICATION_CODE, // 验证码输入页面
        /**
         * Reached after a successful code check; both password fields are shown with
         * verificationButton labeled login_reset_password.
         */
        NEW_PASSWORD  //输入新密码页面
    }

    /**
     * 密码重设成功后的回调
     */
    public interface ResetCallback {
        /**
         * Called once per successful reset, after the fragment has cleared its inputs and returned
         * to the EMAIL stage.
         */
        public void onPasswordReset();// 重设密码成功后回调
    }

}
