package quanovex.biz.pushupcounter.workout.manual;

/**
 * Empty abstract class with no fields or methods that cannot be instantiated directly.
 */
public abstract class ManualWorkoutBase {
}
