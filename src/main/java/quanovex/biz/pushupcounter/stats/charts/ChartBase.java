package quanovex.biz.pushupcounter.stats.charts;

/**
 * Empty abstract class with no fields or methods that cannot be instantiated directly.
 */
public abstract class ChartBase {
}
