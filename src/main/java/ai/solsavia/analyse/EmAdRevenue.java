/*
 * EmAdRevenue collects one ad impression's revenue details through chained setters and reports
 * them as an #ad_impr event. track() queues the work on SingleThreadUtils rather than running it
 * on the caller's thread. The queued task starts from the caller's extra properties, writes the
 * built-in # fields over them, and hands the result to AnalyseManager.trackInternal. Each of the
 * two steps catches and logs its own failure.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.analyse.util.PropertyUtils;
import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.code.StringBuilderUtils;
import ai.solsavia.code.ThrowableLogger;

import org.json.JSONObject;

public class EmAdRevenue {

    /**
     * These are source names a caller can pass to the constructor; track sends the chosen value as
     * #ad_mediation.
     */
    public static final String AD_REVENUE_ADMOB = "AdMob";
    public static final String AD_REVENUE_IRONSOURCE = "ironSource";
    public static final String AD_REVENUE_APPLOVIN_MAX = "AppLovin(MAX)";
    public static final String AD_REVENUE_CHARTBOOST = "Chartboost";
    public static final String AD_REVENUE_UNITY = "Unity";
    public static final String AD_REVENUE_PUBLISHER = "Publisher";
    public static final String AD_REVENUE_ADMOST = "Admost";

    /**
     * This is the only field fixed at construction; every other field is changed through setters
     * that return this, so calls can be chained.
     */
    private final String mAdSource;
    private String mAdUnitId;
    private String mAdFormat;
    private String mAdNetwork;
    private String mAdPlacementId;
    private String mAdInstanceId;
    private String mAdInstanceName;
    private String mAdPrecision;
    private double mRevenue;
    /**
     * Defaults to USD until setRevenue runs; setRevenue always replaces both amount and currency,
     * so a null currency there drops #currency from the event.
     */
    private String mCurrency = "USD";
    private JSONObject mExtraProperties;

    public EmAdRevenue(String adSource) {
        mAdSource = adSource;
    }

    public EmAdRevenue setAdFormat(String adFormat) {
        mAdFormat = adFormat;
        return this;
    }

    public EmAdRevenue setAdInstanceId(String adInstanceId) {
        mAdInstanceId = adInstanceId;
        return this;
    }

    public EmAdRevenue setAdInstanceName(String adInstanceName) {
        mAdInstanceName = adInstanceName;
        return this;
    }

    public EmAdRevenue setAdNetwork(String adNetwork) {
        mAdNetwork = adNetwork;
        return this;
    }

    public EmAdRevenue setAdPlacementId(String adPlacementId) {
        mAdPlacementId = adPlacementId;
        return this;
    }

    public EmAdRevenue setAdPrecision(String adPrecision) {
        mAdPrecision = adPrecision;
        return this;
    }

    public EmAdRevenue setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    public EmAdRevenue setExtra(JSONObject properties) {
        mExtraProperties = properties;
        return this;
    }

    /**
     * @param revenue  ad revenue amount
     * @param currency the currency code of the revenue
     */
    public EmAdRevenue setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
        return this;
    }

    @Override
    public String toString() {
        return StringBuilderUtils.of("EmAdRevenue{adSource=").append(mAdSource)
                .append(", revenue=").append(mRevenue)
                .append(", adCurrency='").append(mCurrency).append('\'')
                .append(", adUnitId='").append(mAdUnitId).append('\'')
                .append(", adFormat='").append(mAdFormat).append('\'')
                .append(", adNetwork='").append(mAdNetwork).append('\'')
                .append(", adPlacementId='").append(mAdPlacementId).append('\'')
                .append(", adInstanceId='").append(mAdInstanceId).append('\'')
                .append(", adInstanceName='").append(mAdInstanceName).append('\'')
                .append(", adPrecision='").append(mAdPrecision).append('\'')
                .append(", properties='").append(mExtraProperties).append('\'')
                .append('}').toString();
    }

    /**
     * Returns at once; the event is built and sent later on the SingleThreadUtils thread.
     */
    public void track() {
        // The lambda reads the fields when the task runs, not when track is called, so setter
        // calls made after track but before the task starts appear in the event.
        SingleThreadUtils.execute(() -> {
            JSONObject properties = null;
            try {
                // Extras are handled through what cloneJson returns rather than mExtraProperties
                // directly, and are filtered with the # prefix, the same prefix every built-in key
                // below uses.
                properties = JsonUtils.cloneJson(mExtraProperties);
                PropertyUtils.filterProperties(properties, "#");
            } catch (Throwable t) {
                ThrowableLogger.logWarning(t, StringBuilderUtils.of("track AdImpression error: "));
            }
            // A failure in the first block does not cancel the event: if cloneJson threw,
            // properties is still null and a fresh object is built, so the event carries only the
            // built-in fields.
            try {
                if (properties == null) {
                    properties = new JSONObject();
                }
                // Built-in fields are written after the extras, so a same-named extra key is
                // overwritten. With org.json, putting a null value removes the key, so unset
                // fields are absent rather than null. A NaN or infinite revenue makes put throw;
                // the catch below then logs it and trackInternal is never reached.
                properties.put("#ad_mediation", mAdSource);
                properties.put("#em_revenue", mRevenue);
                properties.put("#currency", mCurrency);
                properties.put("#ad_unit_id", mAdUnitId);
                properties.put("#ad_format", mAdFormat);
                properties.put("#ad_network", mAdNetwork);
                properties.put("#ad_placement_id", mAdPlacementId);
                properties.put("#ad_instance_id", mAdInstanceId);
                properties.put("#ad_instance_name", mAdInstanceName);
                properties.put("#ad_precision", mAdPrecision);
                AnalyseManager.getInstance().trackInternal("#ad_impr", properties);
            } catch (Throwable t) {
                ThrowableLogger.logWarning(t, StringBuilderUtils.of("track AdImpression error: "));
            }
        });
    }
}
