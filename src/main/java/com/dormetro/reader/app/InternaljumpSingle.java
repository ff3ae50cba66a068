/*
 * Splits the link after the scheme on '/' and treats each part on its own, so a two-part link can
 * start two activities in order. Every started intent carries a Page, including the tab one, whose
 * only arg is the tab number.
 */
package com.dormetro.reader.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.read.FeedDetailActivity;

import java.util.HashMap;

/**
 * Opens the app's internal links, wdy://tab=N[/page-k=v,k=v]. "tab=N" brings MainActivity to the
 * front on tab N; a page then opens its screen over it, with the args in a Page under the "page"
 * extra: recommend (SubTypeListActivity, tagid), author (AuthorDetailActivity, uid, type) and
 * article (FeedDetailActivity, fid). Other page names, such as setting, only name the tab.
 */
public class InternaljumpSingle {

    public static final String SCHEME = "wdy://";
    /**
     * Made lazily, once per process; getInstance ignores its context.
     */
    private static InternaljumpSingle INSTANCE;

    public static synchronized InternaljumpSingle getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new InternaljumpSingle();
        }
        return INSTANCE;
    }

    public void openUrl(Context context, String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return;
        }
        // Empty parts, from a trailing or doubled slash, match no name and start nothing.
        for (String part : url.substring(SCHEME.length()).split("/")) {
            HashMap<String, String> args = new HashMap<String, String>();
            Intent intent = null;
            if (part.startsWith("tab=")) {
                args.put("tab", part.substring("tab=".length()));
                intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the
                // screens above it rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                // A page part reads name-k=v,k=v; for example, author-uid=7,type=book gives the
                // name author and the args uid 7 and type book. Values are URL-decoded and split
                // at the first '='; pairs with no '=' or an empty key are dropped.
                int dash = part.indexOf('-');
                String name = dash < 0 ? part : part.substring(0, dash);
                if (dash >= 0) {
                    for (String pair : part.substring(dash + 1).split(",")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            args.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
                        }
                    }
                }
                if (name.equals("recommend")) {
                    intent = new Intent(context, SubTypeListActivity.class);
                } else if (name.equals("author")) {
                    // AuthorDetailActivity takes its list type from the page; feeds unless told.
                    if (!args.containsKey("type")) {
                        args.put("type", "feed");
                    }
                    intent = new Intent(context, AuthorDetailActivity.class);
                } else if (name.equals("article")) {
                    intent = new Intent(context, FeedDetailActivity.class);
                }
            }
            if (intent != null) {
                // Starting an activity from a context that is not an activity needs a new task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("page", new Page(args));
                context.startActivity(intent);
            }
        }
    }

}
