/*
 * Wraps one writable database for the rest of the app, mapping brands, models, illustrations,
 * spare parts, order history and cart rows between the tables and their bean classes. Writes go
 * through replace, so a row with the same primary key is removed and the new one inserted, and any
 * column not put becomes its default. Reads build beans from cursor columns by position, so select
 * lists and table layouts must stay in step. Almost every method catches its own exceptions and
 * reports failure only as false, an empty list, 0 or null. Call close last, because later calls
 * then fail inside those catches.
 */
package com.zenvarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvarel.brand.Brand;
import com.zenvarel.illustration.Catalogue;
import com.zenvarel.illustration.Illustration;
import com.zenvarel.illustration.Illustration_part;
import com.zenvarel.illustration.ProductPartNo;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.Model;
import com.zenvarel.model.SearchPartnoBean;
import com.zenvarel.user.OrderHistory;
import com.zenvarel.user.OrderItem;

import java.util.ArrayList;

public class SQLiteFunction {

    /**
     * Opened once in the constructor and shared by every method until close is called.
     */
    private SQLiteDatabase db;
    /**
     * Only truncatCarTable reads this, so pointing it at another table changes what that method
     * empties.
     */
    public String TABLE_NAME = "cart";

    public SQLiteFunction(Context context) {
        // Getting the writable database runs SQLiteDB.onCreate or onUpgrade on first open, so the
        // tables exist before any other method here runs.
        db = new SQLiteDB(context).getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * Collects column 0 of every result row as a string. On a failed query it returns the rows
     * gathered so far, which is an empty list if the query itself failed.
     */
    public ArrayList<String> getArray(String query, String[] args) {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            Cursor c = db.rawQuery(query, args);
            if (c.moveToFirst()) {
                do {
                    arrayList.add(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * Returns column 0 of the first row, or 0 when there is no row or the query fails. Callers
     * therefore cannot tell a missing row from a stored 0.
     */
    public int getInt(String query, String[] args) {
        int id = 0;
        try {
            Cursor c = db.rawQuery(query, args);
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * Same first-row, first-column lookup as getInt, returning 0 for no row or a failed query.
     */
    public float getFloat(String query, String[] args) {
        float id = 0;
        try {
            Cursor c = db.rawQuery(query, args);
            if (c.moveToFirst()) {
                id = c.getFloat(0);
            }
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * Returns null when there is no row or the query fails.
     */
    public String getString(String query, String[] args) {
        String id = null;
        try {
            Cursor c = db.rawQuery(query, args);
            if (c.moveToFirst()) {
                id = c.getString(0);
            }
        } catch (Exception e) {

        }
        return id;
    }

    /**
     * Runs a statement that returns no rows and turns any SQL error into false.
     */
    public boolean execSQL(String query) {
        try {
            db.execSQL(query);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * insertBrand swallows its own errors, so this returns false only if iterating fails, for
     * example when brands is null.
     */
    public boolean insertBrands(ArrayList<Brand> brands) {
        try {
            for (Brand brand : brands) {
                insertBrand(brand);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean insertBrand(Brand brand) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", brand.id);
            cv.put("name", brand.name);
            cv.put("image", brand.image);
            // replace keys on the id primary key. Saving brand 5 twice leaves one row holding the
            // second values.
            db.replace("brand", null, cv);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rewrites only brands already stored. For brand id 7 with no row, getInt returns 0 and the
     * brand is skipped. A brand stored with id 0 is also skipped, because 0 is the not-found
     * value.
     */
    public boolean updateBrands(ArrayList<Brand> brands) {
        try {
            for (Brand brand : brands) {
                int id = getInt("select id from brand where id =?", new String[]{brand.id + ""});
                if (id > 0)
                    insertBrand(brand);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns every stored brand in the order SQLite gives them, or an empty list on failure.
     */
    public ArrayList<Brand> getBrands() {
        ArrayList<Brand> brands = new ArrayList<Brand>();
        try {
            Cursor c = db.rawQuery("select id,name,image from brand", null);
            if (c.moveToFirst()) {
                do {
                    Brand brand = new Brand();
                    brand.id = c.getInt(0);
                    brand.name = c.getString(1);
                    brand.image = c.getString(2);
                    brands.add(brand);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return brands;
    }

    /**
     * id is the primary key, so at most one row matches. The result is null when the brand is
     * absent or the query fails.
     */
    public Brand getBrand(int id) {
        Brand brand = null;
        try {
            Cursor c = db.rawQuery("select id,name,image from brand where id = ? ", new String[]{id + ""});
            if (c.moveToFirst()) {
                do {
                    brand = new Brand();
                    brand.id = c.getInt(0);
                    brand.name = c.getString(1);
                    brand.image = c.getString(2);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return brand;
    }

    /**
     * Every model is stored under the given brand_id, whatever brand the model bean itself
     * carries.
     */
    public boolean insertModels(int brand_id, ArrayList<Model> models) {
        try {
            for (Model model : models) {
                insertModel(brand_id, model);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean insertModel(int brand_id, Model model) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", model.id);
            cv.put("brand_id", brand_id);
            cv.put("name", model.name);
            cv.put("image", model.image);
            cv.put("code", model.code);
            cv.put("year", model.year);
            db.replace("model", null, cv);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Like updateBrands: only models whose id is already stored are rewritten, and id 0 counts as
     * absent.
     */
    public boolean updateModels(int brand_id, ArrayList<Model> models) {
        try {
            for (Model model : models) {
                int id = getInt("select id from model where id =?", new String[]{model.id + ""});
                if (id > 0)
                    insertModel(brand_id, model);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * subquery is appended verbatim after "from model ", for example "where brand_id = ?" with
     * args {"3"}, so it must be valid SQL and its placeholders must match args.
     */
    public ArrayList<Model> getModels(String subquery, String[] args) {
        ArrayList<Model> models = new ArrayList<Model>();
        try {
            Cursor c = db.rawQuery("select id,name,image,code,year,brand_id from model " + subquery, args);
            if (c.moveToFirst()) {
                do {
                    Model model = new Model();
                    model.id = c.getInt(0);
                    model.name = c.getString(1);
                    model.image = c.getString(2);
                    model.code = c.getString(3);
                    model.year = c.getString(4);
                    // The stored brand_id comes back in the model's brand field.
                    model.brand = c.getInt(5);
                    models.add(model);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return models;
    }

    /**
     * Returns null when no model has this id or the query fails.
     */
    public Model getModel(int id) {
        Model model = null;
        try {
            Cursor c = db.rawQuery("select id,name,image,code,year,brand_id from model where id = ? ", new String[]{id + ""});
            if (c.moveToFirst()) {
                do {
                    model = new Model();
                    model.id = c.getInt(0);
                    model.name = c.getString(1);
                    model.image = c.getString(2);
                    model.code = c.getString(3);
                    model.year = c.getString(4);
                    model.brand = c.getInt(5);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return model;
    }

    public boolean insertIllustrations(ArrayList<Illustration> illustrations) {
        try {
            for (Illustration illustration : illustrations) {
                insertIllustration(illustration);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean insertIllustration(Illustration illustration) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", illustration.id);
            // The first model_id entry is required. A null or empty list throws here, so the
            // method returns false and nothing is written.
            cv.put("model_id", illustration.model_id.get(0).id);
            // Catalogue data is optional. If it is missing, the row is still saved, and because
            // replace rewrites the whole row, catalogue and catalogue_n fall back to their
            // defaults.
            try {
                cv.put("catalogue", illustration.catalogue.get(0).id);
                cv.put("catalogue_n", illustration.catalogue.get(0).name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cv.put("image", illustration.image);
            cv.put("name", illustration.name);
            db.replace("illustration", null, cv);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same mapping as insertIllustration but for the bean that keeps its catalogue in
     * catalogue_id. Both write into the illustration table.
     */
    public boolean insertIllustrationPart(Illustration_part illustration) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", illustration.id);
            cv.put("model_id", illustration.model_id.get(0).id);
            try {
                cv.put("catalogue", illustration.catalogue_id.get(0).id);
                cv.put("catalogue_n", illustration.catalogue_id.get(0).name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cv.put("image", illustration.image);
            cv.put("name", illustration.name);
            db.replace("illustration", null, cv);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rewrites only illustrations whose id already exists, using the Illustration_part mapping;
     * ids not yet stored are skipped.
     */
    public boolean updateIllustrations(ArrayList<Illustration_part> illustrations) {
        try {
            for (Illustration_part illustration : illustrations) {
                int id = getInt("select id from illustration where id =?", new String[]{illustration.id + ""});
                if (id > 0)
                    insertIllustrationPart(illustration);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * subquery follows "from illustration " verbatim. Each result gets one-element model_id and
     * catalogue lists, matching the first entries that insertIllustration stores.
     */
    public ArrayList<Illustration> getIllustrations(String subquery, String[] args) {
        ArrayList<Illustration> illustrations = new ArrayList<Illustration>();
        try {
            Cursor c = db.rawQuery("select id,model_id,name,image,catalogue,catalogue_n from illustration " + subquery, args);
            if (c.moveToFirst()) {
                do {
                    Illustration illustration = new Illustration();
                    illustration.id = c.getInt(0);
                    illustration.model_id = new ArrayList<Model>();
                    Model m = new Model();
                    m.id = c.getInt(1);
                    illustration.model_id.add(m);
                    illustration.name = c.getString(2);
                    illustration.image = c.getString(3);
                    illustration.catalogue = new ArrayList<Catalogue>();
                    Catalogue cat = new Catalogue();
                    cat.id = c.getInt(4);
                    cat.name = c.getString(5);
                    illustration.catalogue.add(cat);
                    illustrations.add(illustration);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return illustrations;
    }

    /**
     * Same query and row mapping as getIllustrations, but filling Illustration_part beans and
     * their catalogue_id list.
     */
    public ArrayList<Illustration_part> getIllustrationsPart(String subquery, String[] args) {
        ArrayList<Illustration_part> illustrations = new ArrayList<Illustration_part>();
        try {
            Cursor c = db.rawQuery("select id,model_id,name,image,catalogue,catalogue_n from illustration " + subquery, args);
            if (c.moveToFirst()) {
                do {
                    Illustration_part illustration = new Illustration_part();
                    illustration.id = c.getInt(0);
                    illustration.model_id = new ArrayList<Model>();
                    Model m = new Model();
                    m.id = c.getInt(1);
                    illustration.model_id.add(m);
                    illustration.name = c.getString(2);
                    illustration.image = c.getString(3);
                    illustration.catalogue_id = new ArrayList<Catalogue>();
                    Catalogue cat = new Catalogue();
                    cat.id = c.getInt(4);
                    cat.name = c.getString(5);
                    illustration.catalogue_id.add(cat);
                    illustrations.add(illustration);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return illustrations;
    }

    /**
     * Returns false only if iterating fails, since insertSparepart reports its own failures
     * through a return value that is ignored here.
     */
    public boolean insertSpareparts(int illistration_id, ArrayList<Spareparts> spareparts) {
        try {
            for (Spareparts sparepart : spareparts) {
                insertSparepart(illistration_id, sparepart);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * No id is put, so SQLite assigns a new integer primary key and replace never matches an
     * earlier row. Each call adds a sparepart row.
     */
    public boolean insertSparepart(int illistration_id, final Spareparts sparepart) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("number", sparepart.number);
            cv.put("y", sparepart.y);
            cv.put("price", sparepart.price);
            cv.put("x", sparepart.x);
            cv.put("name", sparepart.product_name);
            cv.put("length", sparepart.length);
            cv.put("sugg_qty", sparepart.sugg_qty);
            cv.put("old_price", sparepart.old_price);
            cv.put("part_id", sparepart.partId);
            cv.put("part_num", sparepart.part_No);
            // When product_part_no has entries, the first one overrides the partId and part_No
            // values put just above.
            if (sparepart.product_part_no != null && sparepart.product_part_no.size() > 0) {
                cv.put("part_id", sparepart.product_part_no.get(0).id);
                cv.put("part_num", sparepart.product_part_no.get(0).part_number);
            }
            if (sparepart.product_old_part_no != null && sparepart.product_old_part_no.size() > 0) {
                // Only the first old part number is kept, always with o_part_id 0.
                cv.put("o_part_id", 0);
                cv.put("o_part_num", sparepart.product_old_part_no.get(0));
            }
            cv.put("illustration_id", illistration_id);
            cv.put("currency_symbol", sparepart.currency_symbol);
            cv.put("currency_id", sparepart.currency_id);
            cv.put("x2", sparepart.x2);
            cv.put("y2", sparepart.y2);
            db.replace("sparepart", null, cv);
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * The id is concatenated into the SQL rather than bound. As an int it contributes only digits.
     */
    public ArrayList<Spareparts> getSpareParts(int illistration_id) {
        ArrayList<Spareparts> spareparts = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("select * from sparepart where illustration_id =" + illistration_id, null);
            if (c.moveToFirst()) {
                do {
                    Spareparts sparepart = new Spareparts();
                    sparepart.id = c.getInt(0);
                    sparepart.number = c.getString(1);
                    sparepart.y = c.getFloat(2);
                    sparepart.price = c.getFloat(3);
                    sparepart.x = c.getFloat(4);
                    sparepart.product_name = c.getString(5);
                    sparepart.length = c.getInt(6);
                    sparepart.sugg_qty = c.getInt(7);
                    sparepart.old_price = c.getFloat(8);
                    ProductPartNo ppn = new ProductPartNo();
                    // product_part_no is always rebuilt as one entry from columns 9 and 10, even
                    // when no part number was stored.
                    ppn.id = c.getInt(9);
                    ppn.part_number = c.getString(10);
                    sparepart.product_part_no = new ArrayList<>();
                    sparepart.product_part_no.add(ppn);
                    // insertSparepart writes o_part_id as 0, so the stored old number tells
                    // whether there is one.
                    ProductPartNo ppno = new ProductPartNo();
                    ppno.id = c.getInt(11);
                    ppno.part_number = c.getString(12);
                    if (ppno.part_number != null) {
                        sparepart.product_old_part_no = new ArrayList<>();
                        sparepart.product_old_part_no.add(ppno.part_number);
                    }
                    sparepart.illustration_id = c.getInt(13);
                    sparepart.currency_symbol = c.getString(14);
                    sparepart.currency_id = c.getInt(15);
                    sparepart.x2 = c.getInt(16);
                    // column 17 is the extra "integer" column of the table definition
                    sparepart.y2 = c.getInt(18);
                    spareparts.add(sparepart);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return spareparts;
    }

    /**
     * Each history row is keyed by the order's id, so loading the same orders again overwrites
     * them. order_line is stored as a JSON string in order_item.
     */
    public boolean insertOrderHistorys(ArrayList<OrderHistory> orderHistories) {
        try {
            Gson gson = new Gson();
            for (OrderHistory orderHistory : orderHistories) {
                ContentValues cv = new ContentValues();
                cv.put("odate", orderHistory.date_order);
                cv.put("total", orderHistory.total_amount);
                cv.put("state", orderHistory.state);
                cv.put("order_no", orderHistory.order_no);
                cv.put("qty", orderHistory.qty);
                cv.put("id",orderHistory.id);
                try {
                    // If serialising fails, order_item is left out and so becomes its default
                    // (null) in the replaced row.
                    cv.put("order_item", gson.toJson(orderHistory.order_line));
                } catch (Exception e) {
                }
                db.replace("order_history", null, cv);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public ArrayList<OrderHistory> getOrderHistory() {
        ArrayList<OrderHistory> histories = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // Rows come back sorted by odate in descending order, as SQLite compares the stored
            // values.
            Cursor c = db.rawQuery("select id,odate,total,state,order_no,qty,order_item from order_history order by odate DESC", null);
            if (c.moveToFirst()) {
                do {
                    OrderHistory orderHistory = new OrderHistory();
                    orderHistory.id = c.getInt(0);
                    orderHistory.date_order = c.getString(1);
                    orderHistory.total_amount = c.getFloat(2);
                    orderHistory.state = c.getString(3);
                    orderHistory.order_no = c.getString(4);
                    orderHistory.qty = c.getInt(5);
                    try {
                        // Gson needs the TypeToken to rebuild ArrayList<OrderItem> from the JSON
                        // text. A parse failure leaves order_line unset and keeps the rest of the
                        // row.
                        orderHistory.order_line = gson.fromJson(c.getString(6), new TypeToken<ArrayList<OrderItem>>() {
                        }.getType());
                    } catch (Exception e) {
                    }
                    histories.add(orderHistory);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return histories;
    }

    /**
     * The bean id is both the cart row key and product_id, so adding the same part again replaces
     * its row and resets qty to the suggested quantity.
     */
    public boolean insertCart(ArrayList<SearchPartnoBean> searchPartnoBeens) {
        try {
            for (SearchPartnoBean bean : searchPartnoBeens) {
                ContentValues cv = new ContentValues();
                cv.put("id", bean.id);
                cv.put("sugq", bean.sugg_qty);
                cv.put("name", bean.name);
                cv.put("number", bean.part_number);
                cv.put("price", bean.price);
                cv.put("product_id", bean.id);
                try {
                    cv.put("partno", bean.part_number);
                } catch (Exception e) {

                }
                // A new cart line starts with the suggested quantity as its ordered quantity.
                cv.put("qty", bean.sugg_qty);
                cv.put("image", bean.image);
                cv.put("currency_symbol", bean.currency_symbol);
                cv.put("currency_id", bean.currency_id);
                db.replace("cart", null, cv);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Keyed by the spare part id, with product_id taken from the first product_part_no entry. A
     * null or empty list makes the method return false without writing.
     */
    public boolean insertCart1(Spareparts sparepart) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", sparepart.id);
            cv.put("sugq", sparepart.sugg_qty);
            cv.put("name", sparepart.product_name);
            cv.put("number", sparepart.number);
            cv.put("price", sparepart.price);
            cv.put("product_id", sparepart.product_part_no.get(0).id);
            try {
                cv.put("partno", sparepart.partno);
            } catch (Exception e) {
            }
            cv.put("qty", sparepart.sugg_qty);
            cv.put("image", sparepart.image);
            cv.put("currency_symbol", sparepart.currency_symbol);
            cv.put("currency_id", sparepart.currency_id);
            db.replace("cart", null, cv);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads back columns in the order of the select list, not the table layout. partno and
     * product_id rebuild a single ProductPartNo, and qty is loaded separately from sugg_qty.
     */
    public ArrayList<Spareparts> getCarts() {
        ArrayList<Spareparts> spareparts = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("select id,sugq,name,number,price,partno,qty,image,product_id,currency_symbol,currency_id from cart", null);
            if (c.moveToFirst()) {
                do {
                    Spareparts sparepart = new Spareparts();
                    sparepart.id = c.getInt(0);
                    sparepart.sugg_qty = c.getInt(1);
                    sparepart.product_name = c.getString(2);
                    sparepart.number = c.getString(3);
                    sparepart.price = c.getFloat(4);
                    ProductPartNo part_no = new ProductPartNo();
                    part_no.part_number = c.getString(5);
                    sparepart.qty = c.getInt(6);
                    sparepart.image = c.getString(7);
                    part_no.id = c.getInt(8);
                    sparepart.product_part_no = new ArrayList<>(1);
                    sparepart.product_part_no.add(part_no);
                    sparepart.currency_symbol = c.getString(9);
                    sparepart.currency_id = c.getInt(10);
                    spareparts.add(sparepart);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        return spareparts;
    }

    /**
     * Deletes every row of the table named by TABLE_NAME. Unlike the other methods, it lets SQL
     * errors propagate to the caller.
     */
    public void truncatCarTable() {
        db.execSQL("delete from " + TABLE_NAME);
    }

}
