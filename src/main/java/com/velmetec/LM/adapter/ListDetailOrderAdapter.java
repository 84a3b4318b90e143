/*
 * Lists order details as rows with a product name over a one-line summary of color, weight,
 * quantity and unit price. Callers fill the list with addItems and empty it with clear, and each
 * of these tells the list to redraw. Rows are bound through a holder kept on the row's tag.
 */
package com.velmetec.LM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.model.Order;

import java.util.ArrayList;
import java.util.List;

public class ListDetailOrderAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<Order.Detail> arrOrderDetail;
    private ArrayList<Order.Detail> checkedOrder;

    public ListDetailOrderAdapter(Context ctx) {
        layoutInflater = LayoutInflater.from(ctx);
        arrOrderDetail = new ArrayList<>();
    }

    public void addItems(List<Order.Detail> orderList) {
        // Appends rather than replaces, so clear is needed to empty the list before a fresh set is
        // shown.
        arrOrderDetail.addAll(orderList);
        notifyDataSetChanged();
    }

    public void clear() {
        arrOrderDetail.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrOrderDetail.size();
    }

    @Override
    public Order.Detail getItem(int i) {
        return arrOrderDetail.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the detail's own id, not its position.
        return arrOrderDetail.get(i).getOrderDetailId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.child_detail_order, viewGroup, false);
            // The holder is built once for each inflated row and reused when the row is recycled.
            view.setTag(new ViewHolder(view));
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final Order.Detail orderDetail = arrOrderDetail.get(i);

        String productName = orderDetail.getProductName();
        // For example, color Gold, weight 5, quantity 2 and price 150000 give Gold - 5 gram - 2
        // pcs @150000.
        String productDetail = orderDetail.getOrderColor() + " - " + orderDetail.getWeight() + " gram - " + orderDetail.getOrderQuantity() + " pcs @" + orderDetail.getProductPrice();

        viewHolder.txtRekapProductName.setText(productName);
        viewHolder.txtRekapProductDetail.setText(productDetail);

        return view;
    }

    private class ViewHolder {
        private TextView txtRekapProductName;
        private TextView txtRekapProductDetail;

        ViewHolder(View root) {
            txtRekapProductName = (TextView) root.findViewById(R.id.txtRekapProductName);
            txtRekapProductDetail = (TextView) root.findViewById(R.id.txtRekapProductDetail);
        }
    }
}
