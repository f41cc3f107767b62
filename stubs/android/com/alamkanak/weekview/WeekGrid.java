// Stand-in for the modified android-week-view library, written from the app's calls: the part shared by
// WeekView and WeekAvailability (hour grid of the visible days, their events, taps, long presses, swipes).
// Geometry in px (d = display density): header 48d high, time column 48d wide, an hour 60d high,
// each day's column (width - 48d) / visible days wide.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

abstract class WeekGrid extends View {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG), mEventText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLine = new Paint(), mFill = new Paint();
    private final float mHeader, mTimeWidth, mHourHeight;
    private final GestureDetector mDetector;
    private final RectF mHit = new RectF();
    private List<WeekViewEvent> mEvents = new ArrayList<>();
    private boolean mLoaded;
    private int mStart = 0, mEnd = 24 * 60;
    private float mTopMinute;
    Calendar mFirstDay = midnight(Calendar.getInstance());
    int mDays = 1;

    /**
     * This stub reads no styling attributes from attrs and fixes its sizes from the display
     * density, unlike the library's week view, which takes hour height, header size and text sizes
     * from the layout's attributes.
     */
    WeekGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        mHeader = 48 * d;
        mTimeWidth = 48 * d;
        mHourHeight = 60 * d;
        mText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mText.setColor(Color.DKGRAY);
        mEventText.setTextSize(mText.getTextSize());
        mEventText.setColor(Color.WHITE);
        mLine.setColor(Color.LTGRAY);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar time = getTimeFromPoint(e.getX(), e.getY());
                if (time != null) onTap(eventAt(e.getX(), e.getY()), new RectF(mHit), time);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Calendar time = getTimeFromPoint(e.getX(), e.getY());
                if (time != null) onLong(eventAt(e.getX(), e.getY()), time);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (Math.abs(dy) <= Math.abs(dx)) return false;
                mTopMinute = top() + dy * 60 / mHourHeight;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || Math.abs(vx) <= Math.abs(vy)) return false;
                Calendar time = getTimeFromPoint(e1.getX(), e1.getY());
                boolean header = e1.getY() < mHeader;
                if (time == null && !header) return false;
                onSwipe(header, time == null ? null : eventAt(e1.getX(), e1.getY()), new RectF(mHit), time, vx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    abstract List<WeekViewEvent> load();

    abstract void onTap(WeekViewEvent event, RectF rect, Calendar time);

    void onLong(WeekViewEvent event, Calendar time) {
    }

    void onSwipe(boolean header, WeekViewEvent event, RectF rect, Calendar time, int direction) {
    }

    static Calendar midnight(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int minutes(String hms, int round) {
        String[] p = hms.split(":");
        return (Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]) + round) / 60;
    }

    private static long dayNumber(Calendar c) {
        return Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), DAY);
    }

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    public void setNumberOfVisibleDays(int days) {
        mDays = days;
        invalidate();
    }

    public void setmStartMinute(String time) {
        mStart = minutes(time, 0);
        invalidate();
    }

    public void setmEndMinute(String time) {
        mEnd = minutes(time, 59);
        invalidate();
    }

    public int getmStartMinute() {
        return mStart;
    }

    public void goToHour(double hour) {
        mTopMinute = (float) (hour * 60);
        invalidate();
    }

    public void notifyDatasetChanged() {
        List<WeekViewEvent> events = load();
        if (events != null) {
            mEvents = events;
            mLoaded = true;
        }
        invalidate();
    }

    void reload() {
        if (mLoaded) notifyDatasetChanged();
        else invalidate();
    }

    public Calendar getTimeFromPoint(float x, float y) {
        int column = (int) ((x - mTimeWidth) / columnWidth());
        float minute = top() + (y - mHeader) * 60 / mHourHeight;
        if (x < mTimeWidth || x >= getWidth() || y < mHeader || y >= getHeight() || column >= mDays || minute >= mEnd)
            return null;
        Calendar time = (Calendar) mFirstDay.clone();
        time.add(Calendar.DATE, column);
        time.set(Calendar.HOUR_OF_DAY, (int) minute / 60);
        time.set(Calendar.MINUTE, (int) minute % 60);
        return time;
    }

    private float columnWidth() {
        return (getWidth() - mTimeWidth) / mDays;
    }

    private float top() {
        return Math.max(mStart, Math.min(mTopMinute, mEnd - (getHeight() - mHeader) * 60 / mHourHeight));
    }

    private float y(float minute) {
        return mHeader + (minute - top()) * mHourHeight / 60;
    }

    private boolean rectOf(WeekViewEvent event, RectF rect) {
        int column = (int) (dayNumber(event.getStartTime()) - dayNumber(mFirstDay));
        if (column < 0 || column >= mDays) return false;
        int start = minuteOfDay(event.getStartTime());
        long length = (event.getEndTime().getTimeInMillis() - event.getStartTime().getTimeInMillis()) / 60000;
        float left = mTimeWidth + column * columnWidth();
        rect.set(left + 1, y(start), left + columnWidth() - 1, y(Math.min(24 * 60, start + length)));
        return true;
    }

    private WeekViewEvent eventAt(float x, float y) {
        for (int i = mEvents.size() - 1; i >= 0; i--)
            if (rectOf(mEvents.get(i), mHit) && mHit.contains(x, y)) return mEvents.get(i);
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mLoaded) notifyDatasetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, mHeader, getWidth(), getHeight());
        for (int hour = (mStart + 59) / 60; hour * 60 <= mEnd; hour++) {
            float y = y(hour * 60);
            canvas.drawLine(mTimeWidth, y, getWidth(), y, mLine);
            canvas.drawText(String.format(Locale.US, "%02d:00", hour), 4, y + mText.getTextSize(), mText);
        }
        canvas.clipRect(mTimeWidth, mHeader, getWidth(), getHeight());
        RectF rect = new RectF();
        for (WeekViewEvent event : mEvents) {
            if (!rectOf(event, rect)) continue;
            mFill.setColor(event.getColor() == 0 ? Color.GRAY : event.getColor());
            canvas.drawRect(rect, mFill);
            canvas.save();
            canvas.clipRect(rect);
            // Each event's name is drawn here as a single line cut off at the edge of its box,
            // unlike the library, which lays the text out over several lines inside the event's
            // rectangle.
            canvas.drawText(event.getName(), rect.left + 4, rect.top + mEventText.getTextSize(), mEventText);
            canvas.restore();
        }
        canvas.restore();
        SimpleDateFormat format = new SimpleDateFormat(mDays == 1 ? "EEEE d MMM" : "EEE d", Locale.getDefault());
        Calendar day = (Calendar) mFirstDay.clone();
        for (int i = 0; i < mDays; i++, day.add(Calendar.DATE, 1)) {
            float x = mTimeWidth + i * columnWidth();
            canvas.drawLine(x, 0, x, getHeight(), mLine);
            canvas.drawText(format.format(day.getTime()), x + 4, (mHeader + mText.getTextSize()) / 2, mText);
        }
        canvas.drawLine(0, mHeader, getWidth(), mHeader, mLine);
    }
}
