/*
 * Drives an expandable list of an order's detail groups. A DS group shows sender, receiver,
 * address and shipping cost, while the product rows of a non-DS group carry checkboxes. Group and
 * child layouts are chosen by isDS, and the two view types keep recycled rows matched to the right
 * layout. Ticks on non-DS rows collect into one list shared by all non-DS groups. The button on
 * the last row of each non-DS group hands that list to the callback.
 */
package com.velmetec.LM.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the caller's list itself, which every count and lookup reads directly.
     */
    private List<Order.DetailGroup> orderGroup;
    /**
     * Holds the details ticked in any non-DS group, in tick order. contains and remove test
     * membership with the detail's equals.
     */
    private ArrayList<Order.Detail> checkedNonDs;
    private Callback callback;

    public interface Callback {
        /**
         * Receives the live checked list, not a snapshot, so later ticks still change what the
         * callback holds.
         */
        void onSetUpButtonPressed(List<Order.Detail> checkedDetails);
    }

    public OrderDetailAdapter(List<Order.DetailGroup> orderGroup, Callback callback) {
        this.orderGroup = orderGroup;
        this.checkedNonDs = new ArrayList<>();
        this.callback = callback;
    }

    @Override
    public int getGroupCount() {
        return orderGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return orderGroup.get(groupPosition).getDetails().size();
    }

    @Override
    public Order.DetailGroup getGroup(int groupPosition) {
        return orderGroup.get(groupPosition);
    }

    @Override
    public Order.Detail getChild(int groupPosition, int childPosition) {
        return orderGroup.get(groupPosition).getDetails().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the group's own id, which hasStableIds declares stays tied to the
        // same group.
        return orderGroup.get(groupPosition).getOrderDetailGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The detail's own id, so stable ids tell the children apart.
        return getChild(groupPosition, childPosition).getOrderDetailId();
    }

    @Override
    public boolean hasStableIds() {
        // Declares that ids stay with their items, so the list can match groups and children by id
        // rather than by position when the data changes.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        Order.DetailGroup detailGroup = getGroup(groupPosition);

        if (view == null) {
            int inflatedId;
            // The layout is chosen only when no view is supplied. A recycled view can be assumed
            // to fit because getGroupType gives DS and non-DS groups different types.
            if (orderGroup.get(groupPosition).isDS()) inflatedId = R.layout.group_detail_ds;
            else inflatedId = R.layout.group_detail_non_ds;

            view = LayoutInflater.from(viewGroup.getContext()).inflate(inflatedId, viewGroup, false);
            view.setTag(new GroupViewHolder(view));
        }

        GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();
        // Only DS groups bind the sender, receiver and shipping fields. Non-DS groups bind just
        // the subtotal below.
        if (detailGroup.isDS()) {
            viewHolder.txtTitle.setText(detailGroup.getOrderType());
            viewHolder.txtSenderName.setText(detailGroup.getSenderName());
            viewHolder.txtSenderPhone.setText(detailGroup.getSenderPhone());
            viewHolder.txtReceiverName.setText(detailGroup.getReceiverName());
            viewHolder.txtReceiverPhone.setText(detailGroup.getReceiverPhone());
            viewHolder.txtShippingAddress.setText(detailGroup.getShippingAddress());
            viewHolder.txtOngkir.setText("IDR " + detailGroup.getOngkir());
        }

        viewHolder.txtSubTotal.setText("IDR " + detailGroup.getSubTotal());

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final Order.DetailGroup detailGroup = getGroup(groupPosition);
        if (view == null) {
            int inflatedId;
            // Only non-DS rows use the checkbox and button below, so the layout is chosen by the
            // group's kind.
            if (orderGroup.get(groupPosition).isDS()) inflatedId = R.layout.child_detail_order_ds;
            else inflatedId = R.layout.child_detail_order_non_ds;

            view = LayoutInflater.from(viewGroup.getContext()).inflate(inflatedId, viewGroup, false);
            view.setTag(new ChildViewHolder(view));
        }

        ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();
        final Order.Detail detail = getChild(groupPosition, childPosition);

        viewHolder.txtName.setText(detail.getProductName());
        viewHolder.txtQuantity.setText("" + detail.getOrderQuantity());
        viewHolder.txtPrice.setText("IDR " + detail.getProductPrice());
        viewHolder.txtSubtotal.setText("IDR " + detail.getSubTotal());
        viewHolder.txtWeight.setText(detail.getWeightString());

        if (!detailGroup.isDS()) {
            // Attached only for non-DS rows. The recycled box's listener is removed before the box
            // is restored from checkedNonDs, so it shows this row's detail and restoring reports
            // nothing; a tick adds the detail once and an untick removes it.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(checkedNonDs.contains(detail));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedNonDs.add(detail);
                    } else {
                        checkedNonDs.remove(detail);
                    }
                }
            });

            // The button appears only on the last row of each non-DS group. It is hidden on every
            // other row, because rows are recycled within the same type.
            if (isLastChild) viewHolder.btnShippingMethod.setVisibility(View.VISIBLE);
            else viewHolder.btnShippingMethod.setVisibility(View.GONE);

            viewHolder.btnShippingMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes checkedNonDs itself, which spans every non-DS group and not only this
                    // group's rows. With no callback set, the click does nothing.
                    if (callback != null) callback.onSetUpButtonPressed(checkedNonDs);
                }
            });
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so rows respond only through their checkbox and button.
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // Two types, matching the values 0 and 1 that getGroupType returns.
        return 2;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Returns 0 for non-DS groups and 1 for DS groups. The list reuses a view only for a group
        // of the same type, which lets getGroupView skip choosing the layout again.
        return !orderGroup.get(groupPosition).isDS() ? 0 : 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Children take their group's type, so a DS child row is never handed to a non-DS group.
        return !orderGroup.get(groupPosition).isDS() ? 0 : 1;
    }

    private class ChildViewHolder {
        private TextView txtName;
        private TextView txtSubtotal;
        private TextView txtPrice;
        private TextView txtQuantity;
        private CheckBox checkBox;
        private Button btnShippingMethod;
        private TextView txtWeight;

        private ChildViewHolder(View v) {
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtSubtotal = (TextView) v.findViewById(R.id.txtSubTotal);
            txtPrice = (TextView) v.findViewById(R.id.txtPrice);
            txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            btnShippingMethod = (Button) v.findViewById(R.id.btnShippingMethod);
            txtWeight = (TextView) v.findViewById(R.id.txtWeight);
        }
    }


    private class GroupViewHolder {
        private TextView txtTitle;
        private TextView txtSenderName;
        private TextView txtSenderPhone;
        private TextView txtReceiverName;
        private TextView txtReceiverPhone;
        private TextView txtShippingAddress;
        private TextView txtOngkir;
        private TextView txtSubTotal;

        private GroupViewHolder(View v) {
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtSenderName = (TextView) v.findViewById(R.id.txtSenderName);
            txtSenderPhone = (TextView) v.findViewById(R.id.txtSenderPhone);
            txtReceiverName = (TextView) v.findViewById(R.id.txtReceiverName);
            txtReceiverPhone = (TextView) v.findViewById(R.id.txtReceiverPhone);
            txtShippingAddress = (TextView) v.findViewById(R.id.txtShippingAddress);
            txtOngkir = (TextView) v.findViewById(R.id.txtOngkir);
            txtSubTotal = (TextView) v.findViewById(R.id.txtSubTotal);
        }
    }
}
