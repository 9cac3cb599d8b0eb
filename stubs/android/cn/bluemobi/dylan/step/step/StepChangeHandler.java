/*
 * Stand-in for the step-counter library's StepChangeHandler (outside code that cannot be had):
 * told today's step count each time it changes.
 */
package cn.bluemobi.dylan.step.step;

public interface StepChangeHandler {
    void onStepChange(int curStep);
}
