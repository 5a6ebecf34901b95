/*
 * Notifies the owner that the search view's close control was pressed.
 */
package co.pridalor.irl.interfaces;

public interface SearchViewInterface {

    void closePressed();
}
