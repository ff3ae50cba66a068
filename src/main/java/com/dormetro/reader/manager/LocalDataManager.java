/*
 * Stores and reads the app's local data through a ContentResolver: tags, authors, subscriptions
 * that link a tag to an author, feeds, favorites that link a tag to a feed, and offline times.
 * Replace-style writes for feeds and offline times skip the resolver and go straight to the
 * writable SQLiteDatabase from the database helper. One shared instance holds the resolver taken
 * from the first Context passed in. Each read method turns cursor rows into beans field by field,
 * swallows any exception and closes the cursor in finally. The two clear methods chain the
 * per-table deletes.
 */
package com.dormetro.reader.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.Author;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.OfflineTime;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.UserSubscribtion;
import com.dormetro.reader.bean.VideoInfo;
import com.dormetro.reader.provider.BudejieProvider.BudejieDatabaseHelper;
import com.dormetro.reader.provider.BudejieProviderSettings;
import com.dormetro.reader.provider.BudejieProviderSettings.AuthorColumns;
import com.dormetro.reader.provider.BudejieProviderSettings.FavoriteColumns;
import com.dormetro.reader.provider.BudejieProviderSettings.FeedColumns;
import com.dormetro.reader.provider.BudejieProviderSettings.OfflineTimeColumns;
import com.dormetro.reader.provider.BudejieProviderSettings.SubscribeColumns;
import com.dormetro.reader.provider.BudejieProviderSettings.TagColumns;
import com.dormetro.reader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalDataManager {
    /**
     * Kept only so the direct-database methods can get the database helper instance; every other
     * method goes through mResolver.
     */
    private Context mContext;
    /**
     * Created lazily by getInstance and never reset, so the first Context passed in stays in use
     * for the life of the process.
     */
    private static LocalDataManager INSTANCE = null;
    private ContentResolver mResolver;

    private LocalDataManager(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /**
     * The method is synchronized so two threads calling it at once cannot build two instances.
     * Once INSTANCE exists, the context argument of later calls is ignored.
     */
    public static synchronized LocalDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LocalDataManager(context);
        }
        return INSTANCE;
    }

    /**
     * 插入tag
     * 
     * @param tag_list
     * @return 插入的条数
     */
    public int insertTags(List<Tag> tag_list) {
        // The array is sized to the list and each slot is filled by the tag writing its own
        // fields. An empty list gives an empty array, and the count returned is whatever
        // bulkInsert reports.
        ContentValues[] cvArray = new ContentValues[tag_list.size()];
        for (int i = 0; i < tag_list.size(); i++) {
            Tag tag = tag_list.get(i);
            ContentValues cv = new ContentValues();
            tag.putToTagValues(cv);
            cvArray[i] = cv;
        }
        return mResolver.bulkInsert(TagColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
    }

    /**
     * 根据id删除一个tag
     * 
     * @param _id
     */
    public void deleteUserTag(String _id) {
        // Deletes by primary key. The number of rows removed is dropped, so callers cannot tell
        // whether a row matched.
        mResolver.delete(TagColumns.CONTENT_URI_NO_NOTIFICATION, "_id=?", new String[] {_id});
    }

    public void deleteTagByType(String type) {
        // Removes every tag whose type column equals the argument, such as the "sys" and "fav"
        // values the queries below filter on.
        mResolver.delete(TagColumns.CONTENT_URI_NO_NOTIFICATION, "type=?", new String[] {type});
    }

    public void deleteTagAll() {
        // Null selection and arguments match every row, so tags of all types are removed.
        mResolver.delete(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, null);
    }

    /**
     * 根据id更新一个tag
     * 
     * @param tag
     */
    public void updateUserTag(Tag tag) {
        ContentValues cv = new ContentValues();
        tag.putToTagValues(cv);
        // The row is chosen by the tag's own id, turned into a string for the bind argument. If no
        // row has that id, nothing is updated and no error is raised.
        mResolver.update(TagColumns.CONTENT_URI_NO_NOTIFICATION, cv, "_id=?", new String[] {String.valueOf(tag.getTagid())});
    }

    public Tag queryTagById(String _id) {
        Tag tag = null;
        Cursor cr = null;
        try {
            // If several rows match, each one overwrites tag and the last row read is returned. A
            // null cursor or no match returns null.
            cr = mResolver.query(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, "_id=?", new String[] {_id}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    tag = new Tag();
                    // Numeric columns are read as strings and parsed. A null or non-numeric value
                    // throws, the empty catch swallows it, and the Tag built for that row is
                    // returned with only the fields set before the failure.
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    tag.setAuthors(cr.getString(cr.getColumnIndex("authors")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tag;
    }

    public Tag querySysTagByName(String name) {
        Tag tag = null;
        Cursor cr = null;
        try {
            // Same mapping as queryTagById, but the match is by name and limited to tags of type
            // "sys".
            cr = mResolver.query(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, "name=? and type = ?",
                    new String[] {name, "sys"}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    tag = new Tag();
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    tag.setAuthors(cr.getString(cr.getColumnIndex("authors")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tag;
    }

    /**
     * 根据type查询所有的tag
     * 
     * @param type
     * @return
     */
    public List<Tag> queryTags(final String type) {
        List<Tag> tag_list = null;
        Cursor cr = null;
        try {
            // Rows come back ordered by sorted_index, smallest first. The list is null only when
            // the resolver returns no cursor, and empty when nothing matches.
            cr = mResolver.query(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, "type=?", new String[] {type},
                    "sorted_index ASC ");
            if (cr != null) {
                tag_list = new ArrayList<Tag>();
                while (cr.moveToNext()) {
                    Tag tag = new Tag();
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    // Unlike the single-tag lookups, this read also fills the parent tag id from
                    // pt_id.
                    tag.setPtagid(Integer.parseInt(cr.getString(cr.getColumnIndex("pt_id"))));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    tag.setAuthors(cr.getString(cr.getColumnIndex("authors")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                    tag_list.add(tag);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tag_list;
    }

    /**
     * 查询收藏的标签 name
     * 
     * @return
     */
    public List<String> queryFavoriteTag() {
        List<String> tag_list = null;
        Cursor cr = null;
        try {
            // Only the names of "fav" tags are collected, in sorted_index order. On a mid-loop
            // exception the names read so far are returned.
            cr = mResolver.query(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, "type=?", new String[] {"fav"},
                    "sorted_index ASC ");
            if (cr != null) {
                tag_list = new ArrayList<String>();
                while (cr.moveToNext()) {
                    String name = cr.getString(cr.getColumnIndex("name"));
                    tag_list.add(name);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tag_list;
    }

    /**
     * 查询所有的tag By Type
     * 
     * @param type
     * @param offline
     * @return
     */
    public List<Tag> queryUserTags(final String type, int offline) {
        List<Tag> tag_list = null;
        Cursor cr = null;
        try {
            // offline is bound as its decimal string, for example 1 becomes "1". Icon and authors
            // are not read here, so those Tag fields keep their defaults.
            cr = mResolver.query(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, "type=? and offline=?",
                    new String[] {type, String.valueOf(offline)}, "sorted_index ASC ");
            if (cr != null) {
                tag_list = new ArrayList<Tag>();
                while (cr.moveToNext()) {
                    Tag tag = new Tag();
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    tag.setPtagid(Integer.parseInt(cr.getString(cr.getColumnIndex("pt_id"))));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                    tag_list.add(tag);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tag_list;
    }

    public List<Tag> querySubTags(final String _id) {
        List<Tag> tag_list = null;
        Cursor cr = null;
        try {
            // Returns the child tags whose pt_id equals the given id, ordered by sorted_index.
            cr = mResolver.query(TagColumns.CONTENT_URI_NO_NOTIFICATION, null, "pt_id=?", new String[] {_id},
                    "sorted_index ASC ");
            if (cr != null) {
                tag_list = new ArrayList<Tag>();
                while (cr.moveToNext()) {
                    Tag tag = new Tag();
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    tag.setPtagid(Integer.parseInt(cr.getString(cr.getColumnIndex("pt_id"))));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    tag.setAuthors(cr.getString(cr.getColumnIndex("authors")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                    tag_list.add(tag);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tag_list;
    }

    /**
     * 批量插入作者
     * 
     * @param authors
     * @return 插入的条数
     */
    public int insertAuthors(List<Author> authors) {
        // Builds one ContentValues per author, each filled by the author itself, and returns the
        // row count that bulkInsert reports.
        ContentValues[] cvArray = new ContentValues[authors.size()];
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            ContentValues cv = new ContentValues();
            author.putToAuthorValues(cv);
            cvArray[i] = cv;
        }
        return mResolver.bulkInsert(AuthorColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
    }

    public void deleteAuthor() {
        // Null selection removes every author row.
        mResolver.delete(AuthorColumns.CONTENT_URI_NO_NOTIFICATION, null, null);
    }

    /**
     * 根据id查询作者
     * 
     * @param _id
     * @return
     */
    public Author queryAuthorById(String _id) {
        Author author = null;
        Cursor cr = null;
        try {
            // As with tags, when several rows share the id the last row read wins, and no match
            // returns null.
            cr = mResolver.query(AuthorColumns.CONTENT_URI_NO_NOTIFICATION, null, "_id=?", new String[] {_id}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    author = new Author();
                    author.setAid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    author.setName(cr.getString(cr.getColumnIndex("name")));
                    author.setDescription(cr.getString(cr.getColumnIndex("description")));
                    author.setLogo(cr.getString(cr.getColumnIndex("logo")));
                    // cate is kept as one comma-joined string and split back here, so "a,b"
                    // becomes {"a","b"}. A null cate throws, the exception is swallowed, and the
                    // author is returned partly filled.
                    author.setCate(cr.getString(cr.getColumnIndex("cate")).split(","));
                    author.setPublish_daily(Float.parseFloat(cr.getString(cr.getColumnIndex("publish_daily"))));
                    author.setSubscribe_count(Integer.parseInt(cr.getString(cr.getColumnIndex("subscribe_count"))));
                    author.setWxid(cr.getString(cr.getColumnIndex("wxid")));
                    author.setShare_url(cr.getString(cr.getColumnIndex("share_url")));
                    author.setBg_pic(cr.getString(cr.getColumnIndex("bg_pic")));
                    author.setTag_pic(cr.getString(cr.getColumnIndex("tag_pic")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return author;
    }

    /**
     * 批量插入tag下的authors 和 订阅
     * 
     * @param authors
     * @param tagid
     * @param ctimes
     * @param flag
     * @return 0 失败 1 成功
     */
    public int insertAuthorAndSubscribe(List<Author> authors, String tagid, long[] ctimes, String flag) {
        // The result starts at 1 and drops to 0 if either bulk insert throws. It is not a row
        // count.
        int countAuthor = 1;
        ContentValues[] cvArray = new ContentValues[authors.size()];
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            ContentValues cv = new ContentValues();
            author.putToAuthorValues(cv);
            cvArray[i] = cv;
        }
        try {
            // The author insert sits in its own try, so a failure here still lets the subscription
            // rows below be built and inserted.
            mResolver.bulkInsert(AuthorColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
        } catch (Exception e) {
            countAuthor = 0;
        }
        // One subscription row per author, with the same tag id and flag on each. a_id is the
        // author's id turned into a string.
        ContentValues[] cvSubArray = new ContentValues[authors.size()];
        for (int i = 0; i < authors.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("t_id", tagid);
            cv.put("a_id", authors.get(i).getAid() + "");
            LogUtil.i("LocalDataManager", "insertAuthorAndSubscribe aid: " + authors.get(i).getAid());
            cv.put("flag", flag);
            if (ctimes != null) {
                // ctimes is read in step with authors, so it must hold at least authors.size()
                // entries. A shorter array throws ArrayIndexOutOfBoundsException, which is outside
                // any try and reaches the caller. Passing null stamps each row with the current
                // time instead.
                cv.put("ctime", ctimes[i]);
            } else {
                cv.put("ctime", System.currentTimeMillis());
            }
            cvSubArray[i] = cv;
        }
        try {
            mResolver.bulkInsert(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, cvSubArray);
        } catch (Exception e) {
            countAuthor = 0;
        }
        return countAuthor;
    }

    /**
     * 批量插入用户的订阅
     * 
     * @param tid
     * @param aids
     * @param flag
     * @return 插入的条数
     */
    public int insertUserSubcribtion(String tid, String aids[], String flag) {
        // One subscription row per author id in aids. Each row calls currentTimeMillis on its own,
        // so ctime can differ slightly between rows of the same batch.
        ContentValues[] cvSubArray = new ContentValues[aids.length];
        for (int i = 0; i < cvSubArray.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("t_id", tid);
            cv.put("a_id", aids[i]);
            cv.put("flag", flag);
            cv.put("ctime", System.currentTimeMillis());
            cvSubArray[i] = cv;
        }
        return mResolver.bulkInsert(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, cvSubArray);
    }

    /**
     * 删除用户的一条订阅记录
     * 
     * @param tid
     * @param aid
     */
    public int deletetUserSubcribtion(String tid, String aid) {

        // Removes the link between one tag and one author whatever its flag, and returns the
        // number of rows deleted.
        return mResolver.delete(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, "t_id=? and a_id=?",
                new String[] {tid, aid});

    }

    /**
     * 根据tag删除用户flag为1的订阅记录
     * 
     * @param tagid
     */
    public void deletetUserSubcribtionByTagAndType(String tagid) {
        // Only rows with flag "1" for the tag are removed; subscriptions with other flags stay.
        mResolver.delete(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, "t_id=? AND flag=?", new String[] {tagid, "1"});
    }

    /**
     * 删除用户所有的订阅记录
     */
    public void deletetUserSubcribtion() {
        // Removes every subscription with flag "1" across all tags. Rows with any other flag
        // survive this call and both clear methods below.
        mResolver.delete(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, "flag=?", new String[] {"1"});
    }

    /**
     * 根据aid删除用户订阅
     * 
     * @param aid
     */
    public int deletetUserSubcribtionByAid(String aid) {

        // Matches on author id alone, so that author's subscriptions under every tag and every
        // flag are removed.
        return mResolver.delete(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, "a_id=?", new String[] {aid});

    }
    
    /**
     * 根据tagid分页查询用户订阅的作者
     * 
     * @param tagid
     * @param flag
     * @param pageCount,每页的数量
     * @param pageNumber,当前页
     * @return
     */
    public List<Author> queryUserAuthorsByTagid(String tagid, String flag, int pageCount, int pageNumber) {
        // The list exists before the query, so callers get an empty list, never null, when nothing
        // matches or reading fails.
        List<Author> authorlist = new ArrayList<Author>();
        Cursor cr = null;
        try {
            // The joined query aliases t_author._id as aid so it is kept apart from
            // t_subscribe._id. Newest ctime comes first, and subscription _id breaks ties so the
            // page order is stable. LIMIT and OFFSET travel in the sort-order string, after ORDER
            // BY. pageNumber counts from zero: pageCount 20 and pageNumber 2 give LIMIT 20 OFFSET
            // 40, which is rows 41 to 60.
            cr = mResolver.query(BudejieProviderSettings.JOIN_SUBSCRIBE_AUTHOR_CONTENT_URI_NO_NOTIFICATION,
                    new String[] {"t_author._id as aid", "name",
                            "description", "logo", "cate", "publish_daily",
                            "subscribe_count", "wxid", "share_url", "bg_pic",
                            "tag_pic"}, "t_subscribe.t_id=? and t_subscribe.flag=?",
                    new String[] {tagid, flag}, "t_subscribe.ctime DESC, t_subscribe._id ASC LIMIT " + pageCount + " OFFSET "
                            + pageNumber * pageCount);
            if (cr != null) {
                while (cr.moveToNext()) {
                    Author author = new Author();
                    // The id comes from the aid alias, not _id.
                    author.setAid(Integer.parseInt(cr.getString(cr.getColumnIndex("aid"))));
                    author.setName(cr.getString(cr.getColumnIndex("name")));
                    author.setDescription(cr.getString(cr.getColumnIndex("description")));
                    author.setLogo(cr.getString(cr.getColumnIndex("logo")));
                    author.setCate(cr.getString(cr.getColumnIndex("cate")).split(","));
                    author.setPublish_daily(Float.parseFloat(cr.getString(cr.getColumnIndex("publish_daily"))));
                    author.setSubscribe_count(Integer.parseInt(cr.getString(cr.getColumnIndex("subscribe_count"))));
                    author.setWxid(cr.getString(cr.getColumnIndex("wxid")));
                    author.setShare_url(cr.getString(cr.getColumnIndex("share_url")));
                    author.setBg_pic(cr.getString(cr.getColumnIndex("bg_pic")));
                    author.setTag_pic(cr.getString(cr.getColumnIndex("tag_pic")));
                    authorlist.add(author);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return authorlist;
    }

    /**
     * 根据aid查询订阅的tag
     * 
     * @param aid
     * @param flag
     * @return
     */
    public List<Tag> queryUserTagsByAid(String aid, String flag) {
        List<Tag> tagList = new ArrayList<Tag>();
        Cursor cr = null;
        try {
            // All columns of the subscription–tag join are returned, filtered by author and flag.
            // No sort order is given, so the order of the list is not fixed.
            cr = mResolver.query(BudejieProviderSettings.JOIN_SUBSCRIBE_TAG_CONTENT_URI_NO_NOTIFICATION, null,
                    "t_subscribe.a_id=? and t_subscribe.flag=?", new String[] {
                    aid, flag}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    Tag tag = new Tag();
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("_id"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    tag.setAuthors(cr.getString(cr.getColumnIndex("authors")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                    tagList.add(tag);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tagList;
    }

    /**
     * 根据aid查询订阅的tag id
     * 
     * @param aid
     * @param flag
     * @return
     */
    public List<String> queryUserTagsIdByAid(String aid, String flag) {
        List<String> tagidList = new ArrayList<String>();
        Cursor cr = null;
        try {
            // The selection names its columns with the t_subscribe prefix, the same one the join
            // queries use, although the query goes to the plain subscription URI. Only t_id is
            // read from each row.
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, null,
                    "t_subscribe.a_id=? and t_subscribe.flag=?", new String[] {
                    aid, flag}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    String tid = cr.getString(cr.getColumnIndex("t_id"));
                    tagidList.add(tid);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cr != null)
                cr.close();
        }
        return tagidList;
    }

    /**
     * 根据订阅的tagid分页查询feed
     * 
     * @param tagid
     * @param pageCount
     * @param pageNumber
     * @return
     */
    public List<Feed> queryUserFeedsByTagid(String tagid, int pageCount, int pageNumber) {
        List<Feed> feedList = new ArrayList<Feed>();
        Cursor cr = null;
        try {
            // Feeds of every author subscribed under the tag are joined in, whatever the
            // subscription flag. Rows are ordered by feed id, highest first, and paged the same
            // way as the author query: pageCount 10 and pageNumber 0 give the first ten rows.
            cr = mResolver.query(BudejieProviderSettings.JOIN_SUBSCRIBE_FEED_CONTENT_URI_NO_NOTIFICATION, new String[] {
                    "t_feed._id as fid", "aid", "aname",
                    "content", "icon", "img", "url", "ftime", "readed",
                    "title", "tags", "share_url", "video" },
                    "t_subscribe.t_id=?", new String[] {tagid},
                    "fid DESC LIMIT " + pageCount + " OFFSET " + pageNumber * pageCount);
            if (cr != null) {
                while (cr.moveToNext()) {
                    Feed feed = new Feed();
                    feed.setAid(String.valueOf(cr.getInt(cr.getColumnIndex("aid"))));
                    feed.setAn(cr.getString(cr.getColumnIndex("aname")));
                    feed.setBody(cr.getString(cr.getColumnIndex("content")));
                    feed.setFid(String.valueOf(cr.getLong(cr.getColumnIndex("fid"))));
                    feed.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    // Images and tags are kept as comma-joined strings and turned back into arrays
                    // by the helper.
                    feed.setImg(StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("img"))));
                    feed.setLink(cr.getString(cr.getColumnIndex("url")));
                    feed.setPtime(cr.getString(cr.getColumnIndex("ftime")));
                    feed.setReaded(cr.getInt(cr.getColumnIndex("readed")));
                    feed.setT(cr.getString(cr.getColumnIndex("title")));
                    feed.setTags(StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("tags"))));
                    feed.setShare_url(cr.getString(cr.getColumnIndex("share_url")));

                    // The video column holds comma-joined URLs. Each URL becomes a VideoInfo with
                    // an empty thumbnail, and a null array from the helper leaves the video list
                    // empty but not null.
                    String[] videos = StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("video")));
                    List<VideoInfo> videoList = new ArrayList<VideoInfo>();
                    if (videos != null) {
                        for (int i = 0; i < videos.length; i++) {
                            VideoInfo vi = new VideoInfo();
                            vi.setVideoUrl(videos[i]);
                            vi.setVideoThum("");
                            // Diagnostic logging only, for titles that contain a fixed piece of
                            // text; it has no effect on the result.
                            if(feed.getT() != null && feed.getT().contains("一群2")){
                                LogUtil.i("LocalDataManager",  "queryUserFeedsByTagid " + vi.toString());
                            }
                            videoList.add(vi);
                        }
                    }

                    feed.setVideo(videoList);

                    feedList.add(feed);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return feedList;
    }

    /**
     * 查询用户所有订阅
     * 
     * @return
     */
    public List<UserSubscribtion> queryUserSubcribtion() {
        List<UserSubscribtion> userSubList = null;
        Cursor cr = null;
        try {
            // No selection, so subscriptions of every tag and every flag are returned. The list is
            // null only when there is no cursor.
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
            if (cr != null) {
                userSubList = new ArrayList<UserSubscribtion>();
                while (cr.moveToNext()) {
                    UserSubscribtion userSub = new UserSubscribtion();
                    userSub.setId(cr.getString(cr.getColumnIndex("_id")));
                    userSub.setAid(cr.getString(cr.getColumnIndex("a_id")));
                    userSub.setTid(cr.getString(cr.getColumnIndex("t_id")));
                    userSubList.add(userSub);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return userSubList;
    }

    /**
     * 查询用户所有订阅aids
     * 
     * @return
     */
    public List<String> queryUserSubcribtionAids() {
        List<String> userSubListAids = null;
        Cursor cr = null;
        try {
            // Returns a_id for every subscription row. An author subscribed under two tags appears
            // twice.
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
            if (cr != null) {
                userSubListAids = new ArrayList<String>();
                while (cr.moveToNext()) {
                    userSubListAids.add(cr.getString(cr.getColumnIndex("a_id")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return userSubListAids;
    }

    /**
     * 根据tagid查询用户的订阅
     * 
     * @param tagid 订阅源的分类
     * @return
     */
    public List<String> queryUserSubscribeAidByTagId(String tagid) {
        List<String> aidList = null;
        Cursor cr = null;
        try {
            // Returns the author ids under the tag, whatever their flag, or null when there is no
            // cursor.
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, null, "t_id=?",
                    new String[] {tagid}, null);
            if (cr != null) {
                aidList = new ArrayList<String>();
                while (cr.moveToNext()) {
                    aidList.add(cr.getString(cr.getColumnIndex("a_id")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return aidList;
    }

    /**
     * 查询订阅源分类下有没有一个订阅
     * 
     * @param tagid 订阅源的分类
     * @return
     */
    public boolean queryUserSubscribeByTagId(String tagid) {
        int count = 0;
        Cursor cr = null;
        try {
            // COUNT(*) gives one row holding the number of subscriptions for the tag. The loop
            // reads it once.
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, new String[] {"COUNT(*) as count"},
                    "t_id=?", new String[] {tagid}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    count = cr.getInt(cr.getColumnIndex("count"));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        // True when the tag has at least one subscription of any flag. Any failure leaves count at
        // 0 and gives false.
        return count == 0 ? false : true;
    }

    /**
     * 根据aid查询用户订阅的tagid
     * 
     * @param aid
     * @return
     */
    public List<String> queryUserSubscribeTagidByAid(String aid) {
        List<String> tagIdList = null;
        Cursor cr = null;
        try {
            // Returns the tag ids the author is subscribed under, whatever the flag.
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, null, "a_id=?",
                    new String[] {aid}, null);
            if (cr != null) {
                tagIdList = new ArrayList<String>();
                while (cr.moveToNext()) {
                    tagIdList.add(cr.getString(cr.getColumnIndex("t_id")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tagIdList;
    }

    /**
     * 根据tagid和aid查询是否已经订阅过
     * 
     * @param tagid
     * @param aid
     * @return
     */
    public boolean queryHasSubscribeByTagidAndAid(String tagid, String aid) {
        Cursor cr = null;
        boolean result = false;
        try {
            cr = mResolver.query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION, null, "t_id=? and a_id=?",
                    new String[] {tagid, aid}, null);
            if (cr != null) {
                // Any matching row sets true, so duplicate links still give a single true.
                while (cr.moveToNext()) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return result;
    }

    /**
     * 批量插入插入
     * 
     * @param feedlist
     * @return
     */
    public int insertFeeds(List<Feed> feedlist) {
        // Each feed builds its own ContentValues. The method returns 0 whatever bulkInsert
        // reports, so the return value says nothing about how many rows were written.
        ContentValues[] cvArray = new ContentValues[feedlist.size()];
        for (int i = 0; i < feedlist.size(); i++) {
            Feed feed = feedlist.get(i);
            ContentValues cv = feed.putToFeedValues();
            cvArray[i] = cv;
        }
        mResolver.bulkInsert(FeedColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
        return 0;
    }

    /**
     * 删除所有FeedColumns表里面的数据
     */
    public void deleteFeeds() {
        mResolver.delete(FeedColumns.CONTENT_URI_NO_NOTIFICATION, null, null);
    }

    /**
     * 根据fid更新feed的标题
     * 
     * @param feed
     * @return
     */
    public int updateFeed(Feed feed) {
        ContentValues cv = new ContentValues();

        // Only the title column is written. The row is matched by the feed's fid, and the method
        // returns 0 whether or not a row matched.
        cv.put("title", feed.getT());

        mResolver.update(FeedColumns.CONTENT_URI_NO_NOTIFICATION, cv, "_id=?", new String[] {feed.getFid()});
        return 0;

    }

    /**
     * 插入Feed 支持增量更新
     * 
     * @param feedlist feed集合
     * @return 是否成功
     */
    public int insertOrUpdateFeeds(List<Feed> feedlist) {
        int result = 0;
        // This write skips the ContentResolver and uses the database helper's writable database
        // and the t_feed table directly.
        BudejieDatabaseHelper databaseHelper = BudejieDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // All replaces share one transaction. If any replaceOrThrow throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole list, so
        // either all feeds are written or none are.
        db.beginTransaction();
        try {
            for (Feed feed : feedlist) {
                // REPLACE removes a row that clashes on a unique key and inserts the new one, so
                // existing feeds are overwritten rather than rejected.
                db.replaceOrThrow("t_feed", null, feed.putToFeedValues());
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (SQLException e) {
            LogUtil.e("LocalDataManager insertFeeds", e.getMessage());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * 插入Feed 支持增量更新
     * 
     * @param feed
     * @return 0 失败 1 成功
     */
    public int insertOrUpdateFeed(Feed feed) {
        int result = 0;
        BudejieDatabaseHelper databaseHelper = BudejieDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            // A single replace with no explicit transaction. It returns 1 on success and 0 when an
            // SQLException is caught.
            db.replaceOrThrow("t_feed", null, feed.putToFeedValues());
            result = 1;
        } catch (SQLException e) {
            LogUtil.e("LocalDataManager insertFeeds", e.getMessage());
        }
        return result;
    }

    /**
     * 插入OfflineTime, 插入失败时改为替换
     * 
     * @param offLineTime
     * @return 插入的结果
     */
    public long insertOrUpdateOfflineTime(OfflineTime offLineTime) {
        long result = 0;
        BudejieDatabaseHelper databaseHelper = BudejieDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            // insert returns the new row id, or -1 when the row cannot be added, for example on a
            // key clash. In that case the same values are written again with replace.
            result = db.insert("t_offlinetime", null, offLineTime.putToOfflineTimeValues());
            if (result == -1) {
                LogUtil.i("insert", "result:" + result);
                // The replace result is not stored, so a row written through replace still makes
                // the method return -1. Callers cannot tell that outcome from a total failure.
                db.replaceOrThrow("t_offlinetime", null, offLineTime.putToOfflineTimeValues());
            }
        } catch (Exception e) {
            LogUtil.e("LocalDataManager insertOrUpdateOfflineTime", e.getMessage());
        }
        return result;
    }

    /**
     * 判断是否存在某个feed
     * 
     * @param fid
     * @return
     */
    public Feed queryIsExistFeed(String fid) {
        // Returns the feed row with the given id, or null. The video list is not read here, unlike
        // queryUserFeedsByTagid.
        Feed feed = null;
        Cursor cr = null;
        try {
            cr = mResolver.query(FeedColumns.CONTENT_URI_NO_NOTIFICATION, null, "_id=?", new String[] {fid}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    feed = new Feed();
                    feed.setAid(String.valueOf(cr.getInt(cr.getColumnIndex("aid"))));
                    feed.setAn(cr.getString(cr.getColumnIndex("aname")));
                    feed.setBody(cr.getString(cr.getColumnIndex("content")));
                    feed.setFid(String.valueOf(cr.getLong(cr.getColumnIndex("_id"))));
                    feed.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    feed.setImg(StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("img"))));
                    feed.setLink(cr.getString(cr.getColumnIndex("url")));
                    feed.setPtime(cr.getString(cr.getColumnIndex("ftime")));
                    feed.setReaded(cr.getInt(cr.getColumnIndex("readed")));
                    feed.setT(cr.getString(cr.getColumnIndex("title")));
                    feed.setTags(StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("tags"))));
                    feed.setShare_url(cr.getString(cr.getColumnIndex("share_url")));

                    LogUtil.i("local data manager", feed.toString());
                }
            }
        } catch (Exception e) {
            // Any exception discards the partly built feed, so failure always returns null, unlike
            // the tag and author lookups.
            feed = null;
        } finally {
            if (cr != null)
                cr.close();
        }
        return feed;
    }

    /**
     * 查询OfflineTime列表
     * 
     * @return
     */
    public List<OfflineTime> queryOfflineTime() {
        List<OfflineTime> otList = null;
        Cursor cr = null;

        try {
            // All offline times are read, in no given order. The list is null only when there is
            // no cursor.
            cr = mResolver.query(OfflineTimeColumns.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
            if (cr != null) {
                otList = new ArrayList<OfflineTime>();
                while (cr.moveToNext()) {

                    OfflineTime ot = new OfflineTime();
                    // Any positive value in ison means on; 0 means off.
                    ot.setOn(cr.getInt(cr.getColumnIndex("ison")) > 0 ? true : false);
                    ot.setTime(cr.getString(cr.getColumnIndex("time")));

                    String time = ot.getTime();
                    // The stored time must be "hour:minute"; both parts are parsed and padded to
                    // two digits, so "9:5" becomes "09:05". A value without a colon or with
                    // non-numbers throws, and the list read so far is returned.
                    String[] times = time.split(":");
                    int hour = Integer.parseInt(times[0]); // 24时
                    int minute = Integer.parseInt(times[1]);

                    String standardHour = pad(hour);
                    String standardMinute = pad(minute);

                    ot.setTime(standardHour + ":" + standardMinute);
                    ot.setRequestCode(cr.getInt(cr.getColumnIndex("requestcode")));
                    otList.add(ot);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return otList;
    }

    /**
     * Adds a leading zero below ten: 7 gives "07" and 12 gives "12".
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * 根据OfflineTime的requestcode删除 OfflineTime表的数据
     * 
     * @param offline
     * @return
     */
    public int deleteOfflineTime(OfflineTime offline) {
        // Deletes by requestcode alone, so any other fields of the OfflineTime passed in are
        // ignored. Returns the number of rows removed.
        return mResolver.delete(OfflineTimeColumns.CONTENT_URI_NO_NOTIFICATION, "requestcode=?",
                new String[] {String.valueOf(offline.getRequestCode())});
    }

    /**
     * 删除所有的OfflineTime数据
     * 
     * @return
     */
    public int deleteOfflineTime() {
        // Null selection removes every offline time and returns how many were deleted.
        return mResolver.delete(OfflineTimeColumns.CONTENT_URI_NO_NOTIFICATION, null, null);
    }

    /**
     * 收藏文章
     * 
     * @param tagid
     * @param fids
     */
    public void insertFavorite(String tagid, String fids[]) {
        // One favorite row per feed id, all under the same tag. Each row gets its own current
        // time.
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        for (int i = 0; i < fids.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("t_id", tagid);
            cv.put("f_id", fids[i]);
            cv.put("ctime", System.currentTimeMillis());
            cvList.add(cv);
        }
        // The size check means an empty fids array makes no provider call at all.
        if (cvList.size() > 0) {
            ContentValues[] cvArray = new ContentValues[cvList.size()];
            for (int i = 0; i < cvList.size(); i++) {
                cvArray[i] = cvList.get(i);
            }
            mResolver.bulkInsert(FavoriteColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
        }
    }

    /**
     * 收藏单个文章
     * 
     * @param tagids
     * @param fid
     */
    public void insertFavorite(String[] tagids, String fid) {
        // The reverse shape of the overload above: one feed saved under each of several tags. An
        // empty tagids array makes no provider call.
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        for (int i = 0; i < tagids.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("t_id", tagids[i]);
            cv.put("f_id", fid);
            cv.put("ctime", System.currentTimeMillis());
            cvList.add(cv);
        }
        if (cvList.size() > 0) {
            ContentValues[] cvArray = new ContentValues[cvList.size()];
            for (int i = 0; i < cvList.size(); i++) {
                cvArray[i] = cvList.get(i);
            }
            mResolver.bulkInsert(FavoriteColumns.CONTENT_URI_NO_NOTIFICATION, cvArray);
        }
    }

    /**
     * 删除用户收藏的一条记录
     * 
     * @param tagId
     * @param fid
     */
    public int deleteUserFavorite(String tagId, String fid) {

        // Removes the favorite linking that tag and feed and returns the number of rows deleted.
        return mResolver.delete(FavoriteColumns.CONTENT_URI_NO_NOTIFICATION, "t_id=? and f_id=?",
                new String[] {tagId, fid});

    }

    /**
     * 删除用户所有的收藏记录
     */
    public void deletetUserFavorite() {
        // Null selection removes every favorite under every tag.
        mResolver.delete(FavoriteColumns.CONTENT_URI_NO_NOTIFICATION, null, null);
    }

    /**
     * 根据tagid和fid查询是否已经有这条收藏
     * 
     * @param tagId
     * @param fid
     * @return
     */
    public boolean queryHasFavoriteByTagidAndFid(String tagId, String fid) {
        Cursor cr = null;
        boolean result = false;
        try {
            cr = mResolver.query(FavoriteColumns.CONTENT_URI_NO_NOTIFICATION, null, "t_id=? and f_id=?",
                    new String[] {tagId, fid}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    // Any matching row sets true.
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return result;
    }

    /**
     * 根据tagid分页查询收藏的feed
     * 
     * @param tagId
     * @param pageCount
     * @param pageNumber
     * @return
     */
    public List<Feed> queryFavoriteFeedByTagid(String tagId, int pageCount, int pageNumber) {
        List<Feed> feedList = new ArrayList<Feed>();
        Cursor cr = null;
        try {
            // The projection aliases both ids, fid for the feed and tfid for the favorite row.
            // Pages are ordered by tfid, highest first, and paged as in the other queries:
            // pageCount 15 and pageNumber 1 give LIMIT 15 OFFSET 15.
            cr = mResolver.query(BudejieProviderSettings.JOIN_FAVORITE_FEED_CONTENT_URI_NO_NOTIFICATION, new String[] {
                    "t_feed._id as fid",
                    "t_favorite._id as tfid", "aid", "aname",
                    "content", "icon", "img", "url", "ftime", "readed",
                    "title", "tags", "share_url" }, "t_id=? ",
                    new String[] {tagId}, "tfid DESC LIMIT " + pageCount + " OFFSET " + pageNumber * pageCount);
            if (cr != null) {
                while (cr.moveToNext()) {
                    Feed feed = new Feed();
                    feed.setAid(String.valueOf(cr.getInt(cr.getColumnIndex("aid"))));
                    feed.setAn(cr.getString(cr.getColumnIndex("aname")));
                    feed.setBody(cr.getString(cr.getColumnIndex("content")));
                    feed.setFid(String.valueOf(cr.getLong(cr.getColumnIndex("fid"))));
                    feed.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    feed.setImg(StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("img"))));
                    feed.setLink(cr.getString(cr.getColumnIndex("url")));
                    feed.setPtime(cr.getString(cr.getColumnIndex("ftime")));
                    feed.setReaded(cr.getInt(cr.getColumnIndex("readed")));
                    feed.setT(cr.getString(cr.getColumnIndex("title")));
                    feed.setTags(StringUtils.StringToarrayBySplitComma(cr.getString(cr.getColumnIndex("tags"))));
                    feed.setShare_url(cr.getString(cr.getColumnIndex("share_url")));


                    feedList.add(feed);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return feedList;
    }

    public int queryFavoriteFeedCountByTagid(String tagId) {
        int count = 0;
        Cursor cr = null;
        try {
            // Counts rows in the favorite table alone, so favorites are counted whether or not the
            // join would pair them with a feed.
            cr = mResolver.query(FavoriteColumns.CONTENT_URI_NO_NOTIFICATION, null, "t_id=? ", new String[] {tagId},
                    null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    // getCount is the cursor's total row count, so each pass sets the same value.
                    // With no rows the loop never runs and 0 is returned.
                    count = cr.getCount();
                    LogUtil.i("queryFavoriteFeedCountByTagid", "tagid:" + tagId + "|count:" + count);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return count;
    }

    /**
     * 根据tagid查询收藏的feed数量
     * 
     * @param tagId
     * @return
     */
    public int queryFavoriteFeedRealCountByTagid(String tagId) {
        int count = 0;
        Cursor cr = null;
        try {
            // Counts rows returned by the favorite–feed join for the tag, not rows of the favorite
            // table; compare queryFavoriteFeedCountByTagid.
            cr = mResolver.query(BudejieProviderSettings.JOIN_FAVORITE_FEED_CONTENT_URI_NO_NOTIFICATION, null,
                    "t_favorite.t_id = ? ", new String[] {tagId}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    count = cr.getCount();
                    LogUtil.i("queryFavoriteFeedRealCountByTagid", "" + count);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return count;
    }

    /**
     * 查询所有收藏的feed数量
     * 
     * @return
     */
    public int queryFavoriteFeedCount() {
        int count = 0;
        Cursor cr = null;
        try {
            // Same join count as above with no tag filter, covering favorites under all tags.
            cr = mResolver.query(BudejieProviderSettings.JOIN_FAVORITE_FEED_CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    count = cr.getCount();
                    LogUtil.i("queryFavoriteFeedCount", "" + count);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return count;
    }

    /**
     * 查询收藏feed的订阅tags
     * 
     * @param fid
     * @return
     */
    public List<Tag> queryFavoriteTagsByFid(String fid) {
        List<Tag> tagList = new ArrayList<Tag>();
        Cursor cr = null;
        try {
            // Aliases t_tag._id as tid and returns every tag that holds a favorite for the given
            // feed. No ordering is given.
            cr = mResolver.query(BudejieProviderSettings.JOIN_FAVORITE_TAG_CONTENT_URI_NO_NOTIFICATION,
                    new String[] {"t_tag._id as tid", "name", "push",
                            "offline", "type", "icon", "authors", "sorted_index"},
                    "t_favorite.f_id = ? ", new String[] {fid}, null);
            if (cr != null) {
                while (cr.moveToNext()) {
                    Tag tag = new Tag();
                    tag.setTagid(Integer.parseInt(cr.getString(cr.getColumnIndex("tid"))));
                    tag.setName(cr.getString(cr.getColumnIndex("name")));
                    tag.setPush(Integer.parseInt(cr.getString(cr.getColumnIndex("push"))));
                    tag.setOffline(Integer.parseInt(cr.getString(cr.getColumnIndex("offline"))));
                    tag.setType(cr.getString(cr.getColumnIndex("type")));
                    tag.setIcon(cr.getString(cr.getColumnIndex("icon")));
                    tag.setAuthors(cr.getString(cr.getColumnIndex("authors")));
                    tag.setSorted_index(Integer.parseInt(cr.getString(cr.getColumnIndex("sorted_index"))));
                    tagList.add(tag);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cr != null)
                cr.close();
        }
        return tagList;
    }

    /**
     * 清除登录用户的数据
     */
    public void clearAllUserData() {
        // Removes tags of all types, flag-"1" subscriptions, all favorites and all offline times.
        // Authors and feeds are kept.
        deleteTagAll();
        deletetUserSubcribtion();
        deletetUserFavorite();
        deleteOfflineTime();
    }

    /**
     * 清除所有用户的数据,包含登录和未登录
     */
    public void clearAllData() {
        // Does everything clearAllUserData does and also deletes all authors and all feeds.
        // Subscriptions with flags other than "1" still remain.
        deleteTagAll();
        deleteAuthor();
        deleteFeeds();
        deletetUserSubcribtion();
        deletetUserFavorite();
        deleteOfflineTime();
    }

}
