/*
 * Carries the Atom gateway's answer on a payment to the school API; PaymentGatewayTask posts it as
 * the body of postAtomPaymentVerify. The class has setters but no getters, so its fields are read
 * only when the body is serialized, and a field never set has no value to send.
 */
package com.rennonor.SchoolDiary.services.models;

/** The Atom gateway's answer on a payment, as it is posted to the school API for verification. */
public class AtomPaymentVerify {
    private String udf1;
    private String udf2;
    private String udf4;
    /**
     * amount is text like every field here, so it goes out exactly as it was set and is not
     * reformatted as a number.
     */
    private String amount;
    private String bankTransaction;
    private String responseCode;
    private String merchantTransactionId;
    private String discriminator;
    private String date;
    private String mmpTransaction;

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankTransaction(String bankTransaction) {
        this.bankTransaction = bankTransaction;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setMerchantTransactionId(String merchantTransactionId) {
        this.merchantTransactionId = merchantTransactionId;
    }

    public void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMmpTransaction(String mmpTransaction) {
        this.mmpTransaction = mmpTransaction;
    }
}
