/*
 * Drives the forgot-password screen under Robolectric against a local WebStandIn that holds a
 * registered AccountStandIn. The flow goes from email entry to Stage.VERIFICATION_CODE and then to
 * Stage.NEW_PASSWORD. The server is started once per class, and each test uses its own email
 * address, so codes mailed in one test do not affect another. Network results arrive
 * asynchronously, so stage changes, screen finishing and hint text are polled with waitFor. Button
 * states, by contrast, are asserted straight after typing.
 */
package com.briritor.libperson.ui.me.login;

import static com.briritor.standin.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.host.ForgetPasswordActivity;
import com.briritor.libperson.R;
import com.briritor.standin.AccountStandIn;
import com.briritor.standin.WebStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordFragmentTest {
    private static WebStandIn web;
    private static AccountStandIn account;

    private ForgetPasswordActivity activity;
    private ForgetPasswordFragment fragment;

    @BeforeClass
    public static void startServer() throws Exception {
        web = new WebStandIn();
        account = AccountStandIn.register(web);
    }

    @AfterClass
    public static void stopServer() {
        web.stop();
    }

    @Before
    public void openForm() {
        ComonStaticURL.setBaseUrl(web.baseUrl());
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The fragment is looked up in android.R.id.content, so this cast holds only while the
        // activity places ForgetPasswordFragment in that container.
        fragment = (ForgetPasswordFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void resetsThePasswordWithTheMailedCode() {
        sendCodeTo("pilot@example.com");
        type(R.id.et_input_verfication_code, account.mailedCode("pilot@example.com"));
        // The same btn_verfication button first checks the code and, once the stage is
        // NEW_PASSWORD, submits the new password.
        click(R.id.btn_verfication);
        waitFor(() -> fragment.getStage() == ForgetPasswordFragment.Stage.NEW_PASSWORD);

        type(R.id.et_new_password, "skyhigh42");
        type(R.id.et_new_password_again, "skyhigh42");
        click(R.id.btn_verfication);
        // Success is marked by the activity finishing. After that, the server-side password and
        // the latest toast text are checked.
        waitFor(activity::isFinishing);

        assertEquals("skyhigh42", account.password("pilot@example.com"));
        assertEquals(activity.getString(R.string.login_reset_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsStayOffUntilEachEntryIsValid() {
        // An address with no part after the last dot, such as "pilot@example", keeps the send
        // button disabled.
        type(R.id.et_fp_email_account, "pilot@example");
        assertFalse(button(R.id.btn_send_email).isEnabled());
        sendCodeTo("second@example.com");

        // A five-character code keeps the button off, while the mailed code enables it.
        type(R.id.et_input_verfication_code, "12345");
        assertFalse(button(R.id.btn_verfication).isEnabled());
        type(R.id.et_input_verfication_code, account.mailedCode("second@example.com"));
        assertTrue(button(R.id.btn_verfication).isEnabled());
        click(R.id.btn_verfication);
        waitFor(() -> fragment.getStage() == ForgetPasswordFragment.Stage.NEW_PASSWORD);

        // The button stays off for a 7-character password and for two 11-character entries that
        // differ. It turns on only when both 11-character entries match.
        type(R.id.et_new_password, "short12");
        type(R.id.et_new_password_again, "short12");
        assertFalse(button(R.id.btn_verfication).isEnabled());
        type(R.id.et_new_password, "longenough1");
        type(R.id.et_new_password_again, "longenough2");
        assertFalse(button(R.id.btn_verfication).isEnabled());
        type(R.id.et_new_password_again, "longenough1");
        assertTrue(button(R.id.btn_verfication).isEnabled());
    }

    @Test
    public void aWrongCodeIsRefusedAndShown() {
        sendCodeTo("third@example.com");
        // Picks a 6-digit code that cannot equal the mailed one: "000000", or "111111" when the
        // mailed code is itself "000000".
        String wrong = account.mailedCode("third@example.com").equals("000000") ? "111111" : "000000";
        type(R.id.et_input_verfication_code, wrong);
        click(R.id.btn_verfication);
        TextView hint = activity.findViewById(R.id.tv_fp_verfication_hint);
        // The refusal shows only as hint text, so the wait is on that text. Afterwards the stage
        // must not have advanced, and the button must still be enabled so the user can try again.
        waitFor(() -> hint.getText().toString().equals("The verification code is wrong"));

        assertEquals(ForgetPasswordFragment.Stage.VERIFICATION_CODE, fragment.getStage());
        assertTrue(button(R.id.btn_verfication).isEnabled());
    }

    /**
     * Asserts that a valid address enables sending, then waits for the code stage. It also checks
     * that the verify button starts off while the code field is empty.
     */
    private void sendCodeTo(String email) {
        type(R.id.et_fp_email_account, email);
        assertTrue(button(R.id.btn_send_email).isEnabled());
        click(R.id.btn_send_email);
        waitFor(() -> fragment.getStage() == ForgetPasswordFragment.Stage.VERIFICATION_CODE);
        assertFalse(button(R.id.btn_verfication).isEnabled());
    }

    /**
     * The assertions that come right after this call rely on the screen reacting to setText
     * synchronously.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        button(id).performClick();
    }
}
