/*
 * Shows one product and lets the user order it or save its photo. The product in intent extra
 * "data" supplies the ID for StoreWS.getProductDetail, and onResponse replaces it with the parsed
 * detail and binds it to the views, with RetryModule handling failures. When the "PO" extra is
 * true, every ordering control is hidden. An order is checked against the minimum buy and the
 * selected colour's stock, then sent through insertRekapOrder with a separate callback that closes
 * the progress dialog and, on success, rebinds the product the server returns. Saving writes the
 * loaded photo as a JPEG through MediaStore.
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.Address;
import com.velmetec.LM.model.OrderProductResponse;
import com.velmetec.LM.model.Product;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailProductActivity extends AppCompatActivity implements StoreWS.Callback, View.OnClickListener, RetryModule.Listener {
    private static final int REQUEST_SHIPPING=11;
    private TextView txtDescription;
    private TextView txtPrice;
    private TextView txtWeight;
    private TextView txtKeterangan;
    private TextView txtJumlahOrder;
    private ImageView imgPhoto;
    private Button btnOrder;
    private Button btnSavePicture;
    private Spinner spinnerColor;
    private TextView txtMinimumBuy;
    private EditText edtQuantity;
    private EditText edtComment;
    private Product product;
    private StoreWS storeWS;
    private RetryModule retryModule;
    /**
     * Prefix for product image names, read from the root_url_image string resource.
     */
    private String imgRootUrl;
    /**
     * Created by placeOrder; callbackOrder and onDestroy dismiss it, so callbackOrder depends on
     * placeOrder having run first.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept apart from this activity's own Callback so order replies are not handled as product
     * detail replies.
     */
    private StoreWS.Callback callbackOrder;
    private StoreDAO storeDAO;
    /**
     * Filled from StoreDAO in bindDataToView and reloaded when the REQUEST_SHIPPING screen returns
     * RESULT_OK.
     */
    private ArrayList<Address> addressList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK) {
            if(requestCode==REQUEST_SHIPPING){
                // Only the address list is refreshed; the product and its views stay as they are.
                addressList=storeDAO.getAddress();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_product);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPrice=(TextView)findViewById(R.id.txtPrice);
        txtWeight=(TextView)findViewById(R.id.txtWeight);
        txtJumlahOrder=(TextView)findViewById(R.id.txtJumlahOrder);
        txtKeterangan=(TextView)findViewById(R.id.txtKeterangan);
        imgPhoto=(ImageView)findViewById(R.id.imgPhoto);
        txtDescription=(TextView)findViewById(R.id.txtDescription);
        txtMinimumBuy=(TextView)findViewById(R.id.txtMinimumBuy);
        spinnerColor=(Spinner)findViewById(R.id.spinnerColor);
        edtQuantity=(EditText)findViewById(R.id.edtQuantity);
        edtComment=(EditText)findViewById(R.id.edtComment);
        btnOrder=(Button)findViewById(R.id.btnOrder);
        btnSavePicture=(Button)findViewById(R.id.btnSavePicture);

        boolean PO=getIntent().getBooleanExtra("PO", false);

        // With PO true, the product details, colour spinner and save button remain, but no order
        // can be placed.
        if(PO){
            edtComment.setVisibility(View.GONE);
            edtQuantity.setVisibility(View.GONE);
            txtJumlahOrder.setVisibility(View.GONE);
            txtKeterangan.setVisibility(View.GONE);
            txtMinimumBuy.setVisibility(View.GONE);
            btnOrder.setVisibility(View.GONE);
        }else{
            edtComment.setVisibility(View.VISIBLE);
            edtQuantity.setVisibility(View.VISIBLE);
            txtJumlahOrder.setVisibility(View.VISIBLE);
            txtKeterangan.setVisibility(View.VISIBLE);
            txtMinimumBuy.setVisibility(View.VISIBLE);
            btnOrder.setVisibility(View.VISIBLE);
        }

        btnOrder.setOnClickListener(this);
        btnSavePicture.setOnClickListener(this);

        storeWS=new StoreWS(this);
        storeDAO=new StoreDAO(this);
        retryModule=new RetryModule(findViewById(R.id.layoutRetry), this);
        imgRootUrl=getString(R.string.root_url_image);

        product=(Product)getIntent().getSerializableExtra("data");
        // The first request uses the product from the intent; every later bind uses a parsed
        // response.
        storeWS.getProductDetail(product.getProductId(), this);

        callbackOrder=new StoreWS.Callback() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                ToastUtil.showGenericError(DetailProductActivity.this);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed before the reply is read, so it closes on success, on
                // failure and on a parse error alike.
                progressDialog.dismiss();

                try {
                    OrderProductResponse response=new OrderProductResponse(jsonObject);

                    if(response.isSuccess()){
                        new AlertDialog.Builder(DetailProductActivity.this)
                                .setMessage("Order sudah kami terima. Terima kasih")
                                .setPositiveButton("OK", null).show();

                        // The returned product replaces the shown one, so bindDataToView shows the
                        // server's copy, including its stock list.
                        product=response.getProduct();
                        bindDataToView();
                    }else{
                        // Any reply that is not a success is reported to the user as an order over
                        // the stock.
                        new AlertDialog.Builder(DetailProductActivity.this)
                                .setMessage("Order anda melebihi stok. Silahkan coba lagi")
                                .setPositiveButton("OK", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showError(DetailProductActivity.this, R.string.error_server);
                }
            }
        };
    }

    private void bindDataToView(){
        setTitle(product.getProductName());
        txtPrice.setText("IDR " + product.getProductPrice());
        txtDescription.setText(product.getProductDescription());
        txtMinimumBuy.setText("Minimum Pembelian: " + product.getMinimumBuy());
        txtWeight.setText(product.getWeightString());

        // The cross-fade is why savePicture may find a TransitionDrawable instead of the bitmap
        // drawable.
        Glide.with(this)
                .load(imgRootUrl + product.getProductImage())
                .crossFade()
                .into(imgPhoto);

        // The spinner rows are the Product.Stock objects shown through toString, and each position
        // matches its index in getProductStock, which validateData and placeOrder rely on.
        spinnerColor.setAdapter(new ArrayAdapter<Product.Stock>(this, android.R.layout.simple_spinner_dropdown_item, product.getProductStock()));

        addressList=storeDAO.getAddress();
        spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                edtQuantity.setText(null);
                // Changing the colour clears the quantity, so a number typed for one colour is
                // never kept for another; a stock of 12 gives the hint "Max (12)".
                edtQuantity.setHint("Max (" + product.getProductStock().get(position).getStock() + ")");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        retryModule.onError();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            product=new Product(jsonObject);
            bindDataToView();
            retryModule.onSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            retryModule.onError();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==btnOrder){
            placeOrder();
        }else if(v==btnSavePicture){
            savePicture();
        }
    }

    private void savePicture(){
        Drawable drawable =imgPhoto.getDrawable();

        // A null drawable means Glide has not loaded the photo yet, so the user is asked to wait
        // instead.
        if(drawable!=null) {
            // Glide delivers a GlideBitmapDrawable, or after a cross-fade a TransitionDrawable
            // whose last layer is that photo.
            Drawable photo = drawable.getCurrent();
            if (photo instanceof TransitionDrawable) {
                TransitionDrawable crossFade = (TransitionDrawable) photo;
                photo = crossFade.getDrawable(crossFade.getNumberOfLayers() - 1);
            }
            Bitmap bitmap = ((GlideBitmapDrawable) photo).getBitmap();
            // messageString is only used to measure the full name before choosing between the two
            // forms below.
            String messageString = product.getProductName() + "_"
                    + product.getProductDescription() + "_"
                    + product.getProductPrice();
            String imageRootDirectoryString =
                    android.os.Environment.getExternalStorageDirectory() + "/Pictures/" + getString(R.string.app_name) + "/";
            String imageName;

            // Names that would be 127 characters or longer get the description cut to at most its
            // first 50 characters.
            if(messageString.length()>=127){
                // Example: a 20-character name, a 120-character description and price 15000 give
                // 20+1+120+1+5 = 147 characters, so the description is cut to 50 and the name
                // becomes 77 characters long.
                int chopLength=Math.min(50, product.getProductDescription().length());
                imageName=product.getProductName() + "_"
                        + product.getProductDescription().substring(0, chopLength) + "_"
                        + product.getProductPrice();
            }else{
                imageName=product.getProductName() + "_"
                        + product.getProductDescription() + "_"
                        + product.getProductPrice();
            }
            // Tabs, slashes and dots are removed so the name stays one file name with a single
            // ".jpg" ending; replaceAll takes a regex, hence the escaped dot.
            imageName=imageName.replaceAll("\t", "");
            imageName=imageName.replaceAll("/", "");
            imageName=imageName.replaceAll("\\.", "");

            // filePath lies inside imageRootDirectoryString and is only used below Android 10.
            String filePath=android.os.Environment.getExternalStorageDirectory() + "/Pictures/" + getString(R.string.app_name) + "/" + imageName + ".jpg";

            File dir = new File (imageRootDirectoryString);

            // The folder is made first so that the path written into DATA has an existing parent.
            if(!dir.exists()){
                dir.mkdirs ();
            }

            try {
                ContentValues contents = new ContentValues();
                contents.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                contents.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The DATA column sets the target file path, so the bytes written through the
                // returned URI end up at filePath. From Android 10 on, MediaStore refuses DATA and
                // takes the folder and the name instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contents.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + getString(R.string.app_name) + "/");
                    contents.put(MediaStore.Images.Media.DISPLAY_NAME, imageName + ".jpg");
                } else {
                    contents.put(MediaStore.Images.Media.DATA, filePath);
                }

                // insert image into MediaStore.
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contents);


                // The bitmap goes through the content URI that insert returned, as a JPEG at
                // quality 100, and the stream is closed after writing.
                BufferedOutputStream oStream = new BufferedOutputStream(getApplicationContext().getContentResolver().openOutputStream(uri));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
                oStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showGenericError(this);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showGenericError(this);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showGenericError(this);
                return;
            }

            // Reached only when writing finished without an exception.
            ToastUtil.showText(this, "Gambar berhasil diunduh");
        }else{
            ToastUtil.showText(this, "Silahkan menunggu gambar selesai terlebih dahulu");
        }
    }

    private MediaScannerConnection conn;
    private String sDirectory;
    /**
     * Connects to the media scanner and asks it to scan sDirectory. scanFile is called from
     * onMediaScannerConnected because it needs a live connection, and the connection closes once
     * the scan completes. Any earlier connection is closed first, so only one is open at a time.
     */
    private void startScan(){
        if(conn != null){ conn.disconnect(); }
        conn = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected(){
                try{ conn.scanFile(sDirectory, "image/*"); } catch (java.lang.IllegalStateException e){ e.printStackTrace(); }
            }
            @Override
            public void onScanCompleted(String path, Uri uri){
                conn.disconnect();
            }
        });
        conn.connect();
    }

    /**
     * Checks that the quantity is between the product's minimum and the selected colour's stock,
     * inclusive at both ends. Only digits can be typed, so a number too large for an int is over
     * the stock.
     */
    private boolean validateData(){
        if(edtQuantity.getText().toString().trim().isEmpty()){
            ToastUtil.showText(this, "Jumlah order harus diisi");
            return false;
        }else{
            int quantity;
            try {
                quantity=Integer.parseInt(edtQuantity.getText().toString().trim());
            } catch (NumberFormatException e) {
                quantity=Integer.MAX_VALUE;
            }

            // Example: with a minimum of 3 and a stock of 10, "2" and "12" are rejected and 3 to
            // 10 are accepted; "99999999999" becomes Integer.MAX_VALUE and fails the stock check.
            if(quantity<product.getMinimumBuy()){
                ToastUtil.showText(this, "Minimum pembelian "+product.getMinimumBuy()+" buah");
                return false;
            }else{
                // The limit is the stock at the selected spinner position, so it changes with the
                // chosen colour.
                int maxQuantity=product.getProductStock().get(spinnerColor.getSelectedItemPosition()).getStock();
                if(quantity>maxQuantity){
                    ToastUtil.showText(this, "Maksimum pembelian "+maxQuantity+" buah");
                    return false;
                }
            }
        }

        return true;
    }

    private void placeOrder(){

        if(validateData()){
            String color=product.getProductStock().get(spinnerColor.getSelectedItemPosition()).getColor();
            // validateData has already found this text to be a number no greater than the stock,
            // so parseInt cannot fail here.
            int quantity=Integer.parseInt(edtQuantity.getText().toString().trim());
            String comment=edtComment.getText().toString().trim();

            if(comment.isEmpty()){
                comment="-";
            }

            // The dialog is indeterminate and cannot be cancelled, so it blocks the screen until
            // callbackOrder or onDestroy dismisses it.
            progressDialog=ProgressDialog.show(this, null, "Mengunggah order anda. Silahkan tunggu", true, false);
            storeWS.insertRekapOrder(product.getProductId(), color, quantity, comment, callbackOrder);
        }
    }

    @Override
    public void onRetry() {
        // Uses the product currently held: the intent's before the first good reply, and the
        // parsed one after it.
        storeWS.getProductDetail(product.getProductId(), this);
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if(progressDialog!=null) progressDialog.dismiss();
        super.onDestroy();
    }
}
