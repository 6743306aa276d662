/*
 * Immutable one-flag holder that Gson serialises as {"freeTrial": value}; PurchaseHelper sends it
 * as the billing profile id.
 */
package app.billing.purchase;

import com.google.gson.annotations.SerializedName;

public class FreeTrialInfo {
    @SerializedName("freeTrial")
    private final boolean freeTrial;

    public FreeTrialInfo(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }

    public boolean getFreeTrial() {
        return freeTrial;
    }
}
