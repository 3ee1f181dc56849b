/*
 * Holds a fixed, ordered list of wizard step classes built through Builder, each with a required
 * flag. It also keeps a completed flag per step that starts false. The lists share positions, so
 * index i means the same step in every getter. Positions outside 0 to count minus one make the
 * getters throw.
 */
package com.pelbeno.siiopa.setup.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a wizard in order, whether each must be completed before moving on, and whether it
 * has been.
 */
public class WizardFlow {

	private final List<Class<? extends WizardStep>> stepClasses;
	private final List<Boolean> required;
	/**
	 * Sized once from the step count at construction.
	 */
	private final boolean[] completed;

	/**
	 * Builder adds to both lists together, so they always have the same length.
	 */
	private WizardFlow(List<Class<? extends WizardStep>> stepClasses, List<Boolean> required) {
		this.stepClasses = stepClasses;
		this.required = required;
		this.completed = new boolean[stepClasses.size()];
	}

	public int getStepsCount() {
		return stepClasses.size();
	}

	public Class<? extends WizardStep> getStepClass(int position) {
		return stepClasses.get(position);
	}

	public boolean isStepRequired(int position) {
		return required.get(position);
	}

	public boolean isStepCompleted(int position) {
		return completed[position];
	}

	public void setStepCompleted(int position, boolean stepCompleted) {
		completed[position] = stepCompleted;
	}

	public static class Builder {
		private final List<Class<? extends WizardStep>> stepClasses = new ArrayList<>();
		private final List<Boolean> required = new ArrayList<>();

		public Builder addStep(Class<? extends WizardStep> stepClass, boolean isRequired) {
			stepClasses.add(stepClass);
			required.add(isRequired);
			return this;
		}

		public WizardFlow create() {
			// An empty flow is refused; with no steps, position 0 would not exist.
			if (stepClasses.isEmpty()) {
				throw new IllegalStateException("A wizard needs at least one step.");
			}
			return new WizardFlow(stepClasses, required);
		}
	}
}
