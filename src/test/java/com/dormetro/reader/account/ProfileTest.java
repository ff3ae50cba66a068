/*
 * Checks the profile screen after a fresh start. It binds Sina and then signs out and back in with
 * it, expecting the same user id back. It also drives the nickname and description editors through
 * their length and character rules, checking the toasts, the profile labels, the stored settings
 * and the server's copy of the user.
 */
package com.dormetro.reader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.EditUserDescActivity;
import com.dormetro.reader.activity.EditUserNameActivity;
import com.dormetro.reader.activity.ProfileActivity;
import com.dormetro.reader.activity.SigninActivity;
import com.libs.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The profile: binding Sina (then signing back in with it), and the name and description editors. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestBase {

    /** The stand-in has one Sina test account: no other test may make it another user's first. */
    @Test
    public void bindSinaThenSignBackInWithIt() throws Exception {
        ProfileActivity profile = profile();
        // Kept so that signing back in with Sina can be shown to restore this same user.
        String uid = settings().USER_ID.getValue();
        // A new user's nickname is the device name from AndroidUtils.getDevice.
        assertEquals(AndroidUtils.getDevice(profile), text(profile, R.id.profile_nickname_tv));
        assertEquals("未绑定", text(profile, R.id.profile_sina_tv));
        profile.findViewById(R.id.profile_sina_ll).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // BIND_SINA becomes "1" once binding has completed, so the label and nickname are
                // checked only after that.
                return "1".equals(settings().BIND_SINA.getValue());
            }
        });
        assertEquals("已绑定", text(profile, R.id.profile_sina_tv));
        assertEquals("微博测试用户", text(profile, R.id.profile_nickname_tv));
        assertTrue(serverUser().getSns().contains("sina"));

        SigninActivity signin = signOut(profile);
        // Sign-out clears the stored user id to an empty string.
        assertEquals("", settings().USER_ID.getValue());
        signin.findViewById(R.id.sina_bind_ll).performClick();
        mainAfter(signin);
        assertEquals(uid, settings().USER_ID.getValue());
        assertEquals("1", settings().BIND_SINA.getValue());
    }

    @Test
    public void editNameAndDescriptionUnderTheirRules() throws Exception {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.profile_nickname_ll).performClick();
        // The request intent is kept so that the editor's result can be handed back to the profile
        // by hand.
        Intent request = started(profile, EditUserNameActivity.class);
        EditUserNameActivity name = (EditUserNameActivity) start(EditUserNameActivity.class, request);
        EditText field = (EditText) name.findViewById(R.id.edit_name_edit);
        field.setText("abc");
        // IME_ACTION_DONE submits. "abc" has three characters, below the minimum of 4, so the
        // length toast shows at once, which is why no wait is needed.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("昵称长度为4-24个字符", ShadowToast.getTextOfLatestToast());
        // Long enough, but the angle brackets break the allowed-characters rule.
        field.setText("读者<Alice>");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("昵称只能包含中英文、数字、下划线和常用标点", ShadowToast.getTextOfLatestToast());
        // A space passes, so the editor finishes with RESULT_OK.
        field.setText("读者 Alice");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFinishing(name);
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // The editor was built on its own, so its result never reaches the profile by itself;
        // receiveResult delivers it so the profile refreshes the nickname.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("读者 Alice", text(profile, R.id.profile_nickname_tv));

        profile.findViewById(R.id.profile_desc_ll).performClick();
        EditUserDescActivity desc = next(profile, EditUserDescActivity.class);
        EditText descField = (EditText) desc.findViewById(R.id.edit_desc_edittext);
        // Three characters, below the minimum of 5; the editor must stay open.
        descField.setText("太短了");
        desc.findViewById(R.id.nav_right_tv).performClick();
        assertEquals("简介长度为5-30个字", ShadowToast.getTextOfLatestToast());
        assertFalse(desc.isFinishing());
        descField.setText("每天读一点新东西");
        desc.findViewById(R.id.nav_right_tv).performClick();
        waitFinishing(desc);
        assertEquals("每天读一点新东西", settings().USER_DESCRIPTION.getValue());
        // The server's copy of the user confirms that both edits were saved there as well as
        // locally.
        assertEquals("读者 Alice", serverUser().getNickname());
        assertEquals("每天读一点新东西", serverUser().getDescription());
    }
}
