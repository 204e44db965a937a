/*
 * Handles in-app purchase of a single premium product through the Checkout billing library, as one
 * eagerly created singleton. initialize connects billing with a public key rebuilt at runtime,
 * starts an app-wide checkout for the product and loads the inventory; when it loads, the in-app
 * product is cached, purchasable is set and observers are notified. purchase opens a per-activity
 * checkout, and that activity must forward onActivityResult and later call stop; a successful
 * purchase reloads the inventory. isPremiumUnlocked reads only the cached inventory, so it reports
 * false until a load has finished.
 */
package com.elnotor.coloring.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.Arrays;
import java.util.Observable;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;

public class PaymentManager extends Observable implements RequestListener<Purchase>, Inventory.Listener {
    /**
     * The purchase flow is registered under this code, and onActivityResult hands results to the
     * activity checkout to match against it.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001;
    public static final String PREMIUM_PRODUCT_ID = "net.omfy.coloring.premium";

    // Public key, XOR-ed with SALT_PUBLIC_KEY and then Base64 encoded
    private static final String ENCRYPT_PUBLIC_KEY = "Iyw9HSYHJzcdBAQdBxkAKV4ZVTYePiggOB4sLC0+SigjLicnNzgkLicoGiIDXR8LOwMSXg0lBTVcDRQrEx0FIwVcDwsXTiQdQAEWLjsmXygjBzg9XjchNjRaRlArLFNXFkAhKCAhNjU6GRYEUi9uIRhfLj4dDQYkFwwmXhkNNzxbBAZEPg5bIDkPDAxcLDYgZxRALQs1EBcqWFQAKwoHVS0+KV1fPzgdOCUCKhERIDReMi4pAAInGQEKJh0iRg4/PR4xGwc7GggFJxwRWgYBPCYKHh5uLgUUIAtdIhcWP0EUVgkzNDELCQEJATFfPShTHgo9KyQaOA9WNQNCLiotCA0NbhknIhg+VB4aGytYPCxaVC0lXic1NGg2XAJZQCoPLQAmJTstG1Y/agEuXCtAOiQWWg4iESwUFT4TDgAPKhwmQSYtNicJLjkkPmtMKT88BAg8JicxHQ4/PwwRBgUBJV4IICkSD1xNFFdUIlYqJQ06XBxRNAEdJAA9PgIsE2s0VxsmNig/Jiw=";
    private static final String SALT_PUBLIC_KEY = "SALT_PLACEHOLDER";
    /**
     * Sent with every purchase request and required to match on a stored purchase in
     * isPurchaseValid; a purchase with any other payload does not unlock premium.
     */
    private static final String IN_APP_DEVELOPER_PAYLOAD = "3KwaU4w3mwfyiCdsz3XwQXgd9DiyyKyLLBtx4Uop6KYmmmZuyD";
    private static final String[] PRODUCT_IDS = {
            PREMIUM_PRODUCT_ID
    };

    private static final PaymentManager manager = new PaymentManager();

    private final String LOG_TAG = getClass().getCanonicalName();
    private Activity activity;
    /**
     * Stays false until the inventory reports at least one in-app SKU, and purchase does nothing
     * while it is false.
     */
    private boolean purchasable = false;

    private Billing billing;
    private Checkout checkout;
    private ActivityCheckout activityCheckout;

    private Inventory inventory;
    /**
     * In-app product from the last inventory load; every purchase check reads this cached copy.
     */
    private Inventory.Product inventoryProduct;

    public static final PaymentManager getManager() {
        return manager;
    }

    private PaymentManager() {
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public void initialize(Context context) {
        // Billing
        billing = new Billing(context, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // Rebuilt on every call by Base64-decoding the stored constant and XOR-ing it with
                // the salt.
                String key = fromX(ENCRYPT_PUBLIC_KEY, SALT_PUBLIC_KEY);
                return key;
            }

            @NonNull
            @Override
            public Inventory getFallbackInventory(@NonNull Checkout checkout, @NonNull Executor onLoadExecutor) {
                // The Robotmedia inventory serves as fallback only when its database exists on the
                // device; otherwise the library's default fallback applies.
                return RobotmediaDatabase.exists(billing.getContext()) ? new RobotmediaInventory(checkout, onLoadExecutor) : super.getFallbackInventory(checkout, onLoadExecutor);
            }
        });
        billing.connect();

        // Checkout
        Products products = Products.create().add(ProductTypes.IN_APP, Arrays.asList(PRODUCT_IDS));
        checkout = Checkout.forApplication(billing, products);
        checkout.start();

        // Inventory
        inventory = checkout.loadInventory();
        inventory.whenLoaded(PaymentManager.this);
    }

    public boolean isPremiumUnlocked() {
        boolean returnedValue = isProductPurchased(PREMIUM_PRODUCT_ID);
        return returnedValue;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCheckout != null) {
            activityCheckout.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void stop(Activity activity) {
        // Only the activity that started the current flow can stop it; a call from another
        // activity leaves the flow running.
        if (activityCheckout != null && this.activity == activity) {
            activityCheckout.stop();
            activityCheckout = null;
            this.activity = null;
        }
    }

    public void unlockPremium(final Activity activity) {
        purchase(PREMIUM_PRODUCT_ID, activity);
    }

    public void purchase(final String productId, final Activity activity) {
        if (!purchasable) {
            return;
        }

        if (activity == null || StringUtils.isEmpty(productId)) {
            return;
        }

        // Release before starting a new one
        if (activityCheckout != null) {
            // Only one flow is kept at a time, so an earlier call's flow is stopped and dropped
            // before this activity's flow replaces it.
            activityCheckout.stop();
            activityCheckout = null;
        }

        // Start a billing process
        this.activity = activity;
        activityCheckout = ActivityCheckout.forActivity(activity, checkout);
        // The flow is created under the request code before start because the ready callback later
        // fetches it by that same code.
        activityCheckout.createPurchaseFlow(PURCHASE_REQUEST_CODE, this);
        activityCheckout.start();
        activityCheckout.whenReady(new Checkout.Listener() {
            @Override
            public void onReady(@NonNull BillingRequests requests) {
            }

            @Override
            public void onReady(@NonNull BillingRequests requests, @NonNull String product, boolean billingSupported) {
                // The ready callback runs once per product type; only the in-app type, and only
                // when billing is supported, sends the purchase request.
                if (billingSupported && StringUtils.equals(product, ProductTypes.IN_APP)) {
                    requests.purchase(ProductTypes.IN_APP, productId, IN_APP_DEVELOPER_PAYLOAD, activityCheckout.getPurchaseFlow(PURCHASE_REQUEST_CODE));
                }
            }
        });
    }

    // Inventory.Listener
    @Override
    public void onLoaded(Inventory.Products products) {
        if (products != null) {
            inventoryProduct = products.get(ProductTypes.IN_APP);
            if (inventoryProduct != null) {
                // An in-app product with a null or empty SKU list counts as not purchasable.
                purchasable = (inventoryProduct.getSkus() != null && inventoryProduct.getSkus().size() > 0);

                setChanged();
                notifyObservers();
            }
            else {
                // With no in-app product the cached product becomes null and observers are not
                // notified.
                purchasable = false;
            }
        }
    }

    // RequestListener
    @Override
    public void onSuccess(@NonNull Purchase result) {
        if (inventory != null) {
            // Reloading refreshes the cached product so isPremiumUnlocked sees the new purchase,
            // and onLoaded notifies observers again.
            inventory.load().whenLoaded(PaymentManager.this);
        }
    }

    // RequestListener
    @Override
    public void onError(int response, @NonNull Exception e) {
    }

    private boolean isProductPurchased(String productId) {
        boolean purchased = false;
        if (inventoryProduct != null) {
            Purchase purchase = inventoryProduct.getPurchaseInState(productId, Purchase.State.PURCHASED);
            if (purchase != null) {
                purchased = true;
            }

            // Both must hold: a purchase in PURCHASED state, and a non-empty token with a payload
            // equal to the developer payload.
            purchased &= isPurchaseValid(purchase);
        }
        return purchased;
    }

    private boolean isPurchaseValid(Purchase purchase) {
        if (purchase == null || StringUtils.isEmpty(purchase.token) || StringUtils.isEmpty(purchase.payload) || !StringUtils.equals(purchase.payload, IN_APP_DEVELOPER_PAYLOAD)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Decodes a Base64 message and XORs it with the salt.
     */
    private String fromX(String message, String salt) {
        // The decoded bytes become a String using the platform's default charset before XOR-ing.
        String pr1 = new String(Base64.decode(message, Base64.DEFAULT));
        String pr2 = x(pr1, salt);
        return pr2;
    }

    /**
     * XORs each character of the message with the repeating salt.
     */
    private String x(String message, String salt) {
        char[] m = message.toCharArray();
        char[] k = salt.toCharArray();
        int ml = m.length;
        int kl = k.length;
        char[] r = new char[ml];
        for (int i = 0; i < ml; i++) {
            // The salt repeats over the message: with a four-character salt, message index 5 is
            // XOR-ed with salt index 1.
            r[i] = (char) (m[i] ^ k[i % kl]);
        }
        return (new String(r));
    }
}
