/*
 * Stand-in for Braintree v1's CardBuilder (com.braintreepayments.api.models), written for this
 * project. It is not the library's code and has only the builders the app calls, plus
 * getCardNumber(), which Braintree.tokenize (another package) needs to read the number.
 */
package com.braintreepayments.api.models;

public class CardBuilder {
    private String cardNumber;
    private String expirationMonth;
    private String expirationYear;
    private String cardholderName;
    private String cvv;

    public CardBuilder() {
    }

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    public CardBuilder cardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
