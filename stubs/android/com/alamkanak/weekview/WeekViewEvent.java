// Stand-in for the modified android-week-view library's WeekViewEvent, written from the app's calls.
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent {
    private final long mId;
    private final String mName;
    private final Calendar mStartTime, mEndTime;
    private int mColor;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        mId = id;
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
