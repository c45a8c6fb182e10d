/*
 * Runs a live wallpaper whose engines scatter short-lived images across the surface. Outside
 * preview that surface is twice the screen width. loadSettingData reads the timeSensitive flag and
 * runs WallpaperImageManager.PrepareImages when the stored LastUpdateTime changes.
 * refreshImageList then decodes the shown images, appends scaled copies and publishes them in the
 * service-wide arrBitmapHlw that every engine reads. A Timer posts this reload to a Handler every
 * ten seconds. Images are added at random free spots, in bursts counted by iteration and on taps,
 * then ticked and pruned each iteration and painted by drawFrame over a background.
 */
package com.talmelor.livewallpaper.halloween;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteDatabase;

public class HalloweenWallpaper extends AnimationWallpaper { 
    /**
     * Shared by every engine of this service; refreshImageList replaces the whole array, and
     * spawning code picks random keys 0..size-1 from it.
     */
    SparseArray<Bitmap> arrBitmapHlw;  
    /**
     * LastUpdateTime value seen at the last image refresh; only refreshImageList updates it, and a
     * mismatch with the database value makes both loadSettingData and refreshImageList reload.
     */
    private String lastUpdateTimeStore = "";
    /**
     * When true, draw paints plain black and iteration spawns bursts; otherwise the background
     * comes from BCM and only taps and surface changes add images.
     */
    private Boolean timeSensitive = true; 
    private Boolean festivalSensitive = true; 
    /**
     * Service fields, so every engine's timer reads and writes the same lastLoadSettingTime and
     * currentTime.
     */
    private Date lastLoadSettingTime; 
    private Date currentTime;
    int minTime = 0;
    int maxTime = 1440;
    Handler loadSettingHandler = new Handler();
    Runnable loadSettingRunnable = null;
    CoreEngine engine = null;
    
    
    @Override
    public Engine onCreateEngine() {
        engine = new CoreEngine();
        return engine;
    }
    
    public SparseArray<Bitmap> getArrBitmapHlw(){
        return this.arrBitmapHlw;
    }
    

    /**
     * Minutes since local midnight, 0 to 1439; for example 13:45 gives 13 × 60 + 45 = 825.
     */
    int getTimeValue() {
        Date today = new Date();
        Calendar calendar = GregorianCalendar.getInstance(); 
        calendar.setTime(today); 
        int timeValue = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return timeValue;
    }
    
    /**
     * True when timeNow lies strictly after timeEnd and before timeStart, reading forward across
     * midnight. With start 600 and end 900, now 700 moves end to -540 and fails 700 < 600, giving
     * false. Now 1000 moves start to 2040 and passes, and now 500 also passes. With end not after
     * start, e.g. 1200 and 300, there is no shift and true means 300 < now < 1200. Both boundaries
     * give false.
     */
    boolean checkValidTime(int timeStart, int timeEnd, int timeNow){
        if(timeEnd > timeStart){
            if(timeEnd > timeNow) timeEnd -= maxTime;
            else timeStart += maxTime;
        }
        return (timeNow > timeEnd && timeNow < timeStart);
    }
    
    /**
     * Minutes from timeEnd to timeNow. If timeEnd is after timeStart and still ahead of timeNow,
     * it is taken from the previous day: start 600, end 900 and now 700 give 700 - (900 - 1440) =
     * 1240, while now 1000 gives 100. Otherwise the plain difference is returned.
     */
    int getValueNow(int timeStart, int timeEnd, int timeNow){
        if(timeEnd > timeStart){
            if(timeEnd > timeNow) timeEnd -= maxTime;
        }
        return timeNow - timeEnd;
    }
      

    /**
     * onCreateEngine builds a new one per call, so each engine has its own image sets, timer and
     * battery receiver but shares the service's arrBitmapHlw.
     */
    class CoreEngine extends AnimationEngine{ 
        DatabaseHelper dbHelper = null;
        
        int bitmapInt;
        BroadcastReceiver batteryLevelReceiver;
         
        boolean isCreated = false; 
        
        int height = 0;
        int width = 0;
        int lastHeight = 0;
        int lastWidth = 0;
        int visibleWidth;
        int offsetX,offsetY;
        
        /**
         * Cap on live images in halloweens; unlike numberOfOther and numberOfLightning it is not
         * scaled by density.
         */
        int numberOfHlw = 38;
        int numberOfOther = 38;
        int numberOfLightning = 18; 
        
        int durationOfHlw = 300;
        int durationOfOther = 100;
        int durationOfLightning = 50;
        
        int alphaOfHlw = 238;
        int alphaOfOther = 192;
        int alphaOfLightning = 128;

        int iterationNumber = 1;
        
        float deltaXRatioHlw = 1f;
        float deltaYRatioHlw = 1f; 
        float deltaXRatioOther = 1f;
        float deltaYRatioOther = 1f;
        int brightness = -60; 
        int minHlwWidth = 0;
        int minHlwHeight = 0;
        boolean isCharging = false;
         
        Set<RandomImage> halloweens = new HashSet<RandomImage>(); 
        Set<RandomImage> others = new HashSet<RandomImage>();
        Set<RandomImage> lights = new HashSet<RandomImage>();
        
        SparseArray<Bitmap> arrBitmapLight;
        SparseArray<Bitmap> arrBitmapFestival;
        SparseArray<Bitmap> arrBitmapFestivalCharge;
        SparseArray<Bitmap> arrBitmapFestivalSleep;
        SparseArray<Bitmap> arrBitmapFestivalOther;
          
        int iterationCount = 0;
        Timer myTimer;
        
        Paint p = new Paint();
        BackColorManager BCM = new BackColorManager(minTime, maxTime);
       
        /**
         * Appends scaled copies of the first cloneCount bitmaps to the end of targetArray, adding
         * min(size, cloneCount) entries; for 3 bitmaps and cloneCount 5 it adds 3, giving 6.
         */
        public void CloneResizeBitmap(SparseArray<Bitmap> targetArray, int cloneCount, float ratio){
            Bitmap bmpTmp;
            // the count is fixed before the loop because the array grows while cloning
            int count = Math.min(targetArray.size(), cloneCount);
            for (int i = 0; i < count; i++) {
                bmpTmp = targetArray.get(i);
                bmpTmp = BitmapManager.resize(targetArray.get(i), bmpTmp.getWidth() * ratio, bmpTmp.getHeight() * ratio);
                // Each copy goes under key size(), so keys stay 0..size-1 and get(i) works as a
                // positional index throughout the engine.
                targetArray.put(targetArray.size(), bmpTmp);
            }
        } 

        public void CloneRotateBitmap(SparseArray<Bitmap> targetArray, int cloneCount, float rotateScale){
            Bitmap bmpTmp;
            int count = Math.min(targetArray.size(), cloneCount);
            for (int i = 0; i < count; i++) {
                bmpTmp = BitmapManager.rotate(targetArray.get(i), rotateScale);
                targetArray.put(targetArray.size(), bmpTmp);
            }
        } 
        
        /**
         * Reloads only when the stored LastUpdateTime differs from lastUpdateTimeStore or onCreate
         * has not finished. It decodes each image marked shown and appends scaled copies. It then
         * resets the other-layer ratios and festival arrays and publishes the list.
         */
        public void refreshImageList(HalloweenWallpaper myWallpaper){
            
            Boolean isNeedRefresh = false; 
            SparseArray<Bitmap> arrOriginalBitmapHlwTemp;
            
            Bitmap bitmapTemp;
            
            if(myWallpaper.getArrBitmapHlw() != null)
            Log.d("WOW", "[Wallpaper]:" + myWallpaper.getArrBitmapHlw().size() + "#" + HalloweenWallpaper.this.arrBitmapHlw.size() + "#");
             
            // Check Setting
            String LastUpdateTime = "";
            
            Setting temp = dbHelper.getSetting("LastUpdateTime");
            if(temp != null )
            LastUpdateTime = temp.getValue();
            
            Log.d("WOW", "LASTUPDATE:" + LastUpdateTime + "#" + this.isPreview()+ "#");
            Log.d("WOW", "LASTUPDATESTORE:" + HalloweenWallpaper.this.lastUpdateTimeStore + "#" + this.isPreview()+ "#");
                
            if(!HalloweenWallpaper.this.lastUpdateTimeStore.equals(LastUpdateTime) || !isCreated){
                isNeedRefresh = true;
                HalloweenWallpaper.this.lastUpdateTimeStore = LastUpdateTime;
            } 
            
            if(isNeedRefresh){  
                arrOriginalBitmapHlwTemp = null;
                
                // Refresh halloween image list 
                if(dbHelper != null){ 
                    
                    arrOriginalBitmapHlwTemp = new SparseArray<Bitmap>(); 
 
                    List<WallpaperImage> images = dbHelper.getAllWallpaperImages();
                    
                    WallpaperImage image;
                    for (int i = 0; i < images.size(); i++) {
                        image = images.get(i);
                        if(image.getIsShow() >= 1){
                            bitmapTemp = BitmapManager.BytesToBitmap(image.getData());
                            arrOriginalBitmapHlwTemp.put(arrOriginalBitmapHlwTemp.size(), bitmapTemp);
                        }
                    }  
                    
                    // With no shown images the list still gets one bundled drawable, so random
                    // picks after a refresh never face an empty array.
                    if(arrOriginalBitmapHlwTemp.size() <= 0)
                        arrOriginalBitmapHlwTemp.put(arrOriginalBitmapHlwTemp.size(), BitmapFactory.decodeResource(getResources(), R.drawable.halloween_unknown_100_001));  
                    
                    Log.d("WOW", "arrOriginalBitmapHlw (Size):" + arrOriginalBitmapHlwTemp.size() + "#" + this.isPreview()+ "#");
                }       
                
                // The second call sees the grown array: one fallback image becomes 2 after the
                // first call, then 4, one copy being 0.8 × 0.65 = 0.52 of the original; 3 images
                // become 3 + 3 + 5 = 11.
                CloneResizeBitmap(arrOriginalBitmapHlwTemp, 5, 0.8f);
                CloneResizeBitmap(arrOriginalBitmapHlwTemp, 5, 0.65f); 
                
                this.deltaXRatioOther = 1f; 
                this.deltaYRatioOther = 1f;
                
                arrBitmapFestival = new SparseArray<Bitmap>();
                arrBitmapFestivalCharge = new SparseArray<Bitmap>();
                arrBitmapFestivalSleep = new SparseArray<Bitmap>();
                arrBitmapFestivalOther = new SparseArray<Bitmap>(); 
                
                // Assigned only after decoding and cloning finish, so readers of arrBitmapHlw get
                // the previous list or the finished one, never one being filled.
                HalloweenWallpaper.this.arrBitmapHlw = arrOriginalBitmapHlwTemp;
                
                Log.d("WOW","arrBitmapHlw (Size):" + HalloweenWallpaper.this.arrBitmapHlw.size()+ "#" + this.isPreview()+ "#");
            }
        }
        
        /**
         * Records the smallest width and the smallest height over the list, which may come from
         * different bitmaps; createRandomHlw subtracts them from the surface size to bound spawn
         * positions.
         */
        public void setDisplayHlw(HalloweenWallpaper myWallpaper){
            refreshImageList(myWallpaper); 
            
            
            if(arrBitmapHlw != null)
                for (int i = 0; i < arrBitmapHlw.size(); i++) {
                    if(i == 0) {
                        this.minHlwWidth = arrBitmapHlw.get(i).getWidth();
                        this.minHlwHeight = arrBitmapHlw.get(i).getHeight();
                    }else{
                        this.minHlwWidth = Math.min(this.minHlwWidth , arrBitmapHlw.get(i).getWidth());
                        this.minHlwHeight = Math.min(this.minHlwHeight , arrBitmapHlw.get(i).getHeight());
                    }
                }  
            
        }
       
        CoreEngine() {
            super();
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            
            // Settings load before setDisplayHlw, and isCreated stays false until the end, so the
            // first image preparation and first refresh always run here.
            this.loadSettingData();
            this.createSettingDataTimer();
            
            p.setDither(true);
            float density = getResources().getDisplayMetrics().density;

            // Compound assignment truncates back to int: 38 at density 2.75 gives 104.5, stored as
            // 104.
            numberOfOther *= density;
            numberOfLightning *= density; 
            
            setTouchEventsEnabled(true);
            setDisplayHlw(HalloweenWallpaper.this);
            
            // Fixed for the engine's lifetime; with 11 images it lies in 0 to 10, giving spawn
            // periods of 1 to 11 iterations.
            bitmapInt = (int) Math.round(Math.random() * (arrBitmapHlw.size() - 1));
             
            this.prepareBatteryReceive(); 
            
            BCM.AddTimeColor(0, new int[]{Color.BLACK, Color.BLACK}); // black background at time 0
            
            isCreated = true;
        } 
        
        public void prepareBatteryReceive(){
            batteryLevelReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    isCharging = false;
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Charging and full both count as charging; any other status, including a
                    // missing extra (-1), leaves isCharging false.
                    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                }
            };
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current status on
            // registration; onDestroy unregisters it.
            registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        }
        
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            BCM.Clear();
            this.height = height;
            if (isPreview()) {
                this.width = width;
            } else {
                // Outside preview the virtual width doubles, e.g. 1080 becomes 2160, for the
                // launcher's pixel offsets to scroll across; visibleWidth keeps the screen width
                // for SelfDraw.
                this.width = width * 2;
            }
            this.visibleWidth = width;
             
            // width and height must be set first because createRandomHlw draws positions from
            // them; each attempt adds only under the cap and at a free spot, so fewer than
            // numberOfHlw may appear.
            for (int i = 0; i < numberOfHlw; i++)
                createRandomHlw();
            
            super.onSurfaceChanged(holder, format, width, height);
            lastWidth = this.width;
            lastHeight = this.height;
        }
        
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            this.offsetX = xPixelOffset;
            this.offsetY = yPixelOffset;

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public android.os.Bundle onCommand(java.lang.String action, int x, int y, int z, android.os.Bundle extras, boolean resultRequested){
            if(android.app.WallpaperManager.COMMAND_TAP.equals(action)){
                // Taps are accepted while the set holds up to numberOfHlw, one more than
                // createRandomHlw allows, and they skip the checkValidXY spacing test.
                if(halloweens.size() <= numberOfHlw){
                    SparseArray<Bitmap> arrBitmapTmp;
                    Bitmap bmpTemp;

                    arrBitmapTmp = HalloweenWallpaper.this.arrBitmapHlw;

                    int i = (int) Math.round(Math.random() * (arrBitmapTmp.size() - 1));

                    bmpTemp = arrBitmapTmp.get(i);
                    // Centres the image on the tap; the halves are integer divisions, e.g. width 101
                    // gives 50.
                    int targetWidth = bmpTemp.getWidth() / 2, targetHeight = bmpTemp.getHeight() / 2;
                    // Subtracting the pixel offset maps the screen tap into the virtual width: a
                    // tap at x 100 with offsetX -540 lands at 640.
                    createBitmap(x - offsetX - targetWidth, y - offsetY - targetHeight, i, this.alphaOfHlw, 0.1f, 0.1f, this.durationOfHlw, halloweens, arrBitmapTmp, this.deltaXRatioHlw, this.deltaYRatioHlw);
                }
            }

            return super.onCommand(action, x, y, z, extras, resultRequested);
        }
        
        @Override 
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }
        
        @Override
        public void onDestroy() {
            // Stops future settings reloads from this engine, clears the background data and
            // unregisters the battery receiver.
            myTimer.cancel();
            BCM.Clear(); 
            super.onDestroy();
            unregisterReceiver(batteryLevelReceiver);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            try {
                Log.d("WOW", "onSurfaceDestroyed");
                dbHelper.close();
            }catch(Exception e){
                Log.d("ERROR", "onSurfaceDestroyed:" + e.getMessage());
            }
            
        }
        
        @Override
        protected void drawFrame() { 
            SurfaceHolder holder;
            Canvas c = null; 
            
            try{
                holder = getSurfaceHolder();
                try{
                    synchronized (holder) 
                    { 
                        // lockCanvas returns null when the surface is not ready; then nothing is
                        // drawn or posted.
                        c = holder.lockCanvas();
                        if (c != null) draw(c);  
                    } 
                }
                catch(Throwable e){
                    // If drawing throws, the locked canvas is posted before rethrowing so the
                    // surface is not left locked; the outer catch logs Exceptions and returns.
                    if (c != null) holder.unlockCanvasAndPost(c);
                    throw e;
                }
            }
            catch(Exception e){ 
                Log.d("ERROR", e.getMessage());
                return;
            }
            if (c == null) return;
            try{
                holder.unlockCanvasAndPost(c);
            }
            catch(Exception e){ 
                Log.d("ERROR", e.getMessage());
            }
        } 

        void draw(Canvas c) {
            c.save(); 
    
            Paint backgroundPaint = new Paint(); 
            backgroundPaint.setDither(true);

            if(timeSensitive == true) {
                c.drawColor(Color.BLACK);
            }else{ 
                Bitmap upperLowerBitmap = BCM.GetTimeUpperLowerBitmap(1080, c.getWidth(), c.getHeight());
                c.drawBitmap(upperLowerBitmap, 0, 0, backgroundPaint);
            }

            // Layers paint others, then lights, then halloweens, so halloween images land on top;
            // order within a set follows HashSet iteration. Locking each set keeps createBitmap
            // and iteration from changing it mid-loop.
            synchronized(others){
                for (RandomImage image : others) {
                    image.SelfDraw(p, c, offsetX, offsetY, visibleWidth);
                }  
            }
            
            synchronized(lights){
                for (RandomImage image : lights) {
                    image.SelfDraw(p, c, offsetX, offsetY, visibleWidth);
                }
            }
            
            synchronized(halloweens){
                for (RandomImage image : halloweens) {
                    image.SelfDraw(p, c, offsetX, offsetY, visibleWidth);
                }
            }
            c.restore();
        }
        
        /** Inherit Method */
        @Override
        protected void iteration() {
            
            synchronized (halloweens) {
                Iterator<RandomImage> iter = halloweens.iterator();
                while (iter.hasNext()) {
                    RandomImage image = iter.next();
                    image.tick();
                    if (image.isDone()) {
                        iter.remove();
                    }
                }
            }

            iterationCount++;

            // Spawns up to five images every iterationNumber + bitmapInt iterations; bitmapInt 3
            // means every 4th iteration, bitmapInt 0 every iteration.
            if (timeSensitive == true && (iterationCount % (this.iterationNumber + this.bitmapInt)) == 0 ) {
                for (int i = 0; i < 5; i++) {
                    createRandomHlw();
                }
            }

            super.iteration();

        }
       
        /**
         * Rejects a spot when any unfinished image lies within half its radius on the x axis or on
         * the y axis alone; an image at x 300 with radius 100 blocks checkX 251 to 349 at any y. A
         * null or empty set accepts every spot.
         */
        boolean checkValidXY(int checkX, int checkY, Set<RandomImage> inSet) {
            if(inSet != null && inSet.size() != 0)
                for (RandomImage sImage : inSet) {
                    if(!sImage.isDone() && (Math.abs(sImage.getX() - checkX) < sImage.getRadius() / 2f 
                            || Math.abs(sImage.getY() - checkY) < sImage.getRadius() / 2f)){
                        return false;
                    }
                }

            return true;
        }
        
        void createRandomHlw(){            

            try {
                int x = 0;
                int y = (int) Math.round(height / 2.0);
                
                Random rand = new Random();

                // Positions range over 0 to width - minHlwWidth - 1 and 0 to height - minHlwHeight
                // - 1; a zero or negative bound makes nextInt throw, which the catch logs, adding
                // nothing.
                x = rand.nextInt(width - minHlwWidth);
                y = rand.nextInt(height - minHlwHeight);

                if(halloweens.size() < numberOfHlw && checkValidXY(x, y, halloweens) ){
                SparseArray<Bitmap> arrBitmapTmp;
                arrBitmapTmp = HalloweenWallpaper.this.arrBitmapHlw;
                
                Log.d("WOW", "arr = arrBitmapHlw Size:" +  HalloweenWallpaper.this.arrBitmapHlw.size() + "#" + this.isPreview()+ "#");
                Log.d("WOW", "arr Size:" +  arrBitmapTmp.size() + "#" + this.isPreview()+ "#");
                
                
                // Rounding over 0..size-1 gives the end indices half the weight of the rest: with
                // 11 images index 0 comes up 5% of the time, each middle index 10%.
                int arrSelector = (int) Math.round(Math.random() * (arrBitmapTmp.size() - 1));
              
                Log.d("WOW", "index:" + arrSelector);
                
                createBitmap(x, y, arrSelector, this.alphaOfHlw, 0.1f, 0.1f, this.durationOfHlw, halloweens, arrBitmapTmp, this.deltaXRatioHlw, this.deltaYRatioHlw);
                }
            }catch(Exception e){
                Log.d("WOW", "createRandomHlw Error:" + e.getMessage());
            }
        }

        // not used
        void createRandomOther() {
            Math.round(height / 2.2);
            Random rand = new Random();
            rand.nextInt(width);
            rand.nextInt(height);
        }
        
        int getColor(float y) {
            return Color.HSVToColor(new float[] { y * 360, 1, 1 });
        }
        
        void createBitmap(int newX, int newY, int creationInt, int alpha, float fadeInNum, float fadeOutNum, int duration, Set<RandomImage> inSet, SparseArray<Bitmap> inArray, float deltaRatioX, float deltaRatioY){
             
            // The bitmap width serves as the image radius, which checkValidXY halves for its
            // spacing test.
            float rad = inArray.get(creationInt).getWidth();
            Log.d("WOW", "radius (" + creationInt + "):" + rad);
            
            // hue follows the vertical position with a small random shift, wrapped into [0, 1]
            float yN = (float) (newY) / height + 0.05f - (float) (Math.random() * 0.1f);
            // yN is newY/height shifted randomly by up to ±0.05, then wrapped once: -0.03 becomes
            // 0.97, 1.02 becomes 0.02. At newY 900 of height 1800 the hue falls between 162 and
            // 198 degrees.
            if (yN < 0) yN += 1.0f;
            int colorNum =  getColor(yN > 1.0f ? yN - 1.0f : yN);
            // Compound assignment truncates, so a base of 300 becomes 300 to 319.
            duration += Math.random() * 20;

            Log.d("WOW", "createBitmap RandomImage Start");
            RandomImage newImage   = new RandomImage(HalloweenWallpaper.this
                                                , inArray.get(creationInt)
                                                , newX
                                                , newY
                                                , rad
                                                , colorNum
                                                , alpha
                                                , duration
                                                , fadeInNum //fade in
                                                , fadeOutNum //fade out
                                                , deltaRatioX
                                                , deltaRatioY);
           
            synchronized (inSet) {
                inSet.add(newImage);
            }

            
            Log.d("WOW", "createBitmap RandomImage End");
            
        }

        /**
         * Creates the helper on first use, reads timeSensitive, and prepares images when
         * LastUpdateTime changed or the engine is still being created. It leaves
         * lastUpdateTimeStore untouched, so the following refreshImageList sees the same mismatch.
         */
        public void loadSettingData() {
            // SQLCipher's native libraries must be loaded before DatabaseHelper opens a database.
            SQLiteDatabase.loadLibs(getApplicationContext());
            
            if(dbHelper == null) dbHelper = new DatabaseHelper(getApplicationContext());

            Setting valueSetting = dbHelper.getSetting("timeSensitive");
            if(valueSetting != null){
                // parseBoolean treats anything but a case-insensitive "true" as false; a missing
                // setting keeps the previous value, initially true.
                timeSensitive = Boolean.parseBoolean(valueSetting.getValue());
            }else Log.d("WOW", "NO 'Time Sensitive' (In Wallpaper)");

            String LastUpdateTime = "";
            valueSetting = dbHelper.getSetting("LastUpdateTime");
            if(valueSetting != null){
                LastUpdateTime = valueSetting.getValue();
            } 
            
            Log.d("WOW", "LASTUPDATE:" + LastUpdateTime + "#" + this.isPreview()+ "#");
            Log.d("WOW", "LASTUPDATESTORE:" + HalloweenWallpaper.this.lastUpdateTimeStore + "#" + this.isPreview()+ "#");
            
            
            boolean timeToLoad = false;
            
            if(!HalloweenWallpaper.this.lastUpdateTimeStore.equals(LastUpdateTime) || !isCreated){
                timeToLoad = true;
            }
            
            if(timeToLoad == true){
                Log.d("WOW", "Need refresh");
                Log.d("WOW", "PrepareImages Start" +  "#" + this.isPreview()+ "#");
                Log.d("WOW", "PrepareImages isCreated:'" + isCreated);
                WallpaperImageManager.PrepareImages(dbHelper, getResources());
                Log.d("WOW", "PrepareImages End"+ "#" + this.isPreview()+ "#");
            }
            else Log.d("WOW", "No need refresh");
                
        }
        
        /**
         * Starts a timer that, 5 seconds in and then every 10 seconds, posts a reload of settings
         * and images for this engine.
         */
        public void createSettingDataTimer(){
            // A non-daemon timer thread, cancelled in onDestroy; the work is posted to
            // loadSettingHandler so database and bitmap work runs on the looper that created the
            // service.
            myTimer = new Timer(false); 
            TimerTask timerTask = new TimerTask(){            
             @Override
             public void run() {
                 currentTime = new Date();
                 loadSettingHandler.post(new Runnable() {  

                     @Override
                     public void run() {
                         // Refreshes this engine, the one whose timer ticked.
                         if (lastLoadSettingTime == null){
                             // The first run after creation reloads unconditionally and records
                             // the tick time.
                             loadSettingData();
                             Log.d("WOW", "Engine SetDisplayHlw (null)" + "#" + CoreEngine.this.isPreview()+ "#");
                             CoreEngine.this.setDisplayHlw(HalloweenWallpaper.this);
                             lastLoadSettingTime = currentTime; 
                         }
                         else{
                             Calendar calendar = Calendar.getInstance();
                             calendar.setTime(currentTime);
                             calendar.add(Calendar.SECOND, -10);
                             // Reloads only when the tick time minus 10 s is strictly after the
                             // last load: a tick at t + 10.5 s after a load at t reloads, one at
                             // exactly t + 10 s does not.
                             if(calendar.getTime().compareTo(lastLoadSettingTime) > 0){
                                 loadSettingData();
                                 Log.d("WOW", "Engine SetDisplayHlw"+ "#" + CoreEngine.this.isPreview()+ "#");
                                 CoreEngine.this.setDisplayHlw(HalloweenWallpaper.this);    
                                 lastLoadSettingTime = currentTime; 
                             }
                         }

                     }
                 });
                }
            };
            myTimer.scheduleAtFixedRate(timerTask, 5000,  10000);            

        }
    }
}
