/*
 * Event carrying a wizard step and whether it was completed; both values are set only by the
 * constructor and read through the getters.
 */
package com.pelbeno.siiopa.setup.wizard.infrastructure.events;

import com.pelbeno.siiopa.setup.wizard.WizardStep;

public class StepCompletedEvent {
    private boolean mIsStepCompleted;
    private WizardStep mWizardStep;

    public StepCompletedEvent(boolean isStepCompleted, WizardStep step) {
        mIsStepCompleted = isStepCompleted;
        mWizardStep = step;
    }

    public boolean isStepCompleted() {
        return mIsStepCompleted;
    }

    public WizardStep getStep() {
        return mWizardStep;
    }
}
