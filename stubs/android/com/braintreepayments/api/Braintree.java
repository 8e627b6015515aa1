/*
 * Stand-in for Braintree v1's Braintree (com.braintreepayments.api), written for this project.
 * It is not the library's code and has only the members the app calls. It talks to no server:
 * - setup succeeds for a non-empty client token and fails otherwise;
 * - tokenize hands every nonce listener "nonce:" + brand + ":" + last four digits, which the
 *   backend stand-in reads back.
 * Callbacks are posted to the main thread.
 */
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.models.CardBuilder;

import java.util.ArrayList;
import java.util.List;

public class Braintree {

    public interface BraintreeSetupFinishedListener {
        void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage,
                                      Exception exception);
    }

    public interface PaymentMethodNonceListener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    private final String clientToken;
    private final List<PaymentMethodNonceListener> nonceListeners = new ArrayList<PaymentMethodNonceListener>();

    private Braintree(String clientToken) {
        this.clientToken = clientToken;
    }

    public static Braintree setup(Context context, String clientToken,
                                  final BraintreeSetupFinishedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (clientToken == null || clientToken.trim().length() == 0) {
            final String message = "Braintree setup failed: the client token is empty";
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBraintreeSetupFinished(false, null, message, new IllegalArgumentException(message));
                }
            });
            return null;
        }
        final Braintree braintree = new Braintree(clientToken);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBraintreeSetupFinished(true, braintree, null, null);
            }
        });
        return braintree;
    }

    public void addListener(PaymentMethodNonceListener listener) {
        nonceListeners.add(listener);
    }

    /**
     * Unlike the library's tokenize, which sends the card to Braintree's gateway and reports
     * invalid cards as errors, this stub checks nothing and calls no error listener: any number,
     * even an empty one, yields a nonce; "4111 1111 1111 1111" gives "nonce:Visa:1111", and "123"
     * gives "nonce:Unknown:123".
     */
    public void tokenize(CardBuilder cardBuilder) {
        String number = cardBuilder.getCardNumber() == null ? "" : cardBuilder.getCardNumber().replaceAll("[^0-9]", "");
        String lastFour = number.length() > 4 ? number.substring(number.length() - 4) : number;
        final String nonce = "nonce:" + brand(number) + ":" + lastFour;
        Handler main = new Handler(Looper.getMainLooper());
        for (final PaymentMethodNonceListener listener : new ArrayList<PaymentMethodNonceListener>(nonceListeners)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPaymentMethodNonce(nonce);
                }
            });
        }
    }

    private static String brand(String n) {
        if (prefixIn(n, 2, 34, 34) || prefixIn(n, 2, 37, 37)) {
            return "American Express";
        }
        if (prefixIn(n, 2, 36, 36) || prefixIn(n, 2, 38, 38) || prefixIn(n, 3, 300, 305)) {
            return "Diner";
        }
        if (prefixIn(n, 4, 6011, 6011) || prefixIn(n, 2, 65, 65)) {
            return "Discover";
        }
        if (prefixIn(n, 4, 2014, 2014) || prefixIn(n, 4, 2149, 2149)) {
            return "EnRouteCard";
        }
        if (prefixIn(n, 2, 51, 55) || prefixIn(n, 4, 2221, 2720)) {
            return "Mastercard";
        }
        if (prefixIn(n, 2, 50, 50) || prefixIn(n, 2, 56, 69)) {
            return "Maestro";
        }
        if (prefixIn(n, 2, 35, 35)) {
            return "JCB";
        }
        if (prefixIn(n, 1, 4, 4)) {
            return "Visa";
        }
        return "Unknown";
    }

    /** Whether the number's first {@code length} digits, read as a number, lie in [low, high]. */
    private static boolean prefixIn(String number, int length, int low, int high) {
        if (number.length() < length) {
            return false;
        }
        int prefix = Integer.parseInt(number.substring(0, length));
        return prefix >= low && prefix <= high;
    }
}
