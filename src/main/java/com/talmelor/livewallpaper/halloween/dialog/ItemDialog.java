/*
 * Shows one wallpaper image's details in a dialog, where the user can switch whether it is shown
 * and save that, or watch a rewarded video ad to unlock the item or extend its access by 30 days.
 * newInstance packs the values into the fragment's arguments, and onCreateDialog reads them back,
 * fills the view and picks which rows are visible. onAttach runs before onCreateDialog and sets
 * the context, database helper and notification creator that the button handlers use later. When
 * an ad reward is earned, the item's show criteria in the database are rewritten, the expiry alarm
 * is rescheduled, the host MainSetting is refreshed and the dialog is dismissed.
 */
package com.talmelor.livewallpaper.halloween.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.talmelor.livewallpaper.halloween.BitmapManager;
import com.talmelor.livewallpaper.halloween.DatabaseHelper;
import com.talmelor.livewallpaper.halloween.R;
import com.talmelor.livewallpaper.halloween.WallpaperImage;
import com.talmelor.livewallpaper.halloween.WallpaperImageManager;
import com.talmelor.livewallpaper.halloween.activity.MainSetting;
import com.talmelor.livewallpaper.halloween.helper.NotificationCreator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemDialog extends DialogFragment {
    private View mLayout;
    private DatabaseHelper dbHelper = null;
    private NotificationCreator notificationCreator = null;
    private int expireNotificationId = NotificationCreator.NOTIFICATION_ID;
    private Context dialogContext = null;
    /**
     * Holds the ad the button currently shows; a fresh one is created and loaded each time an ad
     * closes, and the click handler always reads this field.
     */
    private RewardedAd rewardedAd;
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Filled from the arguments in onCreateDialog and read through getImageId by the save and
     * reward handlers to find the database row; it stays 0 until then.
     */
    private int imageId=0;

    /**
     * The values go into the arguments Bundle so the system can rebuild the fragment with them;
     * the Boolean parameters must not be null, because putBoolean takes a primitive and unboxing
     * null throws.
     */
    public static ItemDialog newInstance(
            int imageId,
            String imageUri,
            byte[] imageBytes,
            String imageTitle,
            String imageDesc,
            Boolean imageIsShow,
            String imageStatus,
            Boolean imageIsLocked,
            Boolean imageIsFree
    ) {
        ItemDialog frag = new ItemDialog();

        Bundle args = new Bundle();
        args.putInt("imageId", imageId);
        args.putString("imageUri", imageUri);
        args.putByteArray("imageBytes", imageBytes);
        args.putString("imageTitle",  imageTitle);
        args.putString("imageDesc", imageDesc);
        args.putBoolean("imageIsShow",  imageIsShow);
        args.putString("imageStatus",  imageStatus);
        args.putBoolean("imageIsLocked",  imageIsLocked);
        args.putBoolean("imageIsFree",  imageIsFree);
        frag.setArguments(args);

        return frag;
    }

    public int getImageId() {
        return imageId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field rather than a local because the listeners created below run after this
        // method returns.
        this.imageId = getArguments().getInt("imageId");
        String imageUri = getArguments().getString("imageUri");
        byte[] imageBytes = getArguments().getByteArray("imageBytes");
        String imageTitle = getArguments().getString("imageTitle");
        String imageDesc = getArguments().getString("imageDesc");
        // getBoolean returns false for a missing key, so absent flags mean not shown, not locked
        // and not free.
        Boolean isShow = getArguments().getBoolean("imageIsShow");
        String imageStatus = getArguments().getString("imageStatus");
        Boolean isLocked = getArguments().getBoolean("imageIsLocked");
        Boolean isFree = getArguments().getBoolean("imageIsFree");

        ImageView imgPicture;
        TextView txtTitle;
        TextView txtDescription;
        CheckBox cboxShow;
        Button btnWatchVideo;
        ImageView imgLock;
        RelativeLayout rlWatchVideo;
        RelativeLayout rlShow;
        TextView txtUnlock;

        Drawable d;

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is passed because AlertDialog supplies its own container for the view.
        View v = inflater.inflate(R.layout.item_dialog, null);

        // Get Components
        imgPicture = v.findViewById(R.id.img_picture);
        txtTitle = v.findViewById(R.id.txt_title);
        txtDescription = v.findViewById(R.id.txt_description);
        cboxShow = v.findViewById(R.id.checkbox_show);
        btnWatchVideo = v.findViewById(R.id.btn_watchvideo);
        imgLock = v.findViewById(R.id.img_lock);
        rlWatchVideo = v.findViewById(R.id.rlWatchVideo);
        rlShow = v.findViewById(R.id.rlShow);
        txtUnlock = v.findViewById(R.id.txt_unlock);

        // Set Picture
        try {
            // Stored bytes take priority over the URI; an empty array counts as no bytes.
            if (imageBytes != null && imageBytes.length > 0) {
                Bitmap bmp = BitmapManager.BytesToBitmap(imageBytes);
                d = new BitmapDrawable(bmp);
                ((BitmapDrawable) d).setTargetDensity(getResources().getDisplayMetrics());
            } else {
                Uri uri = Uri.parse(imageUri);
                InputStream is = getContext().getContentResolver().openInputStream(uri);

                BitmapFactory.Options o = new BitmapFactory.Options();
                // With DENSITY_DEFAULT (160) as the source density and setTargetDensity below, the
                // image is scaled for the screen when drawn: on a 480 dpi screen, a bitmap 100 px
                // wide draws 300 px wide.
                o.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                Bitmap bmp = BitmapFactory.decodeStream(is, null, o);
                // If decoding throws, the catch below runs and this close is skipped.
                is.close();
                d = new BitmapDrawable(bmp);
                ((BitmapDrawable) d).setTargetDensity(getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
            // Any exception while parsing, opening or decoding falls back to the bundled ghost
            // drawable, so the dialog always has a picture.
            d =  getResources().getDrawable(R.drawable.ghost_200_000);
        }
        imgPicture.setImageDrawable(d);

        // Set Title
        txtTitle.setText(imageTitle);

        // Set Description
        txtDescription.setText(imageDesc);

        // Set Checkbox
        cboxShow.setChecked(isShow);

        // Watch Video
        btnWatchVideo.setEnabled(false);

        // Set Label
        txtUnlock.setText(imageStatus);

        // Three layouts result: locked shows a red lock and only the video row, so the show
        // checkbox can't be used; unlocked and not free shows a green lock, the checkbox and an
        // extend button; free hides the video row entirely.
        if (isLocked) {
            imgLock.setImageDrawable(getResources().getDrawable(R.drawable.lock_035_001));
            imgLock.setColorFilter(getResources().getColor(R.color.icon_tint_red));
            imgLock.setVisibility(View.VISIBLE);
            rlWatchVideo.setVisibility(RelativeLayout.VISIBLE);
            rlShow.setVisibility(RelativeLayout.GONE);
            btnWatchVideo.setText(R.string.watch_video_unlock);
        } else {
            imgLock.setImageDrawable(getResources().getDrawable(R.drawable.unlock_035_001));
            imgLock.setColorFilter(getResources().getColor(R.color.icon_tint_green));
            // INVISIBLE, not GONE, so the icon keeps its space next to an empty status label.
            if (imageStatus.length() == 0) imgLock.setVisibility(View.INVISIBLE);
            if (!isFree) {
                rlWatchVideo.setVisibility(RelativeLayout.VISIBLE);
                rlShow.setVisibility(RelativeLayout.VISIBLE);
                btnWatchVideo.setText(R.string.watch_video_extend);
            } else {
                rlWatchVideo.setVisibility(RelativeLayout.GONE);
                rlShow.setVisibility(RelativeLayout.VISIBLE);
            }
        }
        // Loading starts as soon as the dialog is built; the button stays disabled until the load
        // callback enables it.
        rewardedAd = createAndLoadRewardedAd(rewardedAdUnitId, btnWatchVideo);

        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before an ad has loaded do nothing.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {

                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // A shown ad is not shown again, so the button is disabled until a
                            // newly loaded ad enables it.
                            btnWatchVideo.setEnabled(false);
                            rewardedAd = createAndLoadRewardedAd(rewardedAdUnitId, btnWatchVideo);
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            Toast.makeText(dialogContext, "User earned reward", Toast.LENGTH_SHORT).show();
                            // dbHelper is set in onAttach; without it, the reward is acknowledged
                            // with a toast only.
                            if (dbHelper != null) {
                                // Extend the period to 30 days and update the Until date
                                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                Calendar c = Calendar.getInstance();
                                c.add(Calendar.DATE, 30);
                                int newDuration = 30;
                                // Builds criteria granting 30 days, ending on today's date plus 30
                                // days as yyyy-MM-dd; Locale.US keeps the digits ASCII whatever
                                // the device language.
                                String newShowCriteria = "<ShowCriteria><Unlock>" + newDuration + "</Unlock><Until>" + fmt.format(c.getTime()) + "</Until></ShowCriteria>";

                                // The row is reloaded from the database so only the show criteria
                                // change and every other column is saved as stored.
                                WallpaperImage wp = WallpaperImageManager.getWallpaperImage(dbHelper, getImageId());
                                wp.setShowCriteria(newShowCriteria);
                                WallpaperImageManager.saveWallpaperImage(dbHelper, wp);
                                // The item's criteria just changed, so the nearest expiry alarm is
                                // worked out again.
                                notificationCreator.setNearestFutureNotification();
                                ((MainSetting) getActivity()).onRefresh();
                                ItemDialog.this.dismiss();
                            }
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display.
                            Toast.makeText(dialogContext, "Ad failed to display", Toast.LENGTH_SHORT).show();
                        }

                    };
                    // These callbacks apply only to this showing of the ad.
                    rewardedAd.show(getActivity(), adCallback);
                }
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                // Add action buttons
            .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(getActivity(), R.string.action_save, Toast.LENGTH_SHORT).show();
                    if (dbHelper != null) {
                        WallpaperImage wp = WallpaperImageManager.getWallpaperImage(dbHelper, getImageId());
                        // Only the show flag is written, as 1 for checked and 0 for unchecked.
                        wp.setIsShow(cboxShow.isChecked() ? 1 : 0);
                        WallpaperImageManager.saveWallpaperImage(dbHelper, wp);
                        ((MainSetting) getActivity()).onRefresh();
                    }
                }
            })
            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                // Cancel needs no work; the dialog closes itself.
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the toasts and ad objects created later in callbacks.
        dialogContext = context;
        // The SQLCipher native libraries must be loaded before DatabaseHelper opens the encrypted
        // database.
        SQLiteDatabase.loadLibs(context);
        dbHelper = new DatabaseHelper(dialogContext);
        notificationCreator = new NotificationCreator(context);
    }

    private ViewGroup mContainer;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        // In dialog mode, the content comes from onCreateDialog; otherwise the bare item_dialog
        // layout is returned, which onCreateDialog's filling-in never reaches.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return getLayout(inflater, container);
    }

    private View getLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout parameters.
        mLayout = inflater.inflate(R.layout.item_dialog, container, false);

        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns at once with an ad that is still loading; success enables the given button, and
     * failure leaves it disabled and reports the error in two toasts and the log.
     */
    public RewardedAd createAndLoadRewardedAd(String rewardedAdUnitId, final Button btn) {
        RewardedAd rewardedAd = new RewardedAd(dialogContext, rewardedAdUnitId);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                btn.setEnabled(true);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                Toast.makeText(dialogContext, "Ad failed to load", Toast.LENGTH_SHORT).show();
                Toast.makeText(dialogContext, adError.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("DEBUG", "Ad failed to load");
                Log.d("DEBUG", adError.getMessage());
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }
}
