package ai.solsavia.analyse;

/**
 * The callback does nothing by default; subclasses override it only when they need it.
 */
public class ABTestListener {

    /**
     * Invoked when the A/B testing config is received, you can re-get A/B testing value by {@link EmAnalytics#getABTestValue(String, Object)}
     */
    public void onGetABTestConfig() {
    }
}
