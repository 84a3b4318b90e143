/*
 * Shows every product line of one order as a flat list for a ListView. The constructor copies the
 * details of all detail groups into one list once, and each row binds one detail's name, quantity,
 * price, subtotal and weight through a view holder kept on the row.
 */
package com.velmetec.LM.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.model.Order;

import java.util.ArrayList;
import java.util.List;

public class HistoryOrderDetailAdapter extends BaseAdapter {
    List<Order.Detail> detailOrder = new ArrayList<>();

    public HistoryOrderDetailAdapter(Order order) {
        // Groups are walked in order and each group's details are appended, so row positions run
        // through the first group's details, then the second's. Later changes to the order do not
        // reach this list.
        for(Order.DetailGroup group : order.getDetailGroup()) {
            for(Order.Detail detail : group.getDetails()) {
                detailOrder.add(detail);
            }
        }
    }

    @Override
    public int getCount() {
        return detailOrder.size();
    }

    @Override
    public Order.Detail getItem(int i) {
        return detailOrder.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null) {
            // Every row uses the same layout, inflated without a parent.
            view = View.inflate(viewGroup.getContext(), R.layout.child_detail_order_ds, null);
            view.setTag(new ChildViewHolder(view));
        }

        ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();
        final Order.Detail detail = getItem(i);

        viewHolder.txtName.setText(detail.getProductName());
        // Joining with an empty string hands setText text instead of a bare number.
        viewHolder.txtQuantity.setText("" + detail.getOrderQuantity());
        viewHolder.txtPrice.setText("IDR " + detail.getProductPrice());
        viewHolder.txtSubtotal.setText("IDR " + detail.getSubTotal());
        viewHolder.txtWeight.setText(detail.getWeightString());
        return view;
    }

    private class ChildViewHolder {
        private TextView txtName;
        private TextView txtSubtotal;
        private TextView txtPrice;
        private TextView txtQuantity;
        private TextView txtWeight;

        private ChildViewHolder(View v) {
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtSubtotal = (TextView) v.findViewById(R.id.txtSubTotal);
            txtPrice = (TextView) v.findViewById(R.id.txtPrice);
            txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
            txtWeight = (TextView) v.findViewById(R.id.txtWeight);
        }
    }
}
