package com.renvivel.ycf.kernelctrl.collageComposer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one date that the date texts of a frame or collage show. Every date painter holds the same
 * {@link DateHolder}; picking another date (a tap on a date text opens the picker) changes the
 * text of all of them at once.
 */
public class CollageDatePickerCtrl {

    /** The date shared by the date painters; listeners hear each change. */
    public static class DateHolder {
        private final Calendar calendar = Calendar.getInstance();
        private final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();

        public Calendar getDate() {
            return (Calendar) calendar.clone();
        }

        public void setDate(int year, int month, int dayOfMonth) {
            calendar.set(year, month, dayOfMonth);
            for (Runnable listener : listeners) {
                listener.run();
            }
        }

        public void addListener(Runnable listener) {
            listeners.addIfAbsent(listener);
        }

        public void removeListener(Runnable listener) {
            listeners.remove(listener);
        }

        void reset() {
            calendar.setTimeInMillis(System.currentTimeMillis());
            listeners.clear();
        }
    }

    private final DateHolder datePicker = new DateHolder();

    public DateHolder getDatePicker() {
        return datePicker;
    }

    /** Back to today, for a new frame whose painters are not made yet. */
    public void reset() {
        datePicker.reset();
    }

    /** Opens the platform date picker on the shared date; the chosen date goes to every painter. */
    public void showDatePicker(Context context) {
        final Calendar c = datePicker.getDate();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                datePicker.setDate(year, month, dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
