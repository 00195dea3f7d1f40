/*
 * Declares the single hook an implementer provides to begin an in-app payment.
 */
package cyrevex.food.nutrition.donate;

public interface PurchaseCallback {
    void startInAppPay();
}
