/*
 * Extends the base show step: once it runs, the layout must contain R.id.tooltip, which becomes
 * view, before the layout is added to the root.
 */
package co.pridalor.irl.view_objects.tooltips;

import co.pridalor.irl.R;
import co.pridalor.irl.view_objects.BaseViewShower;

public abstract class BaseTooltip extends BaseViewShower {

    protected void show(){
        super.show();

        view = layout.findViewById(R.id.tooltip);
        if(view == null){
            throw new RuntimeException("Must include a modal in the layout ->  R.id.tooltip");
        }

        addLayoutToRoot();
    }

}
