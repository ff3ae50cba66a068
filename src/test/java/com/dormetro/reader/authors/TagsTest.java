/*
 * Drives the tag settings screens the way a user would, then checks the result both in the local
 * database and on the server. The named helper polls until one of those two sources lists the tag
 * names in the expected order. The edit helper taps a row and starts the editor that the tags
 * screen asked for. Each test starts from main() and opens the tags screen from settings. It then
 * reorders, adds, renames, toggles or deletes tags, and checks what was kept, what was refused and
 * which toast explained it.
 */
package com.dormetro.reader.authors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.FavoriteTagActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.TagEditActivity;
import com.dormetro.reader.activity.TagsActivity;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.network.Url;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Managing and editing the user's tags, and the names and changes refused (issue 6, jobs 8 and 9). */
@RunWith(RobolectricTestRunner.class)
public class TagsTest extends AuthorsBase {

    /** Waits until the user's tags are named so, as stored here and, when asked, on the server. */
    static void named(final MainActivity main, final boolean server, final String names) throws Exception {
        // Polls rather than checking once, because the local write and the server round trip
        // finish after the tap. The expected text uses List.toString, so names ["必读", "重要"] must
        // be passed as "[必读, 重要]".
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<String> out = new ArrayList<String>();
                // The server flag picks the source: true asks the server's user tag list, and
                // false reads the tags of type "tag" stored here, which leaves favourite tags out.
                for (Tag t : server ? ask(main, Url.USER_TAGS, TagListResult.class).getTagList()
                        : main.getLocalDataManager().queryTags("tag")) {
                    out.add(t.getName());
                }
                return out.toString().equals(names);
            }
        });
    }

    /** The tag editor for the tags screen's row at that position. */
    static TagEditActivity edit(TagsActivity tags, int position) {
        DragSortListView list = (DragSortListView) tags.findViewById(R.id.change_lv);
        // Passes the row view, its position, and the position again as the id, so the screen's
        // item listener sees an ordinary tap.
        list.performItemClick(row(list, position), position, position);
        // getNextStartedActivityForResult takes the intent off the queue, so each call of edit
        // must follow its own tap.
        return (TagEditActivity) start(TagEditActivity.class, shadowOf(tags).getNextStartedActivityForResult().intent);
    }

    @Test
    public void reorderAddAndDeleteTags() throws Exception {
        MainActivity main = main();
        TagsActivity tags = setting(main, R.id.setting_tag_rl, TagsActivity.class);
        DragSortListView list = (DragSortListView) tags.findViewById(R.id.change_lv);
        // The starting order is [必读, 重要, 一般], as the rename test shows. Moving item 0 to index 2
        // gives [重要, 一般, 必读].
        list.moveItem(0, 2);
        // The order is checked only after onPause runs, so the test expects it to be saved when
        // the screen is left, not on each drag.
        new Instrumentation().callActivityOnPause(tags);
        named(main, false, "[重要, 一般, 必读]");
        named(main, true, "[重要, 一般, 必读]");
        tags.findViewById(R.id.add_tag_tv).performClick();
        answer("旅游");
        named(main, true, "[重要, 一般, 必读, 旅游]");
        // After the add there are four rows, and index 3 is the new 旅游, so this long click targets
        // it for deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, row(rows(list, 4), 3), 3, 3);
        answer(null);
        named(main, true, "[重要, 一般, 必读]");
        named(main, false, "[重要, 一般, 必读]");
        tags.findViewById(R.id.add_tag_tv).performClick();
        answer("旅游");
        named(main, false, "[重要, 一般, 必读, 旅游]");
        // Re-adding after the delete must not disturb the saved order: row 0 still opens the
        // editor on 重要.
        assertEquals("重要", ((EditText) edit(tags, 0).findViewById(R.id.edit_tag_name_et)).getText().toString());
    }

    @Test
    public void editTagNameAndFlags() throws Exception {
        MainActivity main = main();
        TagsActivity tags = setting(main, R.id.setting_tag_rl, TagsActivity.class);
        // Row 1 is 重要; renaming it to 早读 leaves the list as [必读, 早读, 一般].
        TagEditActivity edit = edit(tags, 1);
        ((EditText) edit.findViewById(R.id.edit_tag_name_et)).setText("早读");
        ((CheckBox) edit.findViewById(R.id.edit_tag_setting_offline_cb)).performClick();
        edit.findViewById(R.id.nav_right_tv).performClick();
        assertFalse(edit.isFinishing()); // it closes on the server's answer, with the tags screen's RESULT_OK
        named(main, false, "[必读, 早读, 一般]");
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // After the checkbox tap, offline is 0 here and also on the server below. Concatenating
        // name and flag checks both in one assertion, for example "早读0".
        assertEquals(0, main.getLocalDataManager().queryTags("tag").get(1).getOffline());
        Tag server = ask(main, Url.USER_TAGS, TagListResult.class).getTagList().get(1);
        assertEquals("早读" + 0, server.getName() + server.getOffline());
        tags.findViewById(R.id.add_tag_tv).performClick();
        // The new name now counts as existing, so adding it again is refused.
        answer("早读");
        assertEquals("不能创建重复标签", toast());
    }

    @Test
    public void whatTheServerRefusesIsKeptAsItWas() throws Exception {
        MainActivity main = main();
        FavoriteTagActivity favs = setting(main, R.id.setting_favorite_tag_ll, FavoriteTagActivity.class);
        favs.findViewById(R.id.add_favorite_tag_tv).performClick();
        answer("收藏夹");
        ListView favList = rows((ListView) favs.findViewById(R.id.listview), 1);
        // Only the update path fails; other requests still get through, so the editor opens
        // normally.
        server.failing = "user/tag/update";
        TagEditActivity edit = edit(setting(main, R.id.setting_tag_rl, TagsActivity.class), 0);
        ((EditText) edit.findViewById(R.id.edit_tag_name_et)).setText("晚读");
        edit.findViewById(R.id.nav_right_tv).performClick();
        toasted("网络不给力，请稍后重试");
        // Cleared before the delete below, so that step fails only through the expired session.
        server.failing = null;
        assertFalse(edit.isFinishing()); // the edit stays for another try

        expireSession(); // the server refuses the delete with its failure code
        // favList was captured while the favourites screen showed its one row, the 收藏夹 tag added
        // above.
        row(favList, 0).findViewById(R.id.favorite_tag_item_rl).performClick();
        answer(null);
        toasted("删除标签失败");
        // The refused delete leaves the one favourite tag stored here.
        assertEquals(1, main.getLocalDataManager().queryTags("fav").size());
    }

    @Test
    public void mistakenTagNamesAndDeletesAreRefused() throws Exception {
        MainActivity main = main();
        // Choosing the first subtype entry happens before the tags screen opens. The long click on
        // row 3 below is then refused, because that tag has subscriptions.
        choose(open(main, SubTypeListActivity.class), 0);
        TagsActivity tags = setting(main, R.id.setting_tag_rl, TagsActivity.class);
        DragSortListView list = (DragSortListView) tags.findViewById(R.id.change_lv);
        tags.findViewById(R.id.add_tag_tv).performClick();
        answer("一般");
        assertEquals("不能创建重复标签", toast());
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3);
        assertEquals("标签下还有订阅，不能删除", toast());
        TagEditActivity edit = edit(tags, 0);
        EditText name = (EditText) edit.findViewById(R.id.edit_tag_name_et);
        // Each pair is a name and the toast it must bring. One character is under the length floor
        // of 2, a space counts as a special character, and 重要 is already another tag's name.
        String[][] cases = {{"读", "标签名称长度在2-15个字符之间"}, {"早 读", "标签名中不能有特殊字符"}, {"重要", "标签名称重复"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            edit.findViewById(R.id.nav_right_tv).performClick();
            assertEquals(c[1], toast());
        }
        // A refused save keeps the editor open.
        assertFalse(edit.isFinishing());
        // The server still has the original names, so no refused change reached it.
        named(main, true, "[必读, 重要, 一般, 互联网]");
    }
}
