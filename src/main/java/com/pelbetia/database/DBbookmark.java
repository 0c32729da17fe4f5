/*
 * Stores FeedModel entries in a bookmark table; insertData passes fields in the constructor's
 * column order, with the text vote count, not the liked flag, under vote.
 */
package com.pelbetia.database;

import android.content.Context;

import com.pelbetia.model.FeedModel;

public class DBbookmark extends EntryTable {

    public DBbookmark(Context context) {
        super(context, "bookmark", "judul", "content", "image", "createby", "type", "vote", "time", "tag");
    }

    public boolean insertData(FeedModel fm) {
        return insert(fm.getId(), fm.getJudul(), fm.getContent(), fm.getImage(), fm.getCreateby(),
                fm.getType(), fm.getVote(), fm.getTime(), fm.getTag());
    }
}
