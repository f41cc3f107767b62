// Stand-in for the modified android-week-view library's WeekAvailability, written from the app's calls:
// the current week from Sunday, each visible day's events loaded through DayChangeListener (Sunday = 1);
// taps and long presses reach the listeners.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekAvailability extends WeekGrid {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface DayChangeListener {
        List<WeekViewEvent> onDayChange(int day);
    }

    private EventClickListener mEventClickListener;
    private EventLongPressListener mEventLongPressListener;
    private EmptyViewClickListener mEmptyViewClickListener;
    private EmptyViewLongPressListener mEmptyViewLongPressListener;
    private DayChangeListener mDayChangeListener;

    public WeekAvailability(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFirstDay.add(Calendar.DATE, Calendar.SUNDAY - mFirstDay.get(Calendar.DAY_OF_WEEK));
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        mEventLongPressListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        mEmptyViewClickListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        mEmptyViewLongPressListener = listener;
    }

    public void setDayChangeListener(DayChangeListener listener) {
        mDayChangeListener = listener;
    }

    @Override
    List<WeekViewEvent> load() {
        if (mDayChangeListener == null) return null;
        List<WeekViewEvent> events = new ArrayList<>();
        for (int i = 0; i < mDays; i++)
            events.addAll(mDayChangeListener.onDayChange((mFirstDay.get(Calendar.DAY_OF_WEEK) - 1 + i) % 7 + 1));
        return events;
    }

    @Override
    void onTap(WeekViewEvent event, RectF rect, Calendar time) {
        if (event != null) {
            if (mEventClickListener != null) mEventClickListener.onEventClick(event);
        } else if (mEmptyViewClickListener != null) mEmptyViewClickListener.onEmptyViewClicked(time);
    }

    @Override
    void onLong(WeekViewEvent event, Calendar time) {
        if (event != null) {
            if (mEventLongPressListener != null) mEventLongPressListener.onEventLongPress(event);
        } else if (mEmptyViewLongPressListener != null) mEmptyViewLongPressListener.onEmptyViewLongPress(time);
    }
}
