/*
 * Drives a calendar panel for choosing a date or date range and turns the choice into start and
 * end timestamp strings. init only inflates the layout; openSetDate does the work on a passed
 * view. It shows that view, sizes the calendar to the screen, preselects dates from the stored
 * start and end strings, and wires the submit button. On submit, the selection becomes two
 * strings, keeping the stored start time when startTimeSet is true and otherwise using 23:59:59 of
 * each day. These are handed to block.didSelectDates, and then the panel is hidden.
 */
package co.pridalor.irl.view_objects;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.imported_frameworks.CalendarPickerView.CalendarPickerView;
import co.pridalor.irl.interfaces.CalendarPickerViewInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ComponentInviteSetDate extends RelativeLayout {

    public ComponentTopInviteTool componentTopInviteTool;

    public ComponentInviteSetDate(Context context) {
        super(context);
        init();
    }

    public ComponentInviteSetDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComponentInviteSetDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.component_invite_set_dates, this);

        componentTopInviteTool = (ComponentTopInviteTool) findViewById(R.id.componentTopInviteTool);
    }

    /**
     * The calendar and submit button are looked up inside componentInviteSetDate, not in this
     * view, so the passed view must contain the calendarView and buttonSubmit ids. When
     * startTimeSet is true, serverStartDate also supplies the time of day for the result.
     */
    public void openSetDate(
                            final View componentInviteSetDate,
                            final CalendarPickerView.SelectionMode selectionMode,
                            final Activity activity,
                            final String serverStartDate,
                            final String serverEndDate,
                            final boolean startTimeSet,
                            final CalendarPickerViewInterface block) {

        final Button buttonSubmit = (Button) componentInviteSetDate.findViewById(R.id.buttonSubmit);
        DeviceHelper.hideKeyboard(activity);
        componentInviteSetDate.setVisibility(View.VISIBLE);

        final CalendarPickerView dialogView = (CalendarPickerView) componentInviteSetDate.findViewById(R.id.calendarView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogView.getLayoutParams();

        // Sizes the calendar for six and a half rows of square day cells, each one seventh of the
        // window width. A 1080 px window gives 154 px cells and a height of 154 × 6 + 77 = 1001
        // px.
        int dayWidth = DeviceHelper.getWindowWidth(activity) / 7;
        layoutParams.height = (dayWidth * 6) + (dayWidth / 2);
        dialogView.setLayoutParams(layoutParams);

        buttonSubmit.setVisibility(View.VISIBLE);

        componentInviteSetDate.setVisibility(View.VISIBLE);

        // Labels the button from the calendar's current selection; the date listener below
        // refreshes it on each later select or unselect.
        setSubmitButtonForCalendar(dialogView, buttonSubmit, activity);

        // The selectable range runs from now to two years ahead.
        Calendar plusTwoYears = Calendar.getInstance();
        plusTwoYears.add(Calendar.YEAR, 2);

        // A fresh calendar with only today selected is used when there is no stored start, when
        // single mode is requested, or when the start holds DateHelper.SOON_DB_DATE. The null test
        // comes first, so equals is never called on null.
        if(serverStartDate == null ||
                selectionMode == CalendarPickerView.SelectionMode.SINGLE ||
                serverStartDate.equals(DateHelper.SOON_DB_DATE)) {
            dialogView.init(new Date(), plusTwoYears.getTime())
                    .inMode(selectionMode);

            Date today = DateHelper.getLastMomentOfToday();
            dialogView.selectDate(today);
        } else {
            // Range mode with a real stored start: the preselection is built from the stored
            // dates.
            ArrayList<Date> selectedDates = new ArrayList<>();

            // When start equals end, the same day is added twice so the selection spans that
            // single day. A day already in the past is moved to the start of today, because the
            // calendar's range begins now.
            if(serverStartDate.equals(serverEndDate)) {
                Date startDate = DateHelper.getLocalDateFromUTCString(serverStartDate);
                Date today = DateHelper.getTodayStartOfDay();
                if(startDate.before(today)) {
                    startDate = today;
                }

                selectedDates.add(startDate);
                selectedDates.add(startDate);
            } else {
                Date startDate = DateHelper.getLocalDateFromUTCString(serverStartDate);
                Date endDate   = DateHelper.getLocalDateFromUTCString(serverEndDate);

                Date today = DateHelper.getTodayStartOfDay();

                // A start or end already in the past is moved to the start of today, because the
                // calendar's range begins now.
                if(startDate.before(today)) {
                    selectedDates.add(today);
                } else {
                    selectedDates.add(startDate);
                }

                selectedDates.add(endDate.before(today) ? today : endDate);
            }

            // withSelectedDates receives either two copies of one day or a start and an end, each
            // moved up to today if already past.
            dialogView.init(new Date(), plusTwoYears.getTime())
                    .inMode(selectionMode)
                    .withSelectedDates(selectedDates);
        }

        // Every select or unselect relabels the submit button.
        dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                setSubmitButtonForCalendar(dialogView, buttonSubmit, activity);
            }

            @Override
            public void onDateUnselected(Date date) {
                setSubmitButtonForCalendar(dialogView, buttonSubmit, activity);
            }
        });

        buttonSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, the panel stays open and block is not called.
                if(dialogView.getSelectedDates().size() == 0) {
                    return;
                }

                Date startDate = null;
                Date endDate = null;

                // A single selected date leaves endDate null, which the branches below treat as a
                // one-day choice. Otherwise the first and last entries of the selection bound the
                // range.
                if(dialogView.getSelectedDates().size() == 1) {
                    startDate = dialogView.getSelectedDates().get(0);
                } else {
                    startDate = dialogView.getSelectedDates().get(0);
                    endDate   = dialogView.getSelectedDates().get(dialogView.getSelectedDates().size() - 1);
                }

                // With startTimeSet, each chosen day is passed to mergeDateWithTime together with
                // serverStartDate, which carries the stored start time.
                if(startTimeSet) {
                    if(startDate != null && endDate != null) {
                        String startDateString = DateHelper.DB_DATE_FORMAT().format(startDate);
                        String endDateString   = DateHelper.DB_DATE_FORMAT().format(endDate);

                        // A start and end on the same day both get the stored start time, so a
                        // two-entry selection of one day is reported like a single date.
                        if(startDateString.equals(endDateString)) {
                            block.didSelectDates(
                                    DateHelper.mergeDateWithTime(startDateString, serverStartDate),
                                    DateHelper.mergeDateWithTime(endDateString, serverStartDate)
                            );
                        } else {
                            // For a multi-day range, the end day is merged with the 23:59:59 time
                            // string and passed through getUTCStringFromString. The start keeps
                            // its merged stored time without that conversion.
                            String endDateWithTime = "0000-00-00 23:59:59";
                            String endTimestamp = DateHelper.mergeDateWithTime(endDateString, endDateWithTime);
                            block.didSelectDates(
                                    DateHelper.mergeDateWithTime(startDateString, serverStartDate),
                                    DateHelper.getUTCStringFromString(endTimestamp)
                            );
                        }
                    } else {
                        // Single date: start and end are the same string, that day merged with
                        // serverStartDate.
                        String startDateString = DateHelper.DB_DATE_FORMAT().format(startDate);
                        block.didSelectDates(
                                DateHelper.mergeDateWithTime(startDateString, serverStartDate),
                                DateHelper.mergeDateWithTime(startDateString, serverStartDate)
                        );
                    }
                } else {
                    // Without a start time, each endpoint is its day merged with the 23:59:59
                    // string and passed through getUTCStringFromString, so a single date yields
                    // the same string twice.
                    String endDateWithTime = "0000-00-00 23:59:59";

                    if(startDate != null && endDate != null) {

                        String startTimestamp = DateHelper.mergeDateWithTime(DateHelper.DB_DATE_FORMAT().format(startDate), endDateWithTime);
                        String endTimestamp   = DateHelper.mergeDateWithTime(DateHelper.DB_DATE_FORMAT().format(endDate), endDateWithTime);

                        block.didSelectDates(
                                DateHelper.getUTCStringFromString(startTimestamp),
                                DateHelper.getUTCStringFromString(endTimestamp)
                        );
                    } else {
                        String startTimestamp = DateHelper.mergeDateWithTime(DateHelper.DB_DATE_FORMAT().format(startDate), endDateWithTime);
                        block.didSelectDates(
                                DateHelper.getUTCStringFromString(startTimestamp),
                                DateHelper.getUTCStringFromString(startTimestamp)
                        );
                    }
                }


                // The panel is hidden only after block has received the dates.
                componentInviteSetDate.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Labels the button by selection count: one date gives "Set Date", more than one gives "Set
     * Dates", and none gives "Set Date(s)".
     */
    private void setSubmitButtonForCalendar(CalendarPickerView dialogView, Button buttonSubmit, Activity activity) {
        final List<Date> selectedDates = dialogView.getSelectedDates();

        if(selectedDates.size() == 1) {
            buttonSubmit.setText("Set Date");
        } else if(selectedDates.size() > 1) {
            buttonSubmit.setText("Set Dates");
        } else {
            buttonSubmit.setText("Set Date(s)");
        }
    }
}
