/*
 * Covers three screens reached from the settings or started directly: the about-us grid of
 * developer cards, the achievement screen and the guide overlay. The about-us test counts the
 * cards, flips one card face to face and reuses it through the adapter. The achievement test first
 * makes three reads reach the server, then opens the screen through the profile, and checks the
 * counts, the level toast and the labels drawn by the pie. The guide test starts the overlay with
 * fixed coordinates and reads the margins it applied.
 */
package com.dormetro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.AboutUsActivity;
import com.dormetro.reader.activity.AchievementActivity;
import com.dormetro.reader.activity.GuideActivity;
import com.dormetro.reader.activity.ProfileActivity;
import com.dormetro.reader.activity.fragment.SettingFragment;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.UserAchievementResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.Url;
import com.dormetro.reader.utils.StatsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** About us cards, reading achievements and the guide overlay. */
@RunWith(RobolectricTestRunner.class)
public class AboutAchievementGuideTest extends SettingsTestBase {

    @Test
    public void aboutUsShowsACardPerDeveloperThatFlipsOnTap() throws Exception {
        SettingFragment frag = openSettings();
        frag.getView().findViewById(R.id.setting_about_us_rl).performClick();
        Activity about = start(AboutUsActivity.class, shadowOf(frag.getActivity()).getNextStartedActivity());
        String[] names = about.getResources().getStringArray(R.array.develper_name);
        String[] descs = about.getResources().getStringArray(R.array.develper_desc);
        GridView grid = (GridView) about.findViewById(R.id.about_gv);
        // The adapter yields one card per entry of the developer name array, so both counts must
        // match.
        assertEquals(names.length, grid.getAdapter().getCount());
        // populateItems lays the adapter's views out as children of the grid; without it
        // getChildAt would return nothing to click.
        shadowOf(grid).populateItems();
        View card = grid.getChildAt(1);
        TextView name = (TextView) card.findViewById(R.id.about_name_tv);
        View desc = card.findViewById(R.id.about_desc_rl);
        assertEquals(names[1], name.getText().toString());
        assertEquals(View.INVISIBLE, desc.getVisibility());
        // Tap 1 turns the card from its name face to its description face and tap 2 turns it back,
        // so the expected visibilities swap with the tap number.
        for (int tap = 1; tap <= 2; tap++) {
            card.findViewById(R.id.about_item_root_ll).performClick();
            // Idling the main looper for a second lets the flip animation and the visibility
            // changes it posts finish before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tap == 1 ? View.INVISIBLE : View.VISIBLE, name.getVisibility());
            assertEquals(tap == 1 ? View.VISIBLE : View.INVISIBLE, desc.getVisibility());
        }
        // The description face shows the same array index as the name face, here index 1.
        assertEquals(descs[1], ((TextView) card.findViewById(R.id.about_desc_tv)).getText().toString());
        // a flipped card that the grid reuses for another developer shows that one's name face
        card.findViewById(R.id.about_item_root_ll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Passing the flipped card as convertView makes the adapter bind position 2 into it; the
        // checks below show that binding resets the card to its name face.
        grid.getAdapter().getView(2, card, grid);
        assertEquals(names[2], name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.INVISIBLE, desc.getVisibility());
    }

    @Test
    public void achievementsShowTheUsersCountsLevelAndTagPie() throws Exception {
        SettingFragment frag = openSettings();
        final Activity app = frag.getActivity();
        List<Tag> tags = ReaderApplication.getUserTag();
        // The index i / 2 gives tag 0 for i = 0 and 1 and tag 1 for i = 2, which is the two-to-one
        // split the pie is later checked against.
        String[] reads = {"1001", "1002", "1003"}; // two under the first tag, one under the second
        for (int i = 0; i < reads.length; i++) {
            StatsUtil.stats(app, StatsUtil.TYPE_READED, reads[i], String.valueOf(tags.get(i / 2).getTagid()), "101",
                    "", "30");
        }
        // The server's outcome is polled until it counts all three reads, so the achievement
        // screen loads the final numbers and not a partial count.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                UserAchievementResult r = (UserAchievementResult) HttpManager.getInstance(app).syncGet(app,
                        Url.HOSTNAME + "user/outcome", null, UserAchievementResult.class);
                return r.getmUserAchievement().get(0).getRead() == 3;
            }
        });
        frag.getView().findViewById(R.id.setting_profile_rl).performClick();
        Activity profile = start(ProfileActivity.class, shadowOf(app).getNextStartedActivity());
        profile.findViewById(R.id.profile_achievement_ll).performClick();
        final Activity a = start(AchievementActivity.class, shadowOf(profile).getNextStartedActivity());
        // The screen shows this layout only once its data has arrived; the checks below would
        // otherwise read empty views.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.linearlayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("未入流", ((TextView) a.findViewById(R.id.count_1)).getText().toString());
        assertEquals("3", ((TextView) a.findViewById(R.id.count_2)).getText().toString());
        assertEquals("3", ((TextView) a.findViewById(R.id.count_3)).getText().toString());
        a.findViewById(R.id.level_row_1).performClick();
        // The toast gives the reads still missing for the next level; 47 after the 3 reads made
        // above fits a next level reached at 50 reads.
        assertEquals("下一文位还需阅读  47 篇文章", ShadowToast.getTextOfLatestToast());

        View cake = a.findViewById(R.id.cake_view);
        // The bitmap takes the laid-out size of the pie view; Bitmap.createBitmap rejects a width
        // or height of zero, so the view must already be measured.
        Canvas canvas = new Canvas(Bitmap.createBitmap(cake.getWidth(), cake.getHeight(), Bitmap.Config.ARGB_8888));
        cake.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<String>();
        // The shadow canvas records every drawText call in order, so this list holds the pie's
        // labels in drawing order.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labels.add(drawn.getDrawnTextEvent(i).text);
        }
        // Two of the three reads fall under the first tag and one under the second: 2/3 is shown
        // as 67% and 1/3 as 33%.
        assertEquals("[" + tags.get(0).getName() + " 67%, " + tags.get(1).getName() + " 33%]", labels.toString());
    }

    @Test
    public void guideShowsAtTheGivenPlaceAndClosesOnItsButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class);
        // left1 and top1 place the arrow and left0 and top0 place the hint; the values are in
        // pixels, as the margins are.
        intent.putExtra("left1", 300).putExtra("top1", 120).putExtra("left0", 40).putExtra("top0", 260);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        RelativeLayout rl = (RelativeLayout) guide.findViewById(R.id.guide_rl);
        int n = rl.getChildCount(); // the arrow, its text, the hint and the button, added last
        RelativeLayout.LayoutParams arrow = (RelativeLayout.LayoutParams) rl.getChildAt(n - 4).getLayoutParams();
        RelativeLayout.LayoutParams hint = (RelativeLayout.LayoutParams) rl.getChildAt(n - 2).getLayoutParams();
        // The arrow's left margin is 100 less than left1 (300 gives 200), while its top margin is
        // top1 unchanged.
        assertEquals(200, arrow.leftMargin);
        assertEquals(120, arrow.topMargin);
        // The hint takes left0 and top0 as they are.
        assertEquals(40, hint.leftMargin);
        assertEquals(260, hint.topMargin);
        // The last child is the close button, and clicking it finishes the guide.
        rl.getChildAt(n - 1).performClick();
        assertTrue(guide.isFinishing());
    }
}
