/*
 * Supplies decoded bitmaps for the wallpaper's drawing layers and moves image data between the
 * database and the list shown to the user. The get...BitmapList methods decode bundled drawables
 * afresh on each call into SparseArrays keyed 0, 1, 2 in insertion order. PrepareImages seeds the
 * database, with PrepareImageData inserting each image only when its name is absent, turning the
 * bitmap into bytes and recycling it. getImageRecordList reads rows back, hides and locks any that
 * have expired, and maps them into ImageRecord entries, while SetLastUpdateTime stamps a
 * LastUpdateTime setting after each save attempt.
 */
package com.talmelor.livewallpaper.halloween;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.talmelor.livewallpaper.halloween.model.ImageRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WallpaperImageManager {

    /**
     * Used for its Resources, both to decode drawables and to resolve the string resource IDs
     * stored as image names and descriptions.
     */
    private Context context;

    public WallpaperImageManager(Context context) {
        this.context = context;
    }

    public SparseArray<Bitmap> getFrontBitmapList() {
        SparseArray<Bitmap> bitmapFrontList = new SparseArray<Bitmap>();

        // Each key comes from size() just before the put, giving consecutive keys 0 to 5 in this
        // order, so the array can be indexed like a list.
        bitmapFrontList.put(bitmapFrontList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.glowghost_050_000));
        bitmapFrontList.put(bitmapFrontList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.bat_030_004));
        bitmapFrontList.put(bitmapFrontList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.pumpkin_030_000));
        bitmapFrontList.put(bitmapFrontList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.vampire_050_000));
        bitmapFrontList.put(bitmapFrontList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.tomb_030_000));
        bitmapFrontList.put(bitmapFrontList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.frankenstein_050_000));

        return bitmapFrontList;
    }

    public SparseArray<Bitmap> getBackBitmapList() {

        SparseArray<Bitmap> bitmap = new SparseArray<Bitmap>();

        // Each of the single-entry lists below holds its one bitmap under key 0.
        bitmap.put(bitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.background_200_000));
        return bitmap;

    }

    public SparseArray<Bitmap> getOtherBitmapList() {
        SparseArray<Bitmap> bitmap = new SparseArray<Bitmap>();

        bitmap.put(bitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_orange_018_000));

        return bitmap;
    }

    public SparseArray<Bitmap> getChargeBitmapList() {
        SparseArray<Bitmap> bitmap = new SparseArray<Bitmap>();

        bitmap.put(bitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.light_220));
        return bitmap;
    }

    public SparseArray<Bitmap> getSleepBitmapList() {
        SparseArray<Bitmap> bitmap = new SparseArray<Bitmap>();

        bitmap.put(bitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.coffin_050_000));
        return bitmap;
    }

    public SparseArray<Bitmap> getLightBitmapList() {
        SparseArray<Bitmap> bitmapLightList = new SparseArray<Bitmap>();
        // Key 0 reuses the same light drawable as getChargeBitmapList; key 1 is the floor light.
        bitmapLightList.put(bitmapLightList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.light_220));
        bitmapLightList.put(bitmapLightList.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.floor_light_210));

        return bitmapLightList;
    }

    public static WallpaperImage getWallpaperImage(DatabaseHelper dbHelper, int wallpaperImageID)
    {
        WallpaperImage wallpaperImage = dbHelper.getWallpaperImage(wallpaperImageID);

        return wallpaperImage;
    }

    /**
     * Returns false if the update throws, but still refreshes LastUpdateTime afterwards, so the
     * timestamp moves on every save attempt, successful or not.
     */
    public static boolean saveWallpaperImage(DatabaseHelper dbHelper, WallpaperImage wallpaperImage) {

        boolean result = true;

        try {
            // updating row
            dbHelper.updateWallpaperImage(wallpaperImage);
        } catch (Exception ex) {
            Log.d("WOW", "saveWallpaperImage Error:'" + wallpaperImage.getName() + "' (Wallpaper):" + wallpaperImage.getDescription());
            result = false;
        }

        SetLastUpdateTime(dbHelper);

        return result;
    }

    /**
     * Builds one ImageRecord per stored image, in the order DatabaseHelper returns them.
     */
    public List<ImageRecord> getImageRecordList(DatabaseHelper dbHelper)
    {
        List<ImageRecord> listMessages = new ArrayList<>();

        // Reading all images
        List<WallpaperImage> wallpaperImages = dbHelper.getAllWallpaperImages();

        for (int i = 0; i < wallpaperImages.size(); i++)
        {
            WallpaperImage wallpaperImageObj = wallpaperImages.get(i);

            // An expired image is rewritten as permanently locked (Unlock 0) and hidden, and
            // saved, before its record is built; setShowCriteria re-runs the criteria parsing, so
            // this record already shows it locked with an empty status, and later loads see it as
            // locked but not expired, so the rewrite happens only once.
            if (wallpaperImageObj.getExpired())
            {
                wallpaperImageObj.setShowCriteria("<Unlock>0</Unlock>");
                wallpaperImageObj.setIsShow(0);
                dbHelper.updateWallpaperImage(wallpaperImageObj);
            }

            ImageRecord imgRec1 = new ImageRecord();
            imgRec1.setId(wallpaperImageObj.getID());
            // Any isShow value of 1 or more counts as shown.
            imgRec1.setShow(wallpaperImageObj.getIsShow() >= 1);
            imgRec1.setBytes(wallpaperImageObj.getData());
            // Name and description hold string resource IDs as decimal text, written by
            // PrepareImageData with String.valueOf, so they are parsed back to int and resolved to
            // localized text here; a row holding any other text makes Integer.parseInt throw
            // NumberFormatException.
            imgRec1.setSubject(this.context.getResources().getString(Integer.parseInt(wallpaperImageObj.getName())));
            imgRec1.setMessage(this.context.getResources().getString(Integer.parseInt(wallpaperImageObj.getDescription())));
            imgRec1.setStatus(wallpaperImageObj.getStatus());
            imgRec1.setLocked(wallpaperImageObj.getLocked());
            // Every stored record is marked read, unlike the sample records in the debug list.
            imgRec1.setRead(true);
            imgRec1.setFree(wallpaperImageObj.getIsFree());

            listMessages.add(imgRec1);
        }

        return listMessages;
    }

    /**
     * Returns seven fixed sample records that carry picture URIs to bundled drawables instead of
     * image bytes, all hidden and unread, without touching the database.
     */
    public List<ImageRecord> getDebugImageRecordList()
    {
        List<ImageRecord> listMessages = new ArrayList<>();

        ImageRecord imgRec1 = new ImageRecord();
        imgRec1.setId(1);
        imgRec1.setShow(false);
        imgRec1.setPicture(resourceToUri(this.context, R.drawable.glowghost_050_000).toString());
        imgRec1.setSubject("Ghost");
        imgRec1.setMessage("Boo!");
        imgRec1.setStatus("2022-010-04 17:20");
        imgRec1.setRead(false);

        listMessages.add(imgRec1);

        ImageRecord imgRec2 = new ImageRecord();
        imgRec2.setId(2);
        imgRec2.setShow(false);
        imgRec2.setPicture(resourceToUri(this.context, R.drawable.bat_030_004).toString());
        imgRec2.setSubject("Bat");
        imgRec2.setMessage("I fly in the dark.");
        imgRec2.setStatus("2022-10-04 17:22");
        imgRec2.setRead(false);

        listMessages.add(imgRec2);

        ImageRecord imgRec3 = new ImageRecord();
        imgRec3.setId(3);
        imgRec3.setShow(false);
        imgRec3.setPicture(resourceToUri(this.context, R.drawable.pumpkin_030_000).toString());
        imgRec3.setSubject("Pumpkin");
        imgRec3.setMessage("I am a pumpkin.");
        imgRec3.setStatus("2022-10-04 17:23");
        imgRec3.setRead(false);

        listMessages.add(imgRec3);

        ImageRecord imgRec4 = new ImageRecord();
        imgRec4.setId(4);
        imgRec4.setShow(false);
        imgRec4.setPicture(resourceToUri(this.context, R.drawable.vampire_050_000).toString());
        imgRec4.setSubject("Vampire");
        imgRec4.setMessage("I need some juice in red.");
        imgRec4.setStatus("2022-10-04 17:27");
        imgRec4.setRead(false);

        listMessages.add(imgRec4);

        ImageRecord imgRec5 = new ImageRecord();
        imgRec5.setId(5);
        imgRec5.setShow(false);
        imgRec5.setPicture(resourceToUri(this.context, R.drawable.tomb_030_000).toString());
        imgRec5.setSubject("Tomb");
        imgRec5.setMessage("I am a tomb.");
        imgRec5.setStatus("2022-10-04 17:28");
        imgRec5.setRead(false);

        listMessages.add(imgRec5);

        ImageRecord imgRec6 = new ImageRecord();
        imgRec6.setId(6);
        imgRec6.setShow(false);
        imgRec6.setPicture(resourceToUri(this.context, R.drawable.frankenstein_050_000).toString());
        imgRec6.setSubject("Frankenstein");
        imgRec6.setMessage("Err...");
        imgRec6.setStatus("2022-10-04 17:30");
        imgRec6.setRead(false);

        listMessages.add(imgRec6);

        ImageRecord imgRec7 = new ImageRecord();
        imgRec7.setId(7);
        imgRec7.setShow(false);
        imgRec7.setPicture(resourceToUri(this.context, R.drawable.black_cat_040_000).toString());
        imgRec7.setSubject("Black Cat");
        imgRec7.setMessage("Meow...cat in black");
        imgRec7.setStatus("2022-10-04 17:32");
        imgRec7.setRead(false);

        listMessages.add(imgRec7);

        return listMessages;
    }

    /**
     * Inserts an image row only when none exists under this name, so running the seeding again
     * leaves existing rows, including any show flag or criteria changed since, untouched. The name
     * and description are stored as the decimal text of their resource IDs. The bitmap is recycled
     * in every case once its bytes are taken, so the caller must not use it afterwards.
     */
    public static void PrepareImageData(DatabaseHelper dbHelper, int imageName, int imageDescription, Bitmap bitmap, boolean showFlg, String showCriteria, int sequence)
    {
        int isShow;

        if (dbHelper.getWallpaperImage(String.valueOf(imageName)) == null)
        {
            isShow = showFlg ? 1 : 0;

            // The constructor without an ID leaves it at 0, so the branch below always takes the
            // insert path.
            WallpaperImage wallpaperImage = new WallpaperImage(String.valueOf(imageName), String.valueOf(imageDescription), BitmapManager.BitmapToBytes(bitmap), isShow, showCriteria, sequence);

            // Wallpaper image not found
            if (wallpaperImage.getID() > 0) {
                // updating row
                dbHelper.updateWallpaperImage(wallpaperImage);
            }
            else
            {
                // Inserting row
                dbHelper.addWallpaperImage(wallpaperImage);
            }
        }

        bitmap.recycle();
    }

    public static void PrepareImages(DatabaseHelper dbHelper, Resources resources)
    {
        // Decoding at full size, with no density scaling and in ARGB_8888, keeps each drawable's
        // own pixel dimensions and alpha channel in the stored bytes.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferQualityOverSpeed = true;
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inDither = false;
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inScaled = false;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The first eleven images are seeded shown and free, with empty criteria and sequence
        // numbers 1 to 11.
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_ghost, R.string.image_desc_ghost, BitmapFactory.decodeResource(resources, R.drawable.glowghost_050_000, bitmapOptions), true, "", 1);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_bat, R.string.image_desc_bat, BitmapFactory.decodeResource(resources, R.drawable.bat_030_004, bitmapOptions), true, "", 2);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_pumpkin, R.string.image_desc_pumpkin, BitmapFactory.decodeResource(resources, R.drawable.pumpkin_030_000, bitmapOptions), true, "", 3);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_vampire, R.string.image_desc_vampire, BitmapFactory.decodeResource(resources, R.drawable.vampire_050_000, bitmapOptions), true, "", 4);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_tomb, R.string.image_desc_tomb, BitmapFactory.decodeResource(resources, R.drawable.tomb_030_000, bitmapOptions), true, "", 5);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_frankenstein, R.string.image_desc_frankenstein, BitmapFactory.decodeResource(resources, R.drawable.frankenstein_050_000, bitmapOptions), true, "", 6);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_blackcat, R.string.image_desc_blackcat, BitmapFactory.decodeResource(resources, R.drawable.black_cat_040_000, bitmapOptions), true, "", 7);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_witchhat, R.string.image_desc_witchhat, BitmapFactory.decodeResource(resources, R.drawable.witch_hat_050_000, bitmapOptions), true, "", 8);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_dotorange, R.string.image_desc_dotorange, BitmapFactory.decodeResource(resources, R.drawable.dot_orange_018_000, bitmapOptions), true, "", 9);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_dotyellow, R.string.image_desc_dotyellow, BitmapFactory.decodeResource(resources, R.drawable.yellow_blur_018_000, bitmapOptions), true, "", 10);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_mummy, R.string.image_desc_mummy, BitmapFactory.decodeResource(resources, R.drawable.mummy_050_000, bitmapOptions), true, "", 11);

        // These four are seeded hidden and locked with Unlock 0, with sequence numbers 50 to 160,
        // well apart from the free images.
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_coffin, R.string.image_desc_coffin, BitmapFactory.decodeResource(resources, R.drawable.coffin_050_000, bitmapOptions), false, "<ShowCriteria><Unlock>0</Unlock></ShowCriteria>", 50);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_skeleton, R.string.image_desc_skeleton, BitmapFactory.decodeResource(resources, R.drawable.glowskeleton_050_000, bitmapOptions), false, "<ShowCriteria><Unlock>0</Unlock></ShowCriteria>", 100);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_witch, R.string.image_desc_witch, BitmapFactory.decodeResource(resources, R.drawable.witch_060_000, bitmapOptions), false, "<ShowCriteria><Unlock>0</Unlock></ShowCriteria>", 150);
        WallpaperImageManager.PrepareImageData(dbHelper, R.string.image_name_deathgod, R.string.image_desc_deathgod, BitmapFactory.decodeResource(resources, R.drawable.deathgod_060_000, bitmapOptions), false, "<ShowCriteria><Unlock>0</Unlock></ShowCriteria>", 160);
    }

    /**
     * Stores the current local time as a 14-digit yyyyMMddHHmmss string in the setting named
     * LastUpdateTime, creating that setting first when it does not exist.
     */
    public static void SetLastUpdateTime(DatabaseHelper dbHelper)
    {
        Calendar cal = Calendar.getInstance();

        int year, month, day, hour, minute, second;
        String currentDateTime;

        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the first month reads 0 and becomes 1; %02d then pads
        // it to 01.
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);

        // Calendar.HOUR_OF_DAY is the 24-hour field, 0 to 23.
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);

        // Every field is zero-padded to a fixed width, so these strings sort in time order when
        // compared as text.
        currentDateTime = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day) +
                String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", second);

        Setting setting = dbHelper.getSetting("LastUpdateTime");

        if (setting != null)
        {
            Log.d("WOW", "FOUND LastUpdateTime:" + setting.getValue());
        }
        else
        {
            Log.d("WOW", "NO LastUpdateTime");

            // Create one
            setting = new Setting();
            setting.setName("LastUpdateTime");
            // A new setting is added with no value and filled in by the update below, so both
            // paths end in updateSetting.
            dbHelper.addSetting(setting);
        }

        setting.setValue(currentDateTime);
        dbHelper.updateSetting(setting);
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }

    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // A BitmapDrawable hands back its own backing bitmap rather than a copy, so recycling the
        // result also affects the drawable.
        if (drawable instanceof BitmapDrawable) // Check if resource is already a Bitmap
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        else
        {
            // Other drawables are rasterised at their intrinsic size; createBitmap needs both
            // dimensions to be positive, so a drawable reporting -1 for an intrinsic size cannot
            // be converted this way.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
