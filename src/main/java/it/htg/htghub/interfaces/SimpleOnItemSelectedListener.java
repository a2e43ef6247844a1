/*
 * Base selection listener whose empty onNothingSelected leaves subclasses only onItemSelected to
 * implement.
 */
package it.htg.htghub.interfaces;

import android.widget.AdapterView;

public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

}
