/*
 * Shows fees and keeps the ticked ones in a list the screen owns, changing it in place. A fee's
 * checkbox can be ticked only when paying is allowed and the fee is unpaid. Single ticks come from
 * the checkbox listener, and setAllChecked rebuilds the whole list. getView ticks each row by
 * whether its payment is in that list.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fees of one child and year. Unpaid fees can be ticked for payment when the school allows
 * paying online; the ticked ones are kept in the list that the screen hands in.
 */
public class FeesAdapter extends ArrayAdapter<Payment> {
    private final int layoutRes;
    private final ArrayList<Payment> selected;
    private final boolean isAllowed;

    public FeesAdapter(Context context, int layoutRes, List<Payment> payments, ArrayList<Payment> selected,
                       Child child, boolean isAllowed, long academicYearId, long loggedInUserId) {
        super(context, layoutRes, payments);
        this.layoutRes = layoutRes;
        this.selected = selected;
        this.isAllowed = isAllowed;
    }

    /** Ticks every unpaid fee, or clears the selection. */
    public void setAllChecked(boolean checked) {
        // The list is always cleared first. With checked false, or paying not allowed, it stays
        // empty. Three fees with one paid and checked true give two entries. No redraw happens
        // here, so visible boxes change only when getView runs again.
        selected.clear();
        if (checked && isAllowed) {
            for (int i = 0; i < getCount(); i++) {
                if (!getItem(i).isPaid()) {
                    selected.add(getItem(i));
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        final Payment payment = getItem(position);
        ((TextView) view.findViewById(R.id.feeName)).setText(payment.getName());
        ((TextView) view.findViewById(R.id.feeAmount)).setText(String.valueOf(payment.getAmount()));
        ((TextView) view.findViewById(R.id.feeStatus)).setText(payment.isPaid()
                ? getContext().getString(R.string.paid_on, payment.getPaidDate()) : getContext().getString(R.string.unpaid));
        CheckBox checkBox = view.findViewById(R.id.feeCheckBox);
        // The old listener is removed before setChecked. Otherwise restoring a recycled row's tick
        // would add or remove a payment through the listener set for the payment the row showed
        // before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setEnabled(isAllowed && !payment.isPaid());
        // contains uses Payment.equals to decide whether the row is ticked.
        checkBox.setChecked(selected.contains(payment));
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                selected.add(payment);
            } else {
                selected.remove(payment);
            }
        });
        return view;
    }
}
