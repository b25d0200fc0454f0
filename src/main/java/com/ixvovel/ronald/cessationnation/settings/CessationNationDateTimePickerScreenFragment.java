/*
 * Second settings step: shows the quit moment, stored as milliseconds, as a date field and a time
 * field formatted for the device's locale. When the view is built, a stored value greater than
 * zero is used; otherwise the current time is used and written back, so a quit date is stored even
 * if the user changes nothing. Tapping a field opens DatePickerFragment or TimePickerFragment with
 * this fragment as target. Each dialog reaches the screen's dbHelper and formats through that
 * target, replaces only its part of the stored instant, and rewrites its field. Next moves on to
 * the cigarette info screen.
 */
package com.ixvovel.ronald.cessationnation.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import java.text.DateFormat;
import java.util.Calendar;

public class CessationNationDateTimePickerScreenFragment extends Fragment {
    /**
     * Left package-visible so the nested dialog fragments can read and write the quit date through
     * the screen they target.
     */
    DatabaseHelper dbHelper = null;
    private DateFormat df;
    private DateFormat tf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(getActivity(), "userinfo", null, DatabaseHelper.CURRENT_VERSION);
        // Both formats come from the user's system settings, so the same stored instant may
        // display differently across devices.
        df = android.text.format.DateFormat.getDateFormat(getActivity());
        tf = android.text.format.DateFormat.getTimeFormat(getActivity());
    }

    @Override
    public void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_date_time_picker, container, false);

        final Calendar calendar = Calendar.getInstance();
        // Only a value greater than zero counts as a stored quit date; zero or a negative value
        // falls back to now.
        calendar.setTimeInMillis(dbHelper.getQuitDate() > 0 ? dbHelper.getQuitDate() : System.currentTimeMillis());
        // Writes the shown instant back so the stored quit date matches the fields even if Next is
        // pressed without opening either picker.
        dbHelper.setQuitDate(calendar.getTimeInMillis());

        final EditText datePicker = (EditText) view.findViewById(R.id.datePicker);
        final String dateValue = df.format(calendar.getTime());
        datePicker.setText(dateValue);
        datePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment dialogFragment = new DatePickerFragment();
                // The target link is how the dialog finds this screen's view, dbHelper and date
                // format; its request code is not read anywhere.
                dialogFragment.setTargetFragment(CessationNationDateTimePickerScreenFragment.this, 0);
                dialogFragment.show(getFragmentManager(), "datePicker");
            }
        });

        final EditText timePicker = (EditText) view.findViewById(R.id.timePicker);
        final String timeValue = tf.format(calendar.getTime());
        timePicker.setText(timeValue);
        timePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerFragment dialogFragment = new TimePickerFragment();
                dialogFragment.setTargetFragment(CessationNationDateTimePickerScreenFragment.this, 0);
                dialogFragment.show(getFragmentManager(), "timePicker");
            }
        });

        final Button nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Added to the back stack so Back returns here with the stored quit date shown.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new CessationNationCigaretteInfoScreenFragment(),
                                "cigaretteinfo").addToBackStack("cigaretteinfo")
                        .commit();
            }
        });
        return view;
    }

    /**
     * Uses the dbHelper and df of its target fragment, the screen that shows it, so that the
     * framework can create it again on its own.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        TextView dateView;
        CessationNationDateTimePickerScreenFragment screen;

        /**
         * onDateSet writes to this view; onCreateDialog finds it on the screen, also when both
         * are restored.
         */
        public void setDateView(TextView dateView) {
            this.dateView = dateView;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The cast and the getView call below require that the dialog was shown from this
            // screen and that its view still exists.
            screen = (CessationNationDateTimePickerScreenFragment) getTargetFragment();
            setDateView((TextView) screen.getView().findViewById(R.id.datePicker));
            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(screen.dbHelper.getQuitDate() > 0 ? screen.dbHelper.getQuitDate() : System.currentTimeMillis());
            int year = c.get(Calendar.YEAR);
            // Calendar months run from 0, which is the same range DatePickerDialog takes, so no
            // adjustment is needed.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar holder = Calendar.getInstance();
            // Starts from the stored instant so only the day changes. For example, a stored time
            // of 09:30 stays 09:30 on the newly picked day, with its seconds kept.
            holder.setTimeInMillis(screen.dbHelper.getQuitDate() > 0 ? screen.dbHelper.getQuitDate() : System.currentTimeMillis());
            holder.set(Calendar.YEAR, view.getYear());
            holder.set(Calendar.MONTH, view.getMonth());
            holder.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
            screen.dbHelper.setQuitDate(holder.getTimeInMillis());
            dateView.setText(screen.df.format(holder.getTime()));
        }
    }

    /**
     * Uses the dbHelper and tf of its target fragment, like DatePickerFragment.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        TextView timeView;
        CessationNationDateTimePickerScreenFragment screen;

        /**
         * onTimeSet writes to this view; onCreateDialog finds it on the screen.
         */
        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            screen = (CessationNationDateTimePickerScreenFragment) getTargetFragment();
            setTimeView((TextView) screen.getView().findViewById(R.id.timePicker));
            Calendar c = Calendar.getInstance();

            // The dialog opens on the stored hour and minute, or on the current ones when nothing
            // is stored yet.
            c.setTimeInMillis(screen.dbHelper.getQuitDate() > 0 ? screen.dbHelper.getQuitDate() : System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Whether the dialog shows 24-hour or AM/PM follows the device setting.
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    android.text.format.DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar holder = Calendar.getInstance();
            // Keeps the stored year, month and day. Seconds and milliseconds are cleared so the
            // quit moment falls exactly on the chosen minute.
            holder.setTimeInMillis(screen.dbHelper.getQuitDate() > 0 ? screen.dbHelper.getQuitDate() : System.currentTimeMillis());
            holder.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
            holder.set(Calendar.MINUTE, view.getCurrentMinute());
            holder.set(Calendar.SECOND, 0);
            holder.set(Calendar.MILLISECOND, 0);
            screen.dbHelper.setQuitDate(holder.getTimeInMillis());
            timeView.setText(screen.tf.format(holder.getTime()));
        }
    }

}
