/*
 * Loads the image records through WallpaperImageManager and shows each one as a two-line row, with
 * the subject above the message. The same list that feeds the adapter answers taps, so a tapped
 * position maps straight to its record, whose fields are handed to ItemDialog. onRefresh()
 * rebuilds the list and the adapter together and can be called again to pick up changes.
 */
package com.talmelor.livewallpaper.halloween.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;

import com.talmelor.livewallpaper.halloween.DatabaseHelper;
import com.talmelor.livewallpaper.halloween.R;
import com.talmelor.livewallpaper.halloween.WallpaperImageManager;
import com.talmelor.livewallpaper.halloween.dialog.ItemDialog;
import com.talmelor.livewallpaper.halloween.model.ImageRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Lists every stored wallpaper image by title and description; tapping one opens ItemDialog.
 */
public class MainSetting extends FragmentActivity {
    private DatabaseHelper dbHelper = null;
    /**
     * Kept in adapter order; replacing it without resetting the adapter would send taps to the
     * wrong record.
     */
    private List<ImageRecord> imageRecords;
    private ListView listImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainsetting);

        // The SQLCipher native libraries must be loaded before the helper opens the database.
        SQLiteDatabase.loadLibs(this);
        // Passing the application context means the helper gets no reference to this activity
        // through this argument.
        dbHelper = new DatabaseHelper(getApplicationContext());

        listImages = findViewById(R.id.listImages);
        listImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageRecord r = imageRecords.get(position);
                ItemDialog.newInstance(r.getId(), r.getPicture(), r.getBytes(), r.getSubject(), r.getMessage(),
                        r.getShow(), r.getStatus(), r.getLocked(), r.getFree())
                        .show(getSupportFragmentManager(), "ItemDialog");
            }
        });

        // Runs last because it needs both listImages and dbHelper set.
        onRefresh();
    }

    /** Reads the image records again and shows them. */
    public void onRefresh() {
        // The list is replaced before the new adapter is set, so clicks always index the records
        // being shown.
        imageRecords = new WallpaperImageManager(this).getImageRecordList(dbHelper);

        List<Map<String, String>> rows = new ArrayList<>();
        for (ImageRecord r : imageRecords) {
            Map<String, String> row = new HashMap<>();
            row.put("title", r.getSubject());
            row.put("description", r.getMessage());
            rows.add(row);
        }
        // Each key maps by position to a view id, so title fills text1 and description fills
        // text2.
        listImages.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] { "title", "description" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }
}
