/*
 * Shows products as rows with a thumbnail, a name and a price, plus a marker on the first five
 * rows. The thumbnail URL is a root read once from string resources joined with each product's
 * thumbnail path, and Glide loads it into the row's image.
 */
package com.velmetec.LM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmetec.LM.R;
import com.velmetec.LM.model.Product;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ListProductAdapter extends BaseAdapter {
    private String imgRootUrl;
    private LayoutInflater layoutInflater;
    private ArrayList<Product> products;

    public ListProductAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        products = new ArrayList<>();
        // Read once here, so getView does not look up the resource for every row.
        imgRootUrl = context.getString(R.string.root_url_image);
    }

    public void addItems(List<Product> productList) {
        products.addAll(productList);
        notifyDataSetChanged();
    }

    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return products.get(position).getProductId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.child_product_list, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        Product product = products.get(position);

        vh.txtName.setText(product.getProductName());
        vh.txtPrice.setText("IDR " + product.getProductPrice());
        // Rows 0 to 4 show the marker. From row 5 on it is INVISIBLE, which hides it but keeps its
        // space in the layout.
        vh.txtNew.setVisibility(position >= 5 ? View.INVISIBLE : View.VISIBLE);

        // Glide ties each load to its ImageView. When a recycled row gets a new product, the
        // earlier request for that view is replaced, so an old image does not finish loading into
        // the wrong row.
        Glide.with(convertView.getContext())
                .load(imgRootUrl + product.getProductThumbnailImage())
                .crossFade()
                .into(vh.imgPhoto);

        return convertView;
    }

    private class ViewHolder {
        private ImageView imgPhoto;
        private TextView txtName;
        private TextView txtPrice;
        private TextView txtNew;

        ViewHolder(View root) {
            imgPhoto = (ImageView) root.findViewById(R.id.imgPhoto);
            txtName = (TextView) root.findViewById(R.id.txtName);
            txtPrice = (TextView) root.findViewById(R.id.txtPrice);
            txtNew = (TextView) root.findViewById(R.id.txtNew);
        }
    }
}
