/*
 * Stores shop data on the device in two places: a SQLite database, store.db, with a store-category
 * table and an address table, and a private preferences file holding the default shipping ID. Each
 * insert, query or clear opens the database, does its work and closes it again, so no connection
 * is held between calls. Rows are written from each model's getContentValues() and read back by
 * column position, so the column order in onCreate and the models' INDEX_ constants must agree.
 */
package com.velmetec.LM.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velmetec.LM.model.Address;
import com.velmetec.LM.model.StoreCategory;

import java.util.ArrayList;
import java.util.List;

public class StoreDAO extends SQLiteOpenHelper {
    private static final String DB_NAME = "store.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_STORE_CATEGORY = "storecategory";
    /**
     * Preferences file named after this class and opened in MODE_PRIVATE; it lives outside
     * store.db, so emptying the tables does not reset it.
     */
    private SharedPreferences sharedPreferences;
    private static final String TABLE_PROVINCE = "province";
    private static final String TABLE_CITY = "city";
    private static final String TABLE_ADDRESS = "address";
    private static final String KEY_SHIPPING_ID = "shippingid";

    public StoreDAO(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
        sharedPreferences = ctx.getSharedPreferences(StoreDAO.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Gives 0 until setDefaultShippingID has run once, so 0 is both the unset value and a possible
     * saved ID.
     */
    public int getDefaultShippingID(){
        return sharedPreferences.getInt(KEY_SHIPPING_ID, 0);
    }

    /**
     * Only the address's shipping ID is kept, not its text; commit() writes synchronously and
     * blocks the calling thread until the write is done.
     */
    public void setDefaultShippingID(Address address){
        sharedPreferences.edit().putInt(KEY_SHIPPING_ID, address.getShippingId()).commit();
    }

    /**
     * Runs once, on the first getWritableDatabase or getReadableDatabase call when store.db does
     * not exist yet; neither table has a primary key, so inserting the same row twice stores it
     * twice.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableStoreCategory = "CREATE TABLE " + TABLE_STORE_CATEGORY +
                "( " +
                "storecategoryid INTEGER, storeid INTEGER, storecategoryname TEXT" +
                ")";

        // Shipping ID comes first and address text second, matching Address.INDEX_SHIPPING_ID and
        // Address.INDEX_ADDRESS as used in getAddress.
        String createTableAddress = "CREATE TABLE " + TABLE_ADDRESS +
                "( " +
                KEY_SHIPPING_ID + " INTEGER, address TEXT" +
                ")";

        db.execSQL(createTableStoreCategory);
        db.execSQL(createTableAddress);
        fillData(db);
    }

    private void fillData(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each category is its own insert with no transaction, so N categories make N separate writes;
     * a row that fails makes insert return -1 without throwing, and the loop goes on; an empty
     * list only opens and closes the database.
     */
    public void insert(List<StoreCategory> storeCategoryList){
        SQLiteDatabase db = getWritableDatabase();

        for(StoreCategory storeCategory : storeCategoryList){
            db.insert(TABLE_STORE_CATEGORY, null, storeCategory.getContentValues());
        }

        db.close();
    }

    public void insert(Address address){
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_ADDRESS, null, address.getContentValues());
        db.close();
    }

    /**
     * Returns every stored address in the order SQLite yields them; an empty table gives an empty
     * list, never null.
     */
    public ArrayList<Address> getAddress(){
        SQLiteDatabase db = getReadableDatabase();

        // Columns are read by position and rely on the order in onCreate.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_ADDRESS, null);

        ArrayList<Address> ret = new ArrayList<>();
        while(cursor.moveToNext()){
            int id = cursor.getInt(Address.INDEX_SHIPPING_ID);
            String address = cursor.getString(Address.INDEX_ADDRESS);

            ret.add(new Address(id, address));
        }
        cursor.close();
        db.close();

        return ret;
    }

    /**
     * Builds one StoreCategory per row through its setters; an empty table gives an empty list.
     */
    public List<StoreCategory> getStoreCategories(){
        SQLiteDatabase db = getReadableDatabase();

        // Read by position as created in onCreate.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_STORE_CATEGORY, null);

        ArrayList<StoreCategory> ret = new ArrayList<>();
        while(cursor.moveToNext()){
            StoreCategory temp = new StoreCategory();
            temp.setStoreCategoryId(cursor.getInt(StoreCategory.INDEX_STORE_CATEGORY_ID));
            temp.setStoreId(cursor.getInt(StoreCategory.INDEX_STORE_ID));
            temp.setStoreCategoryName(cursor.getString(StoreCategory.INDEX_STORE_CATEGORY_NAME));

            ret.add(temp);
        }

        cursor.close();
        db.close();

        return ret;
    }

    /**
     * Empties only the store-category table; addresses and the saved default shipping ID are left
     * as they are.
     */
    public void clearAll(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_STORE_CATEGORY, null, null);

        db.close();
    }
}
