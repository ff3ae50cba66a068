/*
 * Tests sign-up, reached from the sign-in screen after sign-out. submit fills the five fields by
 * position and presses the button. A valid sign-up binds the account name locally and on the
 * server, and that name then signs in only with its own password. Each field rule is broken in
 * turn, expecting its toast and no binding.
 */
package com.dormetro.reader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.SigninActivity;
import com.dormetro.reader.activity.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Sign-up from the sign-in screen: the account name is bound on the server, and a field that breaks its rule is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AccountTestBase {

    /**
     * Order matters: submit puts values[i] into FIELDS[i].
     */
    private static final int[] FIELDS = {R.id.signup_username_et, R.id.signup_password_et,
            R.id.signup_repeat_pass_et, R.id.signup_tel_et, R.id.signup_email_et};

    private static SignupActivity signup() throws Exception {
        SigninActivity signin = signOut(profile());
        signin.findViewById(R.id.signup_goto_tv).performClick();
        return next(signin, SignupActivity.class);
    }

    /** Fills the fields in FIELDS' order and presses the sign-up button. */
    private static void submit(SignupActivity s, String... values) {
        // values needs at least five entries and any extra are ignored. The refusal cases pass
        // six, the sixth being the expected toast.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) s.findViewById(FIELDS[i])).setText(values[i]);
        }
        s.findViewById(R.id.signup_tv).performClick();
    }

    @Test
    public void signUpBindsTheAccountName() throws Exception {
        SignupActivity s = signup();
        // An 11-digit phone number and an empty email are accepted.
        submit(s, "reader_one", "secret12", "secret12", "13812345678", "");
        waitFinishing(s);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("1", settings().BIND_USERNAME.getValue());
        assertTrue(serverUser().getSns().contains("username"));
    }

    @Test
    public void theBoundNameSignsInWithItsPassword() throws Exception {
        SignupActivity s = signup();
        submit(s, "reader_three", "secret12", "secret12", "", "");
        waitFinishing(s);
        // The server's user id after sign-up, which a password sign-in must restore.
        String uid = serverUser().getUid();
        SigninActivity signin = (SigninActivity) start(SigninActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SigninActivity.class));
        EditText password = (EditText) signin.findViewById(R.id.signin_password_et);
        ((EditText) signin.findViewById(R.id.signin_username_et)).setText("reader_three");
        // A wrong password must bring the failure toast and leave the screen open.
        password.setText("secret21");
        signin.findViewById(R.id.signin_goto_tv).performClick();
        toasted("登录失败");
        assertFalse(signin.isFinishing());
        password.setText("secret12");
        signin.findViewById(R.id.signin_goto_tv).performClick();
        mainAfter(signin);
        assertEquals(uid, settings().USER_ID.getValue());
    }

    @Test
    public void aFieldThatBreaksItsRuleIsRefused() throws Exception {
        SignupActivity s = signup();
        // Each case breaks one rule: a name starting with a digit, a three-character password, a
        // repeat that differs, a 7-digit phone, and an email with nothing after "@". The same
        // screen is reused for all five.
        String[][] cases = {
            {"1reader", "secret12", "secret12", "", "", "用户名不符合规范"},
            {"reader_two", "123", "123", "", "", "password is not null"},
            {"reader_two", "secret12", "secret21", "", "", "两次输入密码不一致"},
            {"reader_two", "secret12", "secret12", "2345678", "", "电话号码不正确"},
            {"reader_two", "secret12", "secret12", "", "reader@", "点子邮箱不正确"},
        };
        for (String[] c : cases) {
            submit(s, c);
            // The toast text doubles as the failure message, so a failing case names itself.
            assertTrue(c[5], ShadowToast.showedToast(c[5]));
        }
        assertFalse(s.isFinishing());
        // No case may bind an account name.
        assertEquals("", settings().BIND_USERNAME.getValue());
    }
}
