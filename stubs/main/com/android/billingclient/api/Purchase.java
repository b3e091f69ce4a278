// Stand-in for the Play store's billing: an owned purchase, and the list of them that a query gives.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku;

    /**
     * Built from a bare SKU, unlike the library's JSON-and-signature constructor.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
