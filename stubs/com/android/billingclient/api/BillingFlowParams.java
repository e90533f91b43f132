// Stand-in for Google Play Billing (billing service, not rebuilt): what a purchase flow is for (the stand-in ends every flow unpaid).
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            // The argument is ignored in this stub; the library's builder keeps the SKU details
            // for the flow.
            return this;
        }

        public Builder setOldSku(String oldSku) {
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
