/*
 * Holds one child's fees for a year, read-only except for its payments, which can be replaced.
 */
package com.rennonor.SchoolDiary.pojo;

import java.util.ArrayList;
import java.util.List;

/** The fees of one child in one academic year. */
public class FeesData {
    private long childId;
    private double totalFees;
    private String loanURL;
    private UserResponse.AcademicYears academicYear;
    private List<Payment> payments;

    public long getChildId() {
        return childId;
    }

    public double getTotalFees() {
        return totalFees;
    }

    public String getLoanURL() {
        return loanURL;
    }

    public UserResponse.AcademicYears getAcademicYear() {
        return academicYear;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    /**
     * Takes only an ArrayList and keeps that list object itself, so later changes to it show
     * through getPayments.
     */
    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }
}
