// Stand-in for the modified android-week-view library's WeekView, written from the app's calls:
// loads the months around its first visible day through MonthChangeListener; taps and swipes in the
// grid reach the listeners, a swipe on the header moves by the number of visible days.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WeekView extends WeekGrid {

    public interface MonthChangeListener {
        List<WeekViewEvent> onMonthChange(int newYear, int newMonth, boolean thisMonth);
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);

        void onEventSwipe(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);

        void onEmptyViewSwiped(Calendar time);
    }

    public interface ChangeBackgroundListener {
        void changeBackground();
    }

    private MonthChangeListener mMonthChangeListener;
    private EventClickListener mEventClickListener;
    private EmptyViewClickListener mEmptyViewClickListener;
    private ChangeBackgroundListener mBackgroundListener;
    private boolean mFromMonthView;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        mEmptyViewClickListener = listener;
    }

    public void setmBackgroundListener(ChangeBackgroundListener listener) {
        mBackgroundListener = listener;
    }

    public void setFromMonthView(boolean fromMonthView) {
        mFromMonthView = fromMonthView;
    }

    public void setTextSize(int size) {
        mText.setTextSize(size);
        invalidate();
    }

    public void setEventTextSize(int size) {
        mEventText.setTextSize(size);
        invalidate();
    }

    public void goToToday() {
        goToDate(Calendar.getInstance());
    }

    // A move after the week view was left for the month view makes this a day view: the activity is told.
    public void goToDate(Calendar date) {
        mFirstDay = midnight(date);
        reload();
        if (mFromMonthView && mBackgroundListener != null) mBackgroundListener.changeBackground();
    }

    // The first visible day's month first (thisMonth true), then the months before and after it.
    @Override
    List<WeekViewEvent> load() {
        if (mMonthChangeListener == null) return null;
        Set<WeekViewEvent> events = new LinkedHashSet<>();
        for (int offset : new int[]{0, -1, 1}) {
            Calendar month = (Calendar) mFirstDay.clone();
            month.add(Calendar.MONTH, offset);
            events.addAll(mMonthChangeListener.onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, offset == 0));
        }
        return new ArrayList<>(events);
    }

    @Override
    void onTap(WeekViewEvent event, RectF rect, Calendar time) {
        if (event != null) {
            if (mEventClickListener != null) mEventClickListener.onEventClick(event, rect);
        } else if (mEmptyViewClickListener != null) mEmptyViewClickListener.onEmptyViewClicked(time);
    }

    @Override
    void onSwipe(boolean header, WeekViewEvent event, RectF rect, Calendar time, int direction) {
        if (header) {
            Calendar day = (Calendar) mFirstDay.clone();
            day.add(Calendar.DATE, direction * mDays);
            goToDate(day);
        } else if (event != null) {
            if (mEventClickListener != null) mEventClickListener.onEventSwipe(event, rect);
        } else if (mEmptyViewClickListener != null) mEmptyViewClickListener.onEmptyViewSwiped(time);
    }
}
