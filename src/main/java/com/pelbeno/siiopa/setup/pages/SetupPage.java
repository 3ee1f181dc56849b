/*
 * Base for wizard pages that check their input and write it into a shared JSON model.
 */
package com.pelbeno.siiopa.setup.pages;

import com.pelbeno.siiopa.setup.wizard.WizardStep;

import org.json.JSONObject;

public abstract class SetupPage extends WizardStep {

    /**
     * Subclasses write their fields into the model and return true, or return false to keep the
     * page incomplete.
     */
    public abstract boolean updateModel(JSONObject model);

    public void next() {

    }
}
