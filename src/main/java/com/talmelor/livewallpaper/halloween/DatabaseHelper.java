/*
 * Stores the wallpaper's settings and image records in an encrypted SQLCipher database file, using
 * one fixed key on every open. The open-helper base class creates the two tables through onCreate
 * when the file is new, and rebuilds them through onUpgrade when the version rises. Each public
 * method asks the helper for a connection and runs one insert, query, update or delete. Rows are
 * mapped to Setting or WallpaperImage objects by column position, so every read depends on the
 * column order written in onCreate. Settings and images can be found by id or by their unique
 * name, and image lists come back ordered by sequence.
 */
package com.talmelor.livewallpaper.halloween;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {	
    
    // Database Version
    private static final int _DB_VERSION = 2;
    
    /**
     * Every getReadableDatabase and getWritableDatabase call passes this same key, and a file
     * created under one key opens only with that key.
     */
    private final String dbPassword = "YOUR_DB_PASSWORD";
    
    // Database Name
    private static final String _DB_DATABASE_NAME = "setting.db";
 
    // Tables Name
    private final String TABLE_SETTINGS  = "settings";
    private final String TABLE_WALLPAPER_IMAGES = "wallpaper_images";
 
    // Settings Table Columns names
    private static final String KEY_ID = "id";
    /**
     * onCreate and the queries share these column names; renaming one changes the schema of new
     * files only, while existing files keep the old column until onUpgrade rebuilds them.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    
    // Wallpaper Images Table Columns names
    private static final String IMAGE_ID = "id";
    private static final String IMAGE_NAME = "name";
    private static final String IMAGE_DESCRIPTION = "description";
    private static final String IMAGE_DATA = "data";
    private static final String IMAGE_ISSHOW = "is_show";
    private static final String IMAGE_SHOWCRITERIA = "show_criteria";
    private static final String IMAGE_SEQUENCE= "sequence";
    
    /**
     * Kept only so dropDatabase can resolve the path of the database file.
     */
    private Context context;
    
    public DatabaseHelper(Context context)
    {
    	// _DB_VERSION goes to the base class: if a file stores a lower version, onUpgrade runs on
    	// the next open; for a new file, onCreate runs instead.
    	super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
    	this.context = context;
    }
    
    /**
     * Name, factory and version come from the caller, and for helpers built this way it is the
     * version passed here, not _DB_VERSION, that triggers onUpgrade.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
 
	// Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite fills it on insert; name is UNIQUE, so two settings
        // can't share a name, which lets getSetting(String) expect at most one row.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_SETTINGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT UNIQUE," + KEY_VALUE
                + " TEXT" + ")";
        db.execSQL(CREATE_SETTINGS_TABLE);
        
        // SELECT * returns columns in this order (id, name, description, data, is_show,
        // show_criteria, sequence), and getAllWallpaperImages reads them by index 0 to 6.
        String CREATE_WALLPAPER_IMAGES_TABLE = "CREATE TABLE " + TABLE_WALLPAPER_IMAGES + "("
                + IMAGE_ID + " INTEGER PRIMARY KEY," + IMAGE_NAME + " TEXT UNIQUE," + IMAGE_DESCRIPTION + " TEXT," 
                + IMAGE_DATA + " BLOB," + IMAGE_ISSHOW + " INTEGER," + IMAGE_SHOWCRITERIA + " TEXT," + IMAGE_SEQUENCE + " INTEGER" +")";        
        db.execSQL(CREATE_WALLPAPER_IMAGES_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        // Both tables are dropped whatever oldVersion and newVersion are, so any version increase
        // discards all stored settings and images before onCreate builds empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLPAPER_IMAGES);
        
        // Create tables again
        onCreate(db);
    }
    
    // Adding new Setting
    public void addSetting(Setting setting) {
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        
        // No id is put, so SQLite assigns a new one, and the passed Setting object is given that
        // id.
        ContentValues values = new ContentValues();
        // The name must not exist yet: a duplicate breaks the UNIQUE constraint, insert returns
        // -1, and -1 is stored as the setting's id.
        values.put(KEY_NAME, setting.getName()); // Setting Name
        values.put(KEY_VALUE, setting.getValue()); //Setting Value
     
        // Inserting Row
        setting.setID((int) db.insert(TABLE_SETTINGS, null, values));
        // Closing ends the helper's cached connection, so the next call opens the file again with
        // the key.
        db.close(); // Closing database connection
    }
    
    /**
     * Unlike addSetting, this does not copy the new row id back, so the passed object keeps
     * whatever id it had; a duplicate name makes the insert return -1 here without throwing.
     */
    public void addWallpaperImage(WallpaperImage wallpaperImage) {
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        
        ContentValues values = new ContentValues();
        values.put(IMAGE_NAME, wallpaperImage.getName()); // Wallpaper Image Name
        values.put(IMAGE_DESCRIPTION, wallpaperImage.getDescription()); //Wallpaper Image Description
        values.put(IMAGE_DATA, wallpaperImage.getData()); // Wallpaper Image Data
        values.put(IMAGE_ISSHOW, wallpaperImage.getIsShow()); //Wallpaper Image IsShow
        values.put(IMAGE_SHOWCRITERIA, wallpaperImage.getShowCriteria()); //Wallpaper Image ShowCriteria
        values.put(IMAGE_SEQUENCE, wallpaperImage.getSequence()); //Wallpaper Image Sequence
     
        // Inserting Row
        db.insert(TABLE_WALLPAPER_IMAGES, null, values);
        db.close(); // Closing database connection
    }
     
    // Getting single setting
    Setting getSetting(int id) {
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
     
        // The id is bound through the ? argument and compared with the integer key; a missing id
        // leaves the cursor empty, and the method returns null.
        Cursor cursor = db.query(TABLE_SETTINGS, new String[] { KEY_ID,
                KEY_NAME, KEY_VALUE }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        
        Setting setting = null;
        
        if (cursor != null)
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
                
            	// Indices follow the projection order id, name, value, and the id is read as text
            	// and parsed, so id 7 arrives as "7" and becomes 7.
            	setting = new Setting(Integer.parseInt(cursor.getString(0)), 
                        cursor.getString(1), cursor.getString(2));
            }
        if (cursor != null)
        	cursor.close();
        
        return setting;
    }    
    
    WallpaperImage getWallpaperImage(int id) {
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
     
        Cursor cursor = db.query(TABLE_WALLPAPER_IMAGES, new String[] { IMAGE_ID,
        		IMAGE_NAME, IMAGE_DESCRIPTION, IMAGE_DATA, IMAGE_ISSHOW, IMAGE_SHOWCRITERIA, IMAGE_SEQUENCE }, IMAGE_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        
        WallpaperImage wallpaperImage = null;
        
        if (cursor != null)
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	// is_show and sequence are also parsed from strings, so these columns must hold
            	// integers; a null there makes Integer.parseInt throw NumberFormatException.
            	wallpaperImage = new WallpaperImage(Integer.parseInt(cursor.getString(0)), 
                        cursor.getString(1), cursor.getString(2), cursor.getBlob(3), Integer.parseInt(cursor.getString(4)),
                        cursor.getString(5), Integer.parseInt(cursor.getString(6)));
            }
        if (cursor != null)
        	cursor.close();
        
        return wallpaperImage;
    }
    
    // Getting single setting
    public Setting getSetting(String name) {
        // name is UNIQUE, so at most one row matches; the comparison is exact and case-sensitive
        // under SQLite's default collation, and an unknown name returns null.
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
     
        Cursor cursor = db.query(TABLE_SETTINGS, new String[] { KEY_ID,
                KEY_NAME, KEY_VALUE }, KEY_NAME + "=?",
                new String[] { name }, null, null, null, null);
        
        Setting setting = null;
        
        if (cursor != null)
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
                
            	setting = new Setting(Integer.parseInt(cursor.getString(0)), 
                        cursor.getString(1), cursor.getString(2));
            }
        if (cursor != null)
        	cursor.close();
        
        return setting;
    } 
    
    WallpaperImage getWallpaperImage(String name) {
        // Same mapping as the id lookup, matched on the unique name column instead.
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
     
        Cursor cursor = db.query(TABLE_WALLPAPER_IMAGES, new String[] { IMAGE_ID,
        		IMAGE_NAME, IMAGE_DESCRIPTION, IMAGE_DATA, IMAGE_ISSHOW, IMAGE_SHOWCRITERIA, IMAGE_SEQUENCE }, IMAGE_NAME + "=?",
                new String[] { name }, null, null, null, null);
        
        WallpaperImage wallpaperImage = null;
        
        if (cursor != null)
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	wallpaperImage = new WallpaperImage(Integer.parseInt(cursor.getString(0)), 
                        cursor.getString(1), cursor.getString(2), cursor.getBlob(3), Integer.parseInt(cursor.getString(4)),
                        cursor.getString(5), Integer.parseInt(cursor.getString(6)));
            }
        if (cursor != null)
        	cursor.close();
        
        return wallpaperImage;
    }
     
    // Getting All Settings
    public List<Setting> getAllSettings() {
        // Returns an empty list, not null, when the table has no rows.
        List<Setting> settingList = new ArrayList<Setting>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;
     
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        // SELECT * relies on the column order from onCreate: index 0 is id, 1 is name and 2 is
        // value.
        Cursor cursor = db.rawQuery(selectQuery, null);
     
        // looping through all rows and adding to list
        if (cursor != null)
            if (cursor.getCount() > 0)
            	if (cursor.moveToFirst()) {
            		do {
            			Setting setting = new Setting();
            			setting.setID(Integer.parseInt(cursor.getString(0)));
            			setting.setName(cursor.getString(1));
            			setting.setValue(cursor.getString(2));
            			// Adding setting to list
            			settingList.add(setting);
            		} while (cursor.moveToNext());
            	}
        if (cursor != null)
        	cursor.close();
        // return setting list
        return settingList;
    }
    
 // Getting All Wallpaper Image
    public List<WallpaperImage> getAllWallpaperImages() {
        List<WallpaperImage> wallpaperImageList = new ArrayList<WallpaperImage>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_WALLPAPER_IMAGES + " ORDER BY "  + IMAGE_SEQUENCE;
     
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        // Rows come back in ascending sequence, so sequences 3, 1, 2 give the images in order 1,
        // 2, 3; rows with equal sequence have no fixed order.
        Cursor cursor = db.rawQuery(selectQuery, null);
     
        // looping through all rows and adding to list
        if (cursor != null)
            if (cursor.getCount() > 0)
            	if (cursor.moveToFirst()) {
            		do {
            			WallpaperImage wallpaperImage = new WallpaperImage();
            			wallpaperImage.setID(Integer.parseInt(cursor.getString(0)));
            			wallpaperImage.setName(cursor.getString(1));
            			wallpaperImage.setDescription(cursor.getString(2));
            			wallpaperImage.setData(cursor.getBlob(3));
            			wallpaperImage.setIsShow(Integer.parseInt(cursor.getString(4)));
            			wallpaperImage.setShowCriteria(cursor.getString(5));
            			wallpaperImage.setSequence(Integer.parseInt(cursor.getString(6)));
            			// Adding wallpaper image to list
            			wallpaperImageList.add(wallpaperImage);
            		} while (cursor.moveToNext());
            	}
        if (cursor != null)
        	cursor.close();
        // return wallpaper image list
        return wallpaperImageList;
    }
 
    // Updating single setting
    public int updateSetting(Setting setting) {
        // Overwrites name and value of the row whose id equals setting.getID(); the result is the
        // number of rows changed, which is 0 when no row has that id, as for a setting never
        // inserted.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
     
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, setting.getName());
        values.put(KEY_VALUE, setting.getValue());
     
        // updating row
        return db.update(TABLE_SETTINGS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(setting.getID()) });
    }
    
    // Updating single wallpaper image
    public int updateWallpaperImage(WallpaperImage wallpaperImage) {
        // Writes every column, image bytes included, even when only one field changed; matched by
        // id, it returns the count of rows changed.
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
     
        ContentValues values = new ContentValues();
        values.put(IMAGE_NAME, wallpaperImage.getName());
        values.put(IMAGE_DESCRIPTION, wallpaperImage.getDescription());
        values.put(IMAGE_DATA, wallpaperImage.getData());
        values.put(IMAGE_ISSHOW, wallpaperImage.getIsShow());
        values.put(IMAGE_SHOWCRITERIA, wallpaperImage.getShowCriteria());
        values.put(IMAGE_SEQUENCE, wallpaperImage.getSequence());
     
        // updating row
        return db.update(TABLE_WALLPAPER_IMAGES, values, IMAGE_ID + " = ?",
                new String[] { String.valueOf(wallpaperImage.getID()) });
    }
     
    // Deleting single setting
    public void deleteSetting(Setting setting) {
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        // Only the id is used, and deleting an id that has no row changes nothing and raises no
        // error.
        db.delete(TABLE_SETTINGS, KEY_ID + " = ?",
                new String[] { String.valueOf(setting.getID()) });
        db.close();
    }
    
    // Deleting single wallpaper image
    public void deleteWallpaperImage(WallpaperImage wallpaperImage) {
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        db.delete(TABLE_WALLPAPER_IMAGES, IMAGE_ID + " = ?",
                new String[] { String.valueOf(wallpaperImage.getID()) });
        db.close();
    }
 
    // Getting settings Count
    public int getSettingsCount() {
        // Counts by fetching every row and asking the cursor for its size, so 3 stored settings
        // give 3.
        String countQuery = "SELECT  * FROM " + TABLE_SETTINGS;
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();        
        // return count
        return count;
    }
    
 // Getting wallpaper image Count
    public int getWallpaperImagesCount() {
        String countQuery = "SELECT  * FROM " + TABLE_WALLPAPER_IMAGES;
        SQLiteDatabase db = this.getReadableDatabase(dbPassword);
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();        
        // return count
        return count;
    }
    
    public void dropDatabase() {
    	// Closes this helper's connection, then removes the file for the default name only. Tables
    	// are rebuilt by onCreate the next time the file is created.
    	close();
    	File db = context.getDatabasePath(_DB_DATABASE_NAME);
    	// File.delete returns false when the file is absent and that result is ignored, so a
    	// second call does nothing.
    	db.delete();
    }
}
