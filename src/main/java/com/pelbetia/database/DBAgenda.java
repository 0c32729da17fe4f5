/*
 * Stores ScheduleModel entries in an agenda table; insertData passes fields in the constructor's
 * column order, so reordering one side puts values in the wrong columns.
 */
package com.pelbetia.database;

import android.content.Context;

import com.pelbetia.model.ScheduleModel;

public class DBAgenda extends EntryTable {

    public DBAgenda(Context context) {
        super(context, "agenda", "name", "about", "start_time", "end_time", "image", "venue", "host", "ticket");
    }

    public boolean insertData(ScheduleModel sm) {
        return insert(sm.getId(), sm.getName(), sm.getAbout(), sm.getStartTime(), sm.getEndTime(),
                sm.getImage(), sm.getPlace(), sm.getHost(), sm.getTicket());
    }
}
