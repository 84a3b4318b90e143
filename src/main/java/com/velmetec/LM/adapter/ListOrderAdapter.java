/*
 * Renders one row per order with an order number, a day-and-month date block, a confirmation
 * marker, the admin's comment and three money lines. Orders are appended by addItems and removed
 * by clear, and each call is followed by a redraw notice. getItemId gives the order header's id.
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
import com.velmetec.LM.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ListOrderAdapter extends BaseAdapter {
    /**
     * Short month labels indexed from zero, so month number m maps to months[m - 1].
     */
    private static final String[] months = {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Ags", "Sep", "Okt", "Nov", "Des"};
    private LayoutInflater layoutInflater;
    private ArrayList<Order> orders;

    public ListOrderAdapter(Context ctx) {
        layoutInflater = LayoutInflater.from(ctx);
        orders = new ArrayList<>();
    }

    public void addItems(List<Order> orderList) {
        orders.addAll(orderList);
        notifyDataSetChanged();
    }

    public void clear() {
        orders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return orders.get(i).getHeader().getOrderId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.child_order_list, viewGroup, false);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Order order = orders.get(i);

        // The order id is shown with a TA- prefix, so id 42 reads TA-42.
        String orderNumber = "TA-" + order.getHeader().getOrderId();
        viewHolder.txtOrderNumber.setText(orderNumber);

        // Splitting on a space or a hyphen turns a year-month-day value followed by a time into
        // year, month, day and time parts. The value needs at least three such parts, or the
        // indexing below throws.
        String[] date = order.getHeader().getOrderDate().split("( |-)");
        int month = StringUtil.safeParseInt(date[1]);
        viewHolder.txtDay.setText(date[2]);
        // Month 3 selects months[2], which is Mar, and the year follows it. A month outside 1 to
        // 12 goes past the array and throws.
        viewHolder.txtMonth.setText(months[month-1] + " " +  date[0]);

        // The marker is set both ways because a recycled row keeps the visibility of the order it
        // showed last.
        if(!order.getHeader().isConfirm()) {
            viewHolder.txtConfirm.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtConfirm.setVisibility(View.GONE);
        }

        viewHolder.txtAdminComment.setText(order.getHeader().getAdminComment());
        viewHolder.txtTotal.setText("Total Belanja: " + "IDR " + order.getHeader().getTotal());
        viewHolder.txtOngkir.setText("Ongkir: " + "IDR " +  order.getHeader().getOngkir());
        // The parentheses combine total and ongkir before the result is joined to the label. With
        // numeric values of 100000 and 15000, the line ends in IDR 115000.
        viewHolder.txtGrandTotal.setText("Grand Total: " + "IDR " +  (order.getHeader().getTotal() + order.getHeader().getOngkir()));
        return view;
    }

    private class ViewHolder {
        private TextView txtOrderNumber;
        private TextView txtDay;
        private TextView txtMonth;
        private TextView txtConfirm;
        private TextView txtAdminComment;
        private TextView txtTotal;
        private TextView txtOngkir;
        private TextView txtGrandTotal;

        ViewHolder(View root) {
            txtOrderNumber =  (TextView) root.findViewById(R.id.txtOrderNumber);
            txtDay = (TextView) root.findViewById(R.id.txtDay);
            txtMonth = (TextView) root.findViewById(R.id.txtMonth);
            txtConfirm = (TextView) root.findViewById(R.id.txtConfirm);
            txtAdminComment = (TextView) root.findViewById(R.id.txtAdminComment);
            txtTotal = (TextView) root.findViewById(R.id.txtTotal);
            txtOngkir = (TextView) root.findViewById(R.id.txtOngkir);
            txtGrandTotal = (TextView) root.findViewById(R.id.txtGrandTotal);
        }
    }
}
