package com.pelbeno.siiopa.setup.wizard;

import androidx.fragment.app.Fragment;

import com.pelbeno.siiopa.setup.wizard.infrastructure.Bus;
import com.pelbeno.siiopa.setup.wizard.infrastructure.events.StepCompletedEvent;

/**
 * One page of a wizard. Its fields marked @ContextVariable are shared through the wizard's context
 * with the other steps' fields of the same name.
 */
public abstract class WizardStep extends Fragment {

	/**
	 * Tells the wizard that this step is done, so it may move past it.
	 */
	public void notifyCompleted() {
		Bus.getInstance().post(new StepCompletedEvent(true, this));
	}
}
