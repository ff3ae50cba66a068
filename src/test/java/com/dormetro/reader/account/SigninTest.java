/*
 * Tests the sign-in screen reached by signing out of the profile. QQ sign-in must store the QQ
 * user's nickname and binding, and leave the stored user id equal to the server's. Skipping must
 * clear the signed-out flag and create a new user id that the server agrees with.
 */
package com.dormetro.reader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.ProfileActivity;
import com.dormetro.reader.activity.SigninActivity;
import com.dormetro.reader.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in screen the app opens after sign-out: QQ sign-in and skipping it. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest extends AccountTestBase {

    @Test
    public void signInWithQQStoresTheUserAndResumesIntoMain() throws Exception {
        SigninActivity signin = signOut(profile());
        // Sign-out sets IS_SIGN_OUT before the sign-in screen is used.
        assertTrue(settings().IS_SIGN_OUT.getValue());
        signin.findViewById(R.id.qq_bind_ll).performClick();
        mainAfter(signin);
        assertEquals("QQ测试用户", settings().USER_NICK_NAME.getValue());
        assertEquals("1", settings().BIND_QQ.getValue());
        User user = serverUser();
        assertTrue(user.getSns().contains("qq"));
        // The stored user id must be the one the server keeps for this session.
        assertEquals(settings().USER_ID.getValue(), user.getUid());
    }

    @Test
    public void skipRenewsTheUserAndOpensMain() throws Exception {
        ProfileActivity profile = profile();
        // Kept to show that skipping creates a new user rather than restoring this one.
        String old = settings().USER_ID.getValue();
        SigninActivity signin = signOut(profile);
        signin.findViewById(R.id.skip_ll).performClick();
        mainAfter(signin);
        assertFalse(settings().IS_SIGN_OUT.getValue());
        assertNotEquals(old, settings().USER_ID.getValue());
        assertEquals(settings().USER_ID.getValue(), serverUser().getUid());
    }
}
