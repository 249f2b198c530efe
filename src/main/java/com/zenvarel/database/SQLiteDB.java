/*
 * Creates and upgrades the SQLite store for catalogue, order and cart data: onCreate builds six
 * tables on a fresh install, and onUpgrade patches files at older versions.
 */
package com.zenvarel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens zenvarel.db at schema version 3. A device holding a lower version goes through onUpgrade
 * instead of onCreate.
 */
public class SQLiteDB extends SQLiteOpenHelper {


    public SQLiteDB(Context context) {
        // The version number passed here is compared with the one stored in the file, which
        // decides whether onCreate or onUpgrade runs.
        super(context, "zenvarel.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists brand (id integer primary key,name text,image text)");
        db.execSQL("create table if not exists model (id integer primary key,brand_id integer,name text,image text,code text,year text)");
        db.execSQL("create table if not exists illustration (id integer primary key,model_id integer,name text,image text,catalogue integer,catalogue_n text)");
        // Readers load sparepart rows with select * and read columns by position, so this order is
        // binding: "x2,integer,y2" makes three columns, x2, one named integer, and y2, which puts
        // y2 at index 18.
        db.execSQL("create table if not exists sparepart (id integer primary key,'number' text default null, y float,price float,x float,name text,length integer,sugg_qty integer,old_price float,part_id integer default 0,part_num text default null,o_part_id integer default 0,o_part_num text default null,illustration_id integer,currency_symbol text,currency_id integer,x2,integer,y2 integer)");
        db.execSQL("create table if not exists order_history (id integer primary key ,odate datetime,total float,state text,order_no text,qty integer,order_item text default null)");
        db.execSQL("create table if not exists cart (id integer primary key,sugq integer,name text,number text default null,price float,x2 int,y2 int,partno text default null,qty integer,image text default null,product_id integer not null,currency_symbol text,currency_id integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a database at version 1 gets the x2 and y2 columns here; starting from version 2
        // runs no statements.
        if (oldVersion == 1 )
        {
            db.execSQL("alter table sparepart add column x2 float default 0");
            db.execSQL("alter table sparepart add column y2 float default 0");
        }
    }
}
