/*
 * Holds the feed set by setFeed. Each setFavoriteTag call looks up the feed's favourite tags
 * through LocalDataManager on the calling thread and shows either the plain label or the joined
 * tag names. applyTheme recolours the text for the current theme.
 */
package com.dormetro.reader.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.LocalDataManager;

import java.util.List;

/**
 * The reader's favourite button: "收藏" for a feed in no favourite tag, otherwise the names of the
 * favourite tags that hold it (and the view is selected).
 */
public class FavoriteView extends TextView implements ThemeSettingHelper.ThemeCallback {

    private Feed mFeed;

    public FavoriteView(Context context) {
        super(context);
        setText(R.string.widget_favorite);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.widget_favorite);
    }

    public void setFeed(Feed feed) {
        mFeed = feed;
    }

    /** Reads the feed's favourite tags from the local store and shows them. */
    public void setFavoriteTag() {
        // With no feed set, the view falls back to the plain label, just as it does for a null or
        // empty result.
        List<Tag> tags = mFeed == null ? null
                : LocalDataManager.getInstance(getContext()).queryFavoriteTagsByFid(mFeed.getFid());
        if (tags == null || tags.isEmpty()) {
            setSelected(false);
            setText(R.string.widget_favorite);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            // Names are joined with the Chinese enumeration comma, as in A、B, and the whole string
            // fills the widget_favorited format.
            if (names.length() > 0) {
                names.append('、');
            }
            names.append(tag.getName());
        }
        setSelected(true);
        setText(getContext().getString(R.string.widget_favorited, names));
    }

    @Override
    public void applyTheme() {
        ThemeSettingHelper.setTextViewColor(getContext(), this, R.color.feed_text_1);
    }
}
