package com.pelbeno.siiopa.setup.wizard;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.setup.wizard.infrastructure.Bus;
import com.pelbeno.siiopa.setup.wizard.infrastructure.Disposable;
import com.pelbeno.siiopa.setup.wizard.infrastructure.Subscriber;
import com.pelbeno.siiopa.setup.wizard.infrastructure.events.StepCompletedEvent;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextManager;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Hosts a wizard: the flow that onSetup gives, shown a step at a time in the view with id
 * step_container of the subclass' layout. Leaving a step saves its @ContextVariable fields into
 * the wizard's context, and entering one fills its fields from there.
 */
public abstract class WizardFragment extends Fragment {

	private static final String STATE_POSITION = "wizard_position";
	private static final String STATE_CONTEXT = "wizard_context";

	protected Wizard wizard;

	public abstract WizardFlow onSetup();

	/**
	 * Called when the last step is completed and the wizard is told to go on.
	 */
	public abstract void onWizardComplete();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wizard = new Wizard(onSetup());
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CONTEXT)) {
			wizard.currentPosition = savedInstanceState.getInt(STATE_POSITION);
			wizard.contextManager.setContext(savedInstanceState.getBundle(STATE_CONTEXT));
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if (wizard.currentStep != null) {
			wizard.contextManager.persistStepContext(wizard.currentStep);
		}
		outState.putInt(STATE_POSITION, wizard.currentPosition);
		outState.putBundle(STATE_CONTEXT, wizard.contextManager.getContext());
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		wizard.showCurrentStep();
	}

	@Override
	public void onDestroy() {
		wizard.dispose();
		super.onDestroy();
	}

	/**
	 * Moves through the flow and keeps track of the completed steps.
	 */
	protected class Wizard implements Subscriber, Disposable {
		private final WizardFlow flow;
		private final ContextManager contextManager = new BundleContextManager();
		private int currentPosition;
		private WizardStep currentStep;

		Wizard(WizardFlow flow) {
			this.flow = flow;
			Bus.getInstance().register(this, StepCompletedEvent.class);
		}

		@Override
		public void receive(Object event) {
			StepCompletedEvent stepEvent = (StepCompletedEvent) event;
			if (stepEvent.getStep() == currentStep) {
				flow.setStepCompleted(currentPosition, stepEvent.isStepCompleted());
			}
		}

		@Override
		public void dispose() {
			Bus.getInstance().unregister(this);
		}

		public WizardStep getCurrentStep() {
			return currentStep;
		}

		public boolean isFirstStep() {
			return currentPosition == 0;
		}

		public boolean isLastStep() {
			return currentPosition == flow.getStepsCount() - 1;
		}

		/**
		 * A required step must have been completed first. Past the last step the wizard is
		 * complete.
		 */
		public void goNext() {
			if (flow.isStepRequired(currentPosition) && !flow.isStepCompleted(currentPosition)) {
				return;
			}
			contextManager.persistStepContext(currentStep);
			if (isLastStep()) {
				onWizardComplete();
				return;
			}
			currentPosition++;
			showCurrentStep();
		}

		public void goBack() {
			if (isFirstStep()) {
				return;
			}
			contextManager.persistStepContext(currentStep);
			currentPosition--;
			showCurrentStep();
		}

		void showCurrentStep() {
			try {
				currentStep = flow.getStepClass(currentPosition).newInstance();
			} catch (IllegalAccessException | java.lang.InstantiationException e) {
				throw new IllegalStateException("Cannot create wizard step " + flow.getStepClass(currentPosition), e);
			}
			contextManager.loadStepContext(currentStep);
			getChildFragmentManager().beginTransaction().replace(R.id.step_container, currentStep).commit();
		}
	}

	/**
	 * Keeps the @ContextVariable fields in a Bundle by field name, so steps share the values of
	 * fields named alike.
	 */
	private static class BundleContextManager implements ContextManager {
		private Bundle context = new Bundle();

		@Override
		public Bundle getContext() {
			return context;
		}

		@Override
		public void setContext(Bundle context) {
			this.context = context;
		}

		@Override
		public void persistStepContext(Fragment step) {
			for (Field field : step.getClass().getDeclaredFields()) {
				if (field.isAnnotationPresent(ContextVariable.class)) {
					field.setAccessible(true);
					try {
						context.putSerializable(field.getName(), (Serializable) field.get(step));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}

		@Override
		public void loadStepContext(Fragment step) {
			for (Field field : step.getClass().getDeclaredFields()) {
				if (field.isAnnotationPresent(ContextVariable.class) && context.containsKey(field.getName())) {
					field.setAccessible(true);
					try {
						field.set(step, context.get(field.getName()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
