/*
 * Holds one fee due for a child with its amount, late fee, paid state and charges. id, name,
 * amount and convenienceFee have only getters; the paid state, date, status, method, late fee,
 * flat charge and charge table have setters, so they can be updated once a payment is made. The
 * class adds no amounts up itself.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** One fee due for a child, and how it was paid. */
public class Payment implements Serializable {
    private long id;
    private String name;
    private double amount;
    private boolean paid;
    private String paidDate;
    /**
     * Kept apart from amount; nothing here sums the two.
     */
    private double calculatedLateFee;
    private String paidStatus;
    private String paymentMethod;
    private double atomPayRennoNorFlatCharge;
    /**
     * Text, unlike the numbers in convenienceFeeCharges; the class links the two in no way.
     */
    private String convenienceFee;
    private ConvenienceFeeCharges convenienceFeeCharges;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(String paidDate) {
        this.paidDate = paidDate;
    }

    public double getCalculatedLateFee() {
        return calculatedLateFee;
    }

    public void setCalculatedLateFee(double calculatedLateFee) {
        this.calculatedLateFee = calculatedLateFee;
    }

    public String getPaidStatus() {
        return paidStatus;
    }

    public void setPaidStatus(String paidStatus) {
        this.paidStatus = paidStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public double getAtomPayRennoNorFlatCharge() {
        return atomPayRennoNorFlatCharge;
    }

    public void setAtomPayRennoNorFlatCharge(double atomPayRennoNorFlatCharge) {
        this.atomPayRennoNorFlatCharge = atomPayRennoNorFlatCharge;
    }

    public String getConvenienceFee() {
        return convenienceFee;
    }

    public ConvenienceFeeCharges getConvenienceFeeCharges() {
        return convenienceFeeCharges;
    }

    public void setConvenienceFeeCharges(ConvenienceFeeCharges convenienceFeeCharges) {
        this.convenienceFeeCharges = convenienceFeeCharges;
    }

    /** What a gateway adds for each way of paying. */
    public static class ConvenienceFeeCharges implements Serializable {
        private double creditCard;
        private double debitCard;
        private double netBanking;

        public double getCreditCard() {
            return creditCard;
        }

        public void setCreditCard(double creditCard) {
            this.creditCard = creditCard;
        }

        public double getDebitCard() {
            return debitCard;
        }

        public void setDebitCard(double debitCard) {
            this.debitCard = debitCard;
        }

        public double getNetBanking() {
            return netBanking;
        }

        public void setNetBanking(double netBanking) {
            this.netBanking = netBanking;
        }
    }
}
