package com.velmetec.LM.webservice;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.StringRes;

import com.velmetec.LM.R;
import com.velmetec.LM.model.User;
import com.velmetec.LM.util.RestfulJsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Klass untuk mengakses semua fungsi webservice
 */
public class StoreWS {
    /**
     * One object serves as both the success and the error listener, which is why every request
     * passes callback twice.
     */
    public interface Callback extends Response.Listener<JSONObject>, Response.ErrorListener {}

    private Context context;
    private RequestQueue requestQueue;

    /**
     * Each instance makes its own Volley request queue, so requests from separate StoreWS objects
     * are not shared in one queue.
     */
    public StoreWS(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /* ******** HELPER ******** */
    private String getString(@StringRes int resId) {
        return context.getString(resId);
    }
    /**
     * The device is identified by ANDROID_ID, which the server uses along with StoreID to find
     * this device's user, orders and addresses.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Verifies if user is already exist or not
     * @param callback what to do after success or error
     */
    public void verifyUser(Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        // The store ID comes from a string resource, so every request from this build goes to one
        // store.
        param.put("StoreID", getString(R.string.store_id));
        param.put("DeviceID", getAndroidId());

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_verify_user),
                param,
                callback,
                callback));
    }

    /**
     * Insert user into database
     * @param user User object
     * @param callback what to do after success or error
     */
    public void insertUser(User user, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("UserName", user.getName());
        param.put("UserAddress", user.getAddress());
        param.put("UserPhone", user.getPhone());
        param.put("UserPINBB", user.getPinBB());
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.POST,
                getString(R.string.root_url) + getString(R.string.path_insert_user),
                param,
                callback,
                callback));
    }

    /**
     * Select user biodata from current device
     * @param callback what to do after success or error
     */
    public void selectBiodata(Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_select_biodata),
                param,
                callback,
                callback));
    }

    /**
     * Update current user into database
     * @param user User object
     * @param callback what to do after success or error
     */
    public void updateBiodata(User user, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("UserName", user.getName());
        param.put("UserAddress", user.getAddress());
        param.put("UserPhone", user.getPhone());
        param.put("UserPINBB", user.getPinBB());
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.POST,
                getString(R.string.root_url) + getString(R.string.path_update_biodata),
                param,
                callback,
                callback));
    }

    /**
     * Gets ready products from database with specific category
     * @param storeCategoryId category ID
     * @param startIndex pagination offset
     * @param search search text
     * @param callback what to do after success or error
     */
    public void getProductReady(int storeCategoryId, int startIndex, String search, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("StoreID", getString(R.string.store_id));
        // Numbers are turned into strings by concatenation, because the request takes only a
        // string map.
        param.put("StoreCategoryID", "" + storeCategoryId);
        param.put("StartIndex", "" + startIndex);
        // This method and getProductPO share one path and differ only in ProductStatus, "Ready"
        // here or "PO".
        param.put("ProductStatus", "Ready");
        // The search text is put in as given, and may be null.
        param.put("Search", search);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_product_new),
                param,
                callback,
                callback));
    }

    /**
     * Gets PO products from database with specific category
     * @param storeCategoryId category ID
     * @param startIndex pagination offset
     * @param search search text
     * @param callback what to do after success or error
     */
    public void getProductPO(int storeCategoryId, int startIndex, String search, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("StoreID", getString(R.string.store_id));
        param.put("StoreCategoryID", "" + storeCategoryId);
        param.put("StartIndex", "" + startIndex);
        param.put("ProductStatus", "PO");
        param.put("Search", search);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_product_new),
                param,
                callback,
                callback));
    }

    /**
     * Gets all product data with specific ID
     * @param productId product ID
     * @param callback what to do after success or error
     */
    public void getProductDetail(int productId, Callback callback) {
        // This is sent without DeviceID or StoreID; the product ID alone picks the record.
        HashMap<String, String> param = new HashMap<>();
        param.put("ProductID", "" + productId);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_product_detail),
                param,
                callback,
                callback));
    }

    /**
     * Sends a non-dropship order by client
     * @param productID product ID
     * @param orderColor ordered color
     * @param quantity ordered quantity
     * @param comment Product comment
     * @param shippingId shipping type
     * @param callback what to do after success or error
     */
    public void insertOrderNonDropShip(int productID, String orderColor, int quantity, String comment, int shippingId, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        param.put("ProductID", "" + productID);
        param.put("OrderColor", orderColor);
        param.put("OrderQuantity", "" + quantity);
        param.put("ClientComment", comment);
        // OrderDetailType "NON-DS" marks the order as non-dropship; insertOrderDropship sends "DS"
        // to its own path.
        param.put("OrderDetailType", "NON-DS");
        param.put("ShippingID", "" + shippingId);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_insert_order_nonds),
                param,
                callback,
                callback));
    }

    /**
     * Sends a rekap order by client
     * @param productID product ID
     * @param orderColor ordered color
     * @param quantity ordered quantity
     * @param comment Product comment
     * @param callback what to do after success or error
     */
    public void insertRekapOrder(int productID, String orderColor, int quantity, String comment, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        param.put("ProductID", "" + productID);
        param.put("OrderColor", orderColor);
        param.put("OrderQuantity", "" + quantity);
        param.put("ClientComment", comment);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.POST,
                getString(R.string.root_url) + getString(R.string.path_insert_rekap_order),
                param,
                callback,
                callback));
    }

    /**
     * Assigns an order detail to an order as a DropShip order
     * @param OrderID id from order table
     * @param OrderDetailID id from order detail table
     * @param callback what to do after success or error
     */
    public void insertOrderDetail(int OrderID, String OrderDetailID, int ShippingId,String SenderName, String SenderPhone, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("OrderID", "" + OrderID);
        param.put("OrderDetailID", "" + OrderDetailID);
        param.put("OrderType", "DS");
        param.put("ShippingID", ""+ShippingId);
        param.put("SenderName", SenderName);
        param.put("SenderPhone", SenderPhone);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_insert_order_detail),
                param,
                callback,
                callback));
    }

    /**
     * Inserts shipping data for an order detail
     * @param OrderDetailID id from order detail table
     * @param callback what to do after success or error
     */
    public void insertOrderShipping(String OrderDetailID, int shippingID, String SenderName, String SenderPhone, int TarifID,String ShippingAddress,String ReceiverName, String ReceiverPhone, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("OrderDetailID", "" + OrderDetailID);
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        param.put("ShippingID", ""+shippingID);
        param.put("SenderName", SenderName);
        param.put("SenderPhone", SenderPhone);
        param.put("ReceiverName",ReceiverName);
        param.put("ReceiverPhone",ReceiverPhone);
        // The tariff ID is sent under the key "TariffID", spelt differently from the parameter
        // name.
        param.put("TariffID", "" + TarifID);
        param.put("ShippingAddress", ShippingAddress);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.POST,
                getString(R.string.root_url) + getString(R.string.path_insert_order_shipping),
                param,
                callback,
                callback));
    }

    /**
     * Sends a dropship order by client
     * @param productID product ID
     * @param orderColor ordered color
     * @param quantity ordered quantity
     * @param comment Product comment
     * @param callback what to do after success or error
     */
    public void insertOrderDropship(int productID, String orderColor, int quantity, String comment,int shippingId, String senderName, String senderPhone,String receiverName,String receiverPhone, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        param.put("ProductID", "" + productID);
        param.put("OrderColor", orderColor);
        param.put("OrderQuantity", "" + quantity);
        param.put("ClientComment", comment);
        param.put("OrderDetailType", "DS");
        param.put("ShippingID", ""+shippingId);
        param.put("SenderName", senderName);
        param.put("SenderPhone", senderPhone);
        param.put("ReceiverName", receiverName);
        param.put("ReceiverPhone", receiverPhone);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_insert_order_ds),
                param,
                callback,
                callback));
    }

    /**
     * Select order headers
     * @param isPaid whether to select paid orders
     * @param startIndex pagination offset
     * @param callback callback
     */
    public void selectOrderHeader(boolean isPaid, int startIndex, Callback callback){
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        // The boolean is sent as "1" or "0".
        param.put("IsPaid", isPaid ? "1" : "0");
        param.put("StartIndex", "" + startIndex);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_select_order_header),
                param,
                callback,
                callback));
    }

    /**
     * Select order from database
     * @param isPaid whether to select paid orders
     * @param startIndex pagination offset
     * @param callback the callback
     */
    public void selectOrder(boolean isPaid, int startIndex, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        param.put("IsPaid", isPaid ? "1" : "0");
        param.put("StartIndex", "" + startIndex);


        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_select_order),
                param,
                callback,
                callback));
    }

    /**
     * Gets rekap order detail
     * @param callback the callback
     */
    public void selectRekapOrderDetail(Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_select_rekap_order_detail),
                param,
                callback,
                callback));
    }

    /**
     * Get order detail from database
     * @param OrderID order ID
     * @param callback what to do after success or error
     */
    public void selectOrderDetail(int OrderID, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("OrderID", "" + OrderID);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_select_order_group_detail),
                param,
                callback,
                callback));
    }

    /**
     * Update shipping method
     * @param OrderID order ID
     * @param ShippingMethod shipping method
     * @param callback what to do after success or error
     */
    public void updateOrderShippingMethod(int OrderID, String ShippingMethod,Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("OrderID", "" + OrderID);
        param.put("ShippingMethod",ShippingMethod);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_update_shipping_method),
                param,
                callback,
                callback));
    }

    /**
     * Confirm order in database
     * @param OrderID order ID
     * @param TransferBank TransferBank
     * @param TransferName TransferName
     * @param TransferDate TransferDate
     * @param TransferAmount TransferAmount
     * @param callback what to do after success or error
     */
    public void confirmOrder(int OrderID, String TransferBank, String TransferName, String TransferDate, String TransferAmount,Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("OrderID", "" + OrderID);
        param.put("TransferBank",TransferBank);
        param.put("TransferName", TransferName);
        param.put("TransferDate", TransferDate);
        param.put("TransferAmount", TransferAmount);


        requestQueue.add(new RestfulJsonRequest(
                Request.Method.POST,
                getString(R.string.root_url) + getString(R.string.path_update_confirmation),
                param,
                callback,
                callback));
    }

    /**
     * Insert shipping address
     * @param cityID city id
     * @param shippingAddress shipping address
     * @param name receiver name
     * @param phone receiver phone
     * @param callback what to do after success or error
     */
    public void insertShippingAddress(int cityID,String shippingAddress, String name, String phone, Callback callback){
        HashMap<String, String> param = new HashMap<>();
        param.put("DeviceID", getAndroidId());
        param.put("StoreID", getString(R.string.store_id));
        param.put("CityID",""+cityID);
        param.put("ShippingAddress",shippingAddress);
        param.put("ReceiverName",name);
        param.put("ReceiverPhone",phone);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_insert_shipping_address),
                param,
                callback,
                callback));
    }

    /**
     * Get city object
     * @param search search text
     * @param callback what to do after success or error
     */
    public void getCityObject(String search, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("Search",search);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_city),
                param,
                callback,
                callback));
    }

    /**
     * Get district (kecamatan) object
     * @param cityID city ID
     * @param callback what to do after success or error
     */
    public void getKecamatanObject(int cityID, Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("CityID", "" + cityID);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_kecamatan),
                param,
                callback,
                callback));
    }

    /**
     * Get tariff object
     * @param districtID selected district id
     * @param callback what to do after success or error
     */
    public void getTarifObject(int districtID, Callback callback) {
        // Tariffs depend on the store as well as the district; the district ID is sent as
        // "KecamatanID".
        HashMap<String, String> param = new HashMap<>();
        param.put("StoreID", getString(R.string.store_id));
        param.put("KecamatanID",""+districtID);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_tarif),
                param,
                callback,
                callback));
    }

    /**
     * Get resi (receipt) data
     * @param ResiID resi ID
     * @param level level value
     * @param callback what to do after success or error
     */
    public void getResi(String ResiID, String level, Callback callback) {
        // The resi ID is sent as given, alongside the store ID.
        HashMap<String, String> param = new HashMap<>();
        param.put("StoreID", getString(R.string.store_id));
        param.put("ResiID", ResiID);
        param.put("Level", level);

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_resi),
                param,
                callback,
                callback));
    }

    /**
     * Get store contact by store id
     * @param callback what to do after success or error
     */
    public void getStoreContact(Callback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("StoreID", getString(R.string.store_id));

        requestQueue.add(new RestfulJsonRequest(
                Request.Method.GET,
                getString(R.string.root_url) + getString(R.string.path_get_store_contact),
                param,
                callback,
                callback));
    }
}
