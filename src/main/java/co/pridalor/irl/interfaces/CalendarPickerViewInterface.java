/*
 * Receives a chosen start and end date, both passed as strings.
 */
package co.pridalor.irl.interfaces;

public interface CalendarPickerViewInterface {

    void didSelectDates(String startDate, String endDate);
}
