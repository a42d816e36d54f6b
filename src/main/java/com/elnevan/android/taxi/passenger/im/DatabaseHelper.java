/*
 * Creates and upgrades the app's local SQLite schema: tables for chat messages, contacts, saved
 * addresses and past orders, with column names taken from the Constant interface. onCreate also
 * seeds one contact row for the system chat, filled from MyApp. onUpgrade drops all four tables
 * and calls onCreate, so any version change discards every stored row and re-seeds that contact.
 */
package com.elnevan.android.taxi.passenger.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/** 
 * 数据库助手类，负责创建数据库 
 */  
public class DatabaseHelper extends SQLiteOpenHelper implements Constant {  
	/**
	 * Set in the constructor before onCreate can run, because onCreate reads the system chat id
	 * and phone from it.
	 */
	MyApp myApp;
	
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {  
        super(context, name, factory, version);  
        this.myApp = (MyApp)context.getApplicationContext();
    }  
  
    public DatabaseHelper(Context context, String name, int version) {  
        this(context, name, null, version);  
    }  
  
    /**
     * Uses schema version 8 when none is given; opening with a higher version triggers onUpgrade.
     */
    public DatabaseHelper(Context context, String name) {  
        this(context, name, 8);  
    }  
  
    @Override  
    public void onCreate(SQLiteDatabase db) {  
        System.out.println("create a database");  
        
        // SQLite applies type affinity, so the char(n) and varchar(n) lengths in these tables are
        // not enforced as limits.
        db.execSQL("create table local_msg("  
                +TABLE_COL.ID+" integer PRIMARY KEY autoincrement, "  
                +TABLE_COL.SOURCE_TYPE+" char(1), "  
                +TABLE_COL.USER_TYPE+" char(1), "   //"2"表示司机 "1"表示乘客
                +TABLE_COL.USER_ID+" char(11),"
                +TABLE_COL.MSG_TYPE+" char(1),"
                +TABLE_COL.MSG_CONTENT+" varchar(140), "
                +TABLE_COL.UNREAD+" char(1), "
                +TABLE_COL.TIME+" char(13),"
                +TABLE_COL.MY_USER_ID+" integer )");  
        
        db.execSQL("create table contact_user("  
        		+TABLE_USER_COL.ID+" integer PRIMARY KEY autoincrement, "  
        		+TABLE_USER_COL.USER_TYPE+" char(1), "  
                +TABLE_USER_COL.USER_ID+" integer,"
                +TABLE_USER_COL.NICKNAME+" varchar(20),"
                +TABLE_USER_COL.USER_IMAGE_TYPE+" varchar(5),"
                +TABLE_USER_COL.USER_PHONE_NUM+" char(11) , "
                +TABLE_USER_COL.USER_GENDER+" char(1)) ");
        
        // add the system chat contact
        ContentValues values = new ContentValues();
        // ID is left out so autoincrement assigns it; the id and phone come from MyApp once, when
        // the database is first created.
        values.put(TABLE_USER_COL.USER_ID, myApp.getSystemChatInfoId());
        values.put(TABLE_USER_COL.NICKNAME, "示例招车软件团队");
        values.put(TABLE_USER_COL.USER_GENDER, "1");
        values.put(TABLE_USER_COL.USER_TYPE, "1");
        values.put(TABLE_USER_COL.USER_PHONE_NUM, myApp.getSystemChatInfoPhone());
        values.put(TABLE_USER_COL.USER_IMAGE_TYPE, "jpg");
        db.insert("contact_user", null, values);
        
        System.out.println("create a address");
        db.execSQL("create table address("  
                +TABLE_ADDRESS_COL.ID+" integer PRIMARY KEY autoincrement, "  
                +TABLE_ADDRESS_COL.ADDRESSNAME+" char(140), "  
                +TABLE_ADDRESS_COL.LATI+" char(10), "   
                +TABLE_ADDRESS_COL.LONGT+" char(10),"
                +TABLE_ADDRESS_COL.type+" char(20))");  
        
        db.execSQL("create table history_order("  
                +TABLE_HISTORY_ORDER_COL.ID+" integer PRIMARY KEY autoincrement, "  
                +TABLE_HISTORY_ORDER_COL.CREATE_TIME+" char(20), "  
                +TABLE_HISTORY_ORDER_COL.FROM_ADDRESS+" char(50),"
                +TABLE_HISTORY_ORDER_COL.TO_ADDRESS+" char(50),"
                +TABLE_HISTORY_ORDER_COL.CAR_CODE+" char(10) , "
                +TABLE_HISTORY_ORDER_COL.DRIVER_TEL+" char(11)) ");
    }  
  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        System.out.println("upgrade a database");  
        // IF EXISTS lets the drop succeed even when a table is absent; onCreate then rebuilds all
        // four tables and the seeded contact.
        db.execSQL("DROP TABLE IF EXISTS local_msg");   
        db.execSQL("DROP TABLE IF EXISTS contact_user");
        db.execSQL("DROP TABLE IF EXISTS address");
        db.execSQL("DROP TABLE IF EXISTS history_order");
        onCreate(db);  
    }  
  
}
