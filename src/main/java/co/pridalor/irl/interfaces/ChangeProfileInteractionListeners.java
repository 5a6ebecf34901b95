/*
 * Callbacks that screens call on their host: marking buttons enabled or disabled, selecting a
 * rounded pill, handling a skip option, placing a button in a ConstraintLayout with a bottom
 * margin, and ending the gender, school and grade steps. getAllSchools is the only method here
 * that returns data, a list of School objects.
 */
package co.pridalor.irl.interfaces;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import co.pridalor.irl.models.School;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseTextView;

import java.util.ArrayList;

public interface ChangeProfileInteractionListeners {

    void setBackButton(View view);

    void buttonDisabled(BaseButton button);
    void buttonEnabled(BaseButton button);
    void roundedWhitePillButtonSelected(ConstraintLayout pill);
    void skipOption(BaseTextView skipButton);
    void onEndChooseGender();
    void buttonPosition(BaseButton button, ConstraintLayout rootView, int bottomMargin);

    ArrayList<School> getAllSchools();
    void onChooseGradeActionDone();
    void onEndSchoolAndGradeSelection();
    void chooseGrade();
    void cantFindSchool();
}
