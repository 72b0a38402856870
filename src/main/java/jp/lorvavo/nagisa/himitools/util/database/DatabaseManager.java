/*
 * Stores and reads photo records in the tbl_folder table through one shared SQLiteDatabase opened
 * by DatabaseOpenHelper. getInstance creates the single manager on first use, and every other
 * method works on that writable handle. Writes insert or delete rows matched by folder type,
 * creation time and file name. Reads see only rows with flag 0 in one folder and return them
 * newest first as a list, grouped by day in a map, or as the latest single row.
 */
package jp.lorvavo.nagisa.himitools.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.nagisa.himitools.model.photo.Photo;
import jp.lorvavo.nagisa.himitools.util.file.FolderType;

/**
 * 写真を登録するDBを管理
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private SQLiteDatabase db;

    private DatabaseManager(Context context) {
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(context);
        db = openHelper.getWritableDatabase();
    }

    /**
     * The context passed on the first call opens the database; later calls return the same
     * instance and ignore their context.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public boolean save(Photo photo) {
        return save(Arrays.asList(photo));
    }

    public boolean save(List<Photo> photos) {
        boolean isSuccess = false;
        // All inserts share one transaction, so either every photo is stored or, on any exception,
        // none are and false is returned.
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement(
                    "INSERT INTO \"tbl_folder\" ( \"folder_type\", \"updated\", \"created\", \"file_name\") VALUES (?,?,?,?)");
            for (Photo photo : photos) {
                statement.clearBindings();
                statement.bindString(1, photo.getFolderType());
                statement.bindLong(2, photo.getCreated());
                // The updated column gets the same value as created.
                statement.bindLong(3, photo.getCreated());
                statement.bindString(4, photo.getFileName());

                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Removes every row matching all three values, which may be zero, one or several rows. It
     * returns true unless execSQL throws, even when nothing matched.
     */
    public boolean delete(Photo photo) {
        boolean isSuccess = true;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM tbl_folder WHERE folder_type = ? ");
            sql.append("AND created = ? ");
            sql.append("AND file_name = ?");
            db.execSQL(sql.toString(), new Object[]{photo.getFolderType(), photo.getCreated(), photo.getFileName()});
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public List<Photo> findListByFolder(FolderType type) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id, folder_type, file_name, created ");
        sql.append("FROM tbl_folder WHERE flag = 0 AND folder_type = ? ");
        sql.append("ORDER BY created ASC");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{type.folderName});
        List<Photo> items = new ArrayList<Photo>();
        // Rows are read oldest first and the list is reversed afterwards, so callers get newest
        // first.
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            Photo photo = getPhotoByCursor(cursor);
            items.add(photo);
        }
        cursor.close();
        Collections.reverse(items);
        return items;
    }

    public Map<Photo, List<Photo>> findMapByFolder(FolderType type) {
        StringBuilder sql = new StringBuilder();
        // The fifth column is the start of the UTC day holding created, in seconds: created
        // 90000000 ms is 90000 s, whose day starts at 86400.
        sql.append("SELECT id, folder_type, file_name, created,  strftime(\"%s\",date(created/1000, \"unixepoch\")) ");
        sql.append("FROM tbl_folder WHERE flag = 0 AND folder_type = ? ");
        sql.append("ORDER BY created DESC");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{type.folderName});
        Map<Long, Photo> dateCountMap = getDateCount(type);
        Long beforeTime = -1L;
        List<Photo> list = new ArrayList<Photo>();
        Photo key = null;
        Map<Photo, List<Photo>> photoMap = new HashMap<Photo, List<Photo>>();
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            // Converting back to milliseconds lets the day value match the keys built by
            // getDateCount.
            long time = cursor.getLong(4) * 1000;
            // Rows are sorted newest first, so the rows of one day are consecutive and a change in
            // day closes the previous group.
            if (time != beforeTime) {
                if (list.size() > 0 && key != null) {
                    photoMap.put(key, list);
                }
                list = new ArrayList<Photo>();
                // The key is the count record for that day; if the lookup gives null, that group's
                // photos are not put in the map.
                key = dateCountMap.get(time);
                beforeTime = time;
            }
            Photo photo = getPhotoByCursor(cursor);
            list.add(photo);
        }
        cursor.close();
        // The last group is never followed by a day change, so it is stored here after the loop.
        if (list.size() > 0 && key != null) {
            photoMap.put(key, list);
        }
        return photoMap;
    }

    private Map<Long, Photo> getDateCount(FolderType type) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT strftime(\"%s\", date(created/1000, \"unixepoch\")) AS date, count(id) ");
        sql.append("FROM tbl_folder WHERE flag = 0 AND folder_type = ? ");
        sql.append("GROUP BY date");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{type.folderName});
        Map<Long, Photo> dateCountMap = new HashMap<Long, Photo>();
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            // Keys are day starts in milliseconds, and each value is a Photo holding that day and
            // its number of rows.
            long date = cursor.getLong(0) * 1000;
            int count = cursor.getInt(1);
            dateCountMap.put(date, new Photo(date, count));
        }
        cursor.close();
        return dateCountMap;
    }

    public Photo findLatestByFolder(FolderType type) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id, folder_type, file_name, created ");
        sql.append("FROM tbl_folder WHERE flag = 0 AND folder_type = ? ");
        sql.append("ORDER BY created DESC LIMIT 1");
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{type.folderName});
        boolean next = cursor.moveToFirst();
        // Returns null when the folder has no row with flag 0.
        Photo photo = null;
        if (next) {
            photo = getPhotoByCursor(cursor);
        }
        cursor.close();
        return photo;
    }

    /**
     * Reads column 1 as folder type, column 2 as file name and column 3 as created, matching the
     * queries above; column 0, the id, is not read.
     */
    private Photo getPhotoByCursor(Cursor cursor) {
        String folderType = cursor.getString(1);
        String fileName = cursor.getString(2);
        long created = cursor.getLong(3);
        return new Photo(folderType, fileName, created);
    }
}
