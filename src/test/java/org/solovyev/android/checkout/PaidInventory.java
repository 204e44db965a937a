package org.solovyev.android.checkout;

import java.util.Collections;

/**
 * Test code alone: the inventory that Play billing would report for the premium product, sold
 * (a SKU) and, when a payload is given, bought with it.
 */
public final class PaidInventory {
    private PaidInventory() {
    }

    public static Inventory.Products of(String productId, String payload) {
        Inventory.Product product = new Inventory.Product(ProductTypes.IN_APP, true);
        product.setSkus(Collections.singletonList(new Sku(ProductTypes.IN_APP, productId, "1.00", null, "Premium", "")));
        if (payload != null) {
            product.setPurchases(Collections.singletonList(new Purchase(productId, "order", "com.elnotor.coloring", 0,
                    Purchase.State.PURCHASED.id, payload, "token", false, "", "")));
        }
        Inventory.Products products = new Inventory.Products();
        products.add(product);
        return products;
    }
}
