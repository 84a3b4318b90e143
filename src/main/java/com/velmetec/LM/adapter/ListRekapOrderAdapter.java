/*
 * Lists order details with a checkbox on each row and reports each user tick to a Callback. The
 * checked state is kept on the detail itself through setSelected, so it survives row recycling and
 * every bind rebuilds the box from isSelected. Details are appended by addItems and removed by
 * clear, and each call is followed by a redraw notice.
 */
package com.velmetec.LM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.model.Order;

import java.util.ArrayList;
import java.util.List;

public class ListRekapOrderAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<Order.Detail> arrOrderDetail;
    private ArrayList<Order.Detail> checkedOrder;
    /**
     * Receives the new state of each user tick together with the detail that was bound when the
     * listener was made.
     */
    private Callback callback;
    private Context ctx;

    public ListRekapOrderAdapter(Context ctx, Callback callback) {
        layoutInflater = LayoutInflater.from(ctx);
        arrOrderDetail = new ArrayList<>();
        this.ctx = ctx;
        this.callback = callback;
    }

    public void addItems(List<Order.Detail> orderList) {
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
            view = layoutInflater.inflate(R.layout.child_rekap_order, viewGroup, false);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final Order.Detail orderDetail = arrOrderDetail.get(i);

        String productName = orderDetail.getProductName();
        // For example, color Gold, quantity 2 and price 150000 give Gold - 2 pcs @150000.
        String productDetail = orderDetail.getOrderColor() + " - " + orderDetail.getOrderQuantity() + " pcs @" + orderDetail.getProductPrice();

        viewHolder.txtRekapProductName.setText(productName);
        viewHolder.txtRekapProductDetail.setText(productDetail);
        // The recycled box's listener is removed before setChecked below, so restoring the box's
        // state reports nothing; only the user's ticks reach the callback.
        viewHolder.cbxRekapOrder.setOnCheckedChangeListener(null);
        viewHolder.cbxRekapOrder.setTag(i);
        // The box is restored from the detail's own flag, which the listener below writes, so a
        // row scrolled away and back shows the same tick.
        viewHolder.cbxRekapOrder.setChecked(arrOrderDetail.get(i).isSelected());
        // A new listener is made on each bind so that it captures this row's detail. The earlier
        // listener was removed above.
        viewHolder.cbxRekapOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read from the tag, which is set to this row's index before the
                // listener is attached.
                final int position = (Integer) buttonView.getTag();
                // Writes the state back to the detail first, so later binds of this position
                // restore it, and then passes the tick to the callback.
                arrOrderDetail.get(position).setSelected(buttonView.isChecked());
                callback.onCheckboxPressed(isChecked, orderDetail);
            }
        });

        return view;
    }

    private class ViewHolder {
        private TextView txtRekapProductName;
        private TextView txtRekapProductDetail;
        private CheckBox cbxRekapOrder;

        ViewHolder(View root) {
            txtRekapProductName = (TextView) root.findViewById(R.id.txtRekapProductName);
            txtRekapProductDetail = (TextView) root.findViewById(R.id.txtRekapProductDetail);
            cbxRekapOrder = (CheckBox) root.findViewById(R.id.cbxRekapOrder);
        }
    }

    public interface Callback {
        void onCheckboxPressed(boolean isChecked, Order.Detail orderDetail);
    }
}
