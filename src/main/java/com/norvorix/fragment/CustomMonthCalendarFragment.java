package com.norvorix.fragment;

import android.support.v4.content.ContextCompat;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import hirondelle.date4j.DateTime;

/**
 * The month view. Background colours may be set by resource id before the fragment is attached;
 * they turn into drawables once it is, before the date cells read them. The last one set for a day wins.
 */
public class CustomMonthCalendarFragment extends CaldroidFragment {

    private final Map<DateTime, Integer> backgroundResourceForDay = new HashMap<>();

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        backgroundResourceForDay.put(CalendarHelper.convertDateToDateTime(date), backgroundRes);
    }

    @Override
    public Map<String, Object> getCaldroidData() {
        if (getActivity() != null) {
            for (Map.Entry<DateTime, Integer> entry : backgroundResourceForDay.entrySet())
                setBackgroundDrawableForDateTime(ContextCompat.getDrawable(getActivity(), entry.getValue()), entry.getKey());
            backgroundResourceForDay.clear();
        }
        return super.getCaldroidData();
    }
}
