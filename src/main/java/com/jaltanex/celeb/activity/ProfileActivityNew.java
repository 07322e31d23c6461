/*
 * Drives the profile screen. It reads the auth token and login type from shared preferences, then
 * fills the name, email, fan badge, badge list and coin balance from the user held in
 * SingletonUserInfo, falling back to a profile request when that user is null. Every tap
 * registered in initViews goes through the single onClick switch. Editing runs through
 * showEditDialog: a picked picture comes back via onActivityResult into selectedFile and
 * selectedBitmap, and submit runs validateFields before submitProfile sends a multipart update and
 * pushes the returned user to the singleton and HomeScreen. onCreate must set context before
 * initViews, and onResume reloads the profile and coins each time the screen returns.
 */
package com.jaltanex.celeb.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.adapter.FragmentBadgesListAdapter;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.ResponseBean;
import com.jaltanex.celeb.models.UserData;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.jaltanex.celeb.profilegamification.ProfileGamificationActivity;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.ResetPasswordDialog;
import com.jaltanex.celeb.utils.TextViewUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.firebase.auth.FirebaseAuth;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Implements View.OnClickListener so that every view wired in initViews can pass this activity as
 * its listener; onClick then tells the taps apart by view id.
 */
public class ProfileActivityNew extends RazrActivity implements View.OnClickListener {

    /**
     * The application context only supplies the package for the explicit component; the caller's
     * own context decides how the activity is actually launched.
     */
    public static Intent createIntent() {
        return new Intent(RazrApplication.getAppContext(), ProfileActivityNew.class);
    }

    /**
     * Assigned only inside showEditDialog from the dialog layout, so the image-result and
     * validation paths that touch it depend on the edit dialog having been shown first.
     */
    public CircleImageView profileImage;
    public TextView takePictureText, choosePictureText, cancelText, xpCountText, fanBadgeView;
    /**
     * Set to this activity in onCreate before anything else runs; initViews, createImageFile, the
     * dialogs and the request callbacks all read it.
     */
    public Context context;
    /**
     * Camera output location: openCamera stores a FileProvider content uri here, and
     * openCameraForImage stores the uri from Utils, whose path loadCapturedImage decodes below
     * Android O.
     */
    public Uri photoUri;
    /**
     * Created once in initViews; the submit button shows it, and each branch of both submitProfile
     * callbacks dismisses it.
     */
    public CustomProgressBar progressDialog;
    public View buyCoinsLayout;
    public View editLayout;
    public View termsLayout;
    public View privacyLayout, dividerView;
    public ImageView facebookIcon, gPlusIcon, twitterIcon, whatsappIcon, editProfileIcon, fanBadgeIcon;
    public TransitionImageView profileImageTransition;
    public TextView usernameView, rateUsText, fanLevelView, logoutText, referText,
            shareText, bookmarkText, changePasswordText, emailIdView;
    public TextView passwordErrorText;
    public LinearLayout rateUsLayout, shareLayout, changePasswordLayout;
    public RelativeLayout backLayout;
    public ProgressBar progressBar, coinProgressBar, imageProgressBar;
    public DisplayImageOptions imageOptions;
    public RecyclerView badgesRecycler;
    public FragmentBadgesListAdapter badgesAdapter;
    public LinearLayoutManager badgesLayoutManager;
    public String authToken, socialLoginType;
    public EditText firstNameField, lastNameField, mobileField;
    public RadioButton selectedGenderButton;
    public ResetPasswordDialog resetPasswordDialog;
    /**
     * openCamera passes the literal 1, which equals this value, so both camera paths land in the
     * same onActivityResult branch.
     */
    public final int CAMERA_REQUEST = 1;
    public final int GALLERY_REQUEST = 2;
    /**
     * Holds the last picked or captured picture for display; the edit dialog's close and cancel
     * handlers recycle it and null it when a stored picture URL exists.
     */
    public Bitmap selectedBitmap = null;
    public String selectedImagePath = null;
    /**
     * A non-null value makes submitProfile attach a "photo" part; the edit dialog's close and
     * cancel handlers reset it to null so a discarded pick is not uploaded.
     */
    public File selectedFile = null;
    /**
     * Cleared and refilled on each valid submit, then handed to submitProfile, which reads the
     * first_name, last_name, mobile and gender keys from it.
     */
    public HashMap<String, String> profileFields = new HashMap<>();
    /**
     * Latest known user, set by showProfile, fetchProfile and a successful submitProfile; the edit
     * dialog prefills from it and changePassword reads its email, so it has to be set before those
     * run.
     */
    public UserData userData = null;
    /**
     * Written by createImageFile with the temp file's absolute path; loadCapturedImage reads it on
     * Android O and later to decode and display the photo.
     */
    public String imagePath = "";
    /**
     * When false, the edit dialog's camera button goes through checkPermissionsAndChoose; when
     * true, it opens the media chooser directly.
     */
    public boolean permissionsGranted;
    public ImageView socialIcon;
    public Animation slideDownAnim, slideUpAnim;

    /**
     * screenName is passed to Utils.trackScreen on every resume; loginType is read from the
     * "login_type" preference in initViews and decides whether the password row stays visible.
     */
    public String screenName = "View Profile Screen", loginType = "";

    /**
     * Creates a unique temp file for the camera to write into. The prefix is "IMG_" plus a
     * yyyyMMdd_HHmmss stamp and "_", and createTempFile adds random characters before ".jpg". The
     * absolute path is remembered in imagePath for loadCapturedImage. It throws IOException when
     * the file can't be created.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // Uses the app-specific external pictures folder, which needs no storage permission; if
        // this returns null, File.createTempFile falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Must be recorded here, because the camera result intent carries no path when
        // EXTRA_OUTPUT is set, and loadCapturedImage has no other way to find the file.
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows a non-cancelable, full-width chooser with take, choose and cancel actions; since back
     * and outside taps are ignored, one of the three buttons has to close it, and each one
     * dismisses the dialog before acting.
     */
    public final void showMediaChooserDialog() {
        final Dialog chooseMedia = new Dialog(ProfileActivityNew.this, R.style.DialogeTheme);
        chooseMedia.setCancelable(false);
        chooseMedia.setContentView(R.layout.choosemedia_popup);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes first so only width and height change, while the
        // theme's other window settings stay in place.
        layoutParams.copyFrom(chooseMedia.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        chooseMedia.getWindow().setAttributes(layoutParams);
        // These fields are rebound on every call, so they always point at the views of the newest
        // chooser dialog.
        takePictureText = (TextView) chooseMedia.findViewById(R.id.tv_take_picture);
        choosePictureText = (TextView) chooseMedia.findViewById(R.id.tv_choose_picture);
        cancelText = (TextView) chooseMedia.findViewById(R.id.tv_cancel_popup);

        takePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMedia.dismiss();
                // On Android O and later the photo goes through a FileProvider uri from
                // openCamera; older versions use the Utils output uri. Both report back under
                // request code 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    openCamera();

                } else {

                    openCameraForImage();
                }
            }
        });
        choosePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMedia.dismiss();
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .setType("image/*");
                startActivityForResult(pickPhotoIntent, GALLERY_REQUEST);

            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMedia.dismiss();
            }
        });

        // Any exception from show, for example when the activity window is no longer valid, is
        // printed and the chooser simply does not appear.
        try {
            chooseMedia.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera only when some app resolves ACTION_IMAGE_CAPTURE and the temp file was
     * created; in either failing case it returns without showing anything.
     */
    public final void openCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // A failed createImageFile leaves photoFile null, so the next check skips launching
            // the camera.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the private file into a content uri under this authority,
                // which must match a provider declared in the manifest; otherwise getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(context,
                        "com.example.fanclub.provider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full-size image into the file
                // instead of returning a thumbnail, so onActivityResult reads the file rather than
                // the intent data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Kept so the capture location is known after the round trip through the camera
                // app.
                photoUri = photoURI;
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    public final void openCameraForImage() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Used below Android O; the uri for media type 1 comes from Utils, and loadCapturedImage
        // decodes its path after the camera returns.
        photoUri = Utils.getOutputMediaFileUri(1, getResources().getString(R.string.app_name));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public final void initImageOptions() {

        // Universal Image Loader options shared by bindUser, the edit dialog and submitProfile.
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 400x400 picture takes 320,000 bytes
        // rather than 640,000. EXIF orientation is applied and the image fades in over 100 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    /**
     * Binds the screen's views, registers this activity as their click listener, hides the
     * password row for non-email logins and picks the social icon. It needs setContentView and
     * context to be set first, because findViewById, the layout manager and the progress bar all
     * depend on them.
     */
    public final void initViews() {

        // An empty string means logged out; the onClick cases gate login-only actions on its
        // length being greater than zero.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        loginType = PPSharedPreference.getInstance().getPreferences().getString("login_type", "");

        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        dividerView = (View) findViewById(R.id.divider);

        buyCoinsLayout = (View) findViewById(R.id.layoutBuyCoins);
        facebookIcon = (ImageView) findViewById(R.id.img_facebook);
        twitterIcon = (ImageView) findViewById(R.id.img_twitter);
        gPlusIcon = (ImageView) findViewById(R.id.img_gPlus);
        whatsappIcon = (ImageView) findViewById(R.id.img_whatsapp);
        editProfileIcon = (ImageView) findViewById(R.id.iv_edit_profile);
        fanBadgeIcon = (ImageView) findViewById(R.id.ivFanBadge);
        profileImageTransition = (TransitionImageView) findViewById(R.id.imgUserProfile);
        xpCountText = (TextView) findViewById(R.id.tvXpCount);
        usernameView = (TextView) findViewById(R.id.tvUsername);
        fanLevelView = (TextView) findViewById(R.id.tvFanLevel);
        bookmarkText = (TextView) findViewById(R.id.txtBookMark);
        rateUsText = (TextView) findViewById(R.id.txtRateUs);
        rateUsLayout = (LinearLayout) findViewById(R.id.ll_txt_rate_us);
        logoutText = (TextView) findViewById(R.id.txtLogOut);
        shareText = (TextView) findViewById(R.id.txtShare);
        shareLayout = (LinearLayout) findViewById(R.id.ll_txt_share);
        referText = (TextView) findViewById(R.id.txtRefer);
        editLayout = (View) findViewById(R.id.ll_edit);
        coinProgressBar = findViewById(R.id.progressBarCoin);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        changePasswordText = (TextView) findViewById(R.id.txtChangePassword);
        changePasswordLayout = (LinearLayout) findViewById(R.id.ll_change_password);
        emailIdView = (TextView) findViewById(R.id.tvMailId);
        socialIcon = (ImageView) findViewById(R.id.ivSocialIcon);
        fanBadgeView = (TextView) findViewById(R.id.tvFanBadge);
        changePasswordLayout.setOnClickListener(this);
        termsLayout = (View) findViewById(R.id.ll_terms_and_conditions);
        privacyLayout = (View) findViewById(R.id.ll_privacy_policy);
        badgesRecycler = (RecyclerView) findViewById(R.id.rcv_badges_list);
        passwordErrorText = (TextView) findViewById(R.id.tv_error_pwd);
        // Tells the RecyclerView that adapter changes never resize it, so swapping adapters later
        // does not force a full relayout.
        badgesRecycler.setHasFixedSize(true);
        // Badges scroll horizontally in their natural order (reverseLayout false).
        badgesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        badgesRecycler.setLayoutManager(badgesLayoutManager);
        buyCoinsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        gPlusIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        editProfileIcon.setOnClickListener(this);
        referText.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        // Password change only applies to e-mail logins
        if (loginType.isEmpty() || !loginType.equals("email")) {
            // The row and its divider are hidden together so no stray divider line is left behind.
            changePasswordLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        // Created once here and reused for every profile submit, instead of building a new one per
        // request.
        progressDialog = new CustomProgressBar(context, "");
        // Runs on every initViews call but only displays something while the showcase preference
        // is still true.
        showShowcase();
        // Only "facebook" and "google" get an icon; any other value, including an empty string,
        // hides the icon view.
        String providerId = PPSharedPreference.getInstance().getLoginType();
        switch (providerId) {
            case "facebook":
                socialIcon.setImageResource(R.drawable.facebook_login);
                break;

            case "google":
                socialIcon.setImageResource(R.drawable.google_plus_login);
                break;

            default:
                socialIcon.setVisibility(View.GONE);
        }

    }

    /**
     * API level 23 and above require runtime permissions, so it collects whichever of storage and
     * camera are still missing. For example, with storage granted and camera denied, only CAMERA
     * is requested under code 777. When something is requested, the chooser is not opened from
     * here.
     */
    public final void checkPermissionsAndChoose() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissionsNeeded = new ArrayList<String>();
            int READ_EX_STORAGE = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int CAMERA = checkSelfPermission(Manifest.permission.CAMERA);
            if (READ_EX_STORAGE != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (CAMERA != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!permissionsNeeded.isEmpty()) {
                requestPermissions(
                        permissionsNeeded.toArray(
                                new String[permissionsNeeded.size()]),
                        777);
            } else {
                showMediaChooserDialog();
            }
        } else {
            // Below API 23 permissions are granted at install time, so the chooser opens directly.
            showMediaChooserDialog();
        }
    }

    /**
     * Called from onResume. When logged in, it shows the user cached in SingletonUserInfo;
     * showProfile falls back to fetchProfile if that cache is null. When logged out, it only
     * installs an empty badge adapter.
     */
    public final void loadProfile() {

        // Re-read here so a login or logout that happened elsewhere since onResume is reflected.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        if (authToken.length() > 0) {

            showProfile(SingletonUserInfo.getInstance().getUserData());
        } else {
            badgesAdapter = new FragmentBadgesListAdapter(context, null);
            badgesRecycler.setAdapter(badgesAdapter);
        }

    }

    /**
     * A 200 with a null customer skips bindUser, but the adapter is still given null.
     */
    public final void fetchProfile() {
        // Requests the profile with the stored token and version string "1.0.0". Only a non-null
        // body with status_code 200 changes the screen; a non-null body with any other status code
        // is ignored without a message.
        PostApiClient.getApi().getProfile(authToken, "1.0.0").enqueue(new RestCallBack<Login>() {

            @Override
            public void onSuccess(Response<Login> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.customer != null) {
                            // Kept in userData so the edit dialog and changePassword can use the
                            // fetched profile.
                            userData = response.body().data.customer;
                            bindUser(response.body().data.customer);
                        }
                        badgesAdapter = new FragmentBadgesListAdapter(context, response.body().data.customer);
                        badgesRecycler.setAdapter(badgesAdapter);
                    }
                } else {
                    // This branch runs only when the body is null, so a generic message is shown.
                    Utils.showAlertDialog(context, getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }

            // The message from the callback is toasted, and whatever the screen showed before
            // stays unchanged.
            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();


            }
        });

    }

    /**
     * Fills the picture, name and fan badge from a fetched user. Unlike showProfile, it leaves the
     * email line, the badge adapter and the picture's tap handler untouched.
     */
    public final void bindUser(UserData data) {
        if (data.picture != null) {
            // The picture loads through Universal Image Loader with imageOptions; the listeners
            // show the progress bar while loading and hide it on failure or completion.
            ImageLoader.getInstance().displayImage(data.picture, profileImageTransition, imageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                    profileImageTransition.setVisibility(View.VISIBLE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Float arithmetic keeps fractional progress: 30,000 of 120,000 bytes gives
                    // round(100.0 * 30000 / 120000) = 25. Integer division would give 0 for any
                    // current below total.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
        // Both a null and an empty first name fall back to the literal "User Name".
        if (data.first_name != null) {
            if (data.first_name.length() > 0) {
                ViewUtils.setTextOrHide(usernameView, data.first_name);
            } else {
                ViewUtils.setTextOrHide(usernameView, "User Name");
            }
        } else {
            ViewUtils.setTextOrHide(usernameView, "User Name");
        }
        // The top-fan badge is shown only when HomeScreen.topFanId is non-empty and equals this
        // user's _id; every other case gets the super-fan badge. The user's _id must be non-null
        // whenever topFanId is set, since equals is called on it.
        if (HomeScreen.topFanId != null && HomeScreen.topFanId.length() > 0) {
            if (data._id.equals(HomeScreen.topFanId)) {
                ImageUtils.loadImageResource(fanBadgeIcon, R.drawable.badge_top_fan);
                ViewUtils.setTextOrHide(fanBadgeView, "TOP FAN");
            } else {
                ImageUtils.loadImageResource(fanBadgeIcon, R.drawable.ic_fan_silver);
                ViewUtils.setTextOrHide(fanBadgeView, "SUPER FAN");
            }
        } else {
            ImageUtils.loadImageResource(fanBadgeIcon, R.drawable.ic_fan_silver);
            ViewUtils.setTextOrHide(fanBadgeView, "SUPER FAN");
        }
    }


    /**
     * With a non-null user, it stores it, rebuilds the badge list, loads the picture, wires the
     * picture tap, and fills the name, email and fan badge. With null, it defers to fetchProfile,
     * which fills the screen asynchronously through bindUser.
     */
    public final void showProfile(UserData data) {

        if (data != null) {

            userData = data;

            // The adapter receives the user only when its badge list has at least one entry; a
            // null list and an empty list both pass null, so the adapter sees a single "no badges"
            // case.
            if (data.badges != null) {
                if (data.badges.size() > 0) {
                    badgesAdapter = new FragmentBadgesListAdapter(context, data);
                    badgesRecycler.setAdapter(badgesAdapter);
                } else {
                    badgesAdapter = new FragmentBadgesListAdapter(context, null);
                    badgesRecycler.setAdapter(badgesAdapter);
                }
            } else {
                badgesAdapter = new FragmentBadgesListAdapter(context, null);
                badgesRecycler.setAdapter(badgesAdapter);
            }

            if (data.picture != null) {

                // Picasso shows the default profile drawable while loading and also when the load
                // fails.
                Picasso.get().load(data.picture).placeholder(R.drawable.user_profile)
                        .error(R.drawable.user_profile).into(profileImageTransition);
            }

            // Replaced on every showProfile call; the listener captures this call's user, so a tap
            // opens the picture URL current at that time.
            profileImageTransition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent dialogIntent = new Intent(ProfileActivityNew.this, DialogActivity.class)
                            .putExtra("image", data.picture);

                    // Shared-element scene transitions exist from API 21. The transition name from
                    // R.string.transition_dialog must match the one on the target view for the
                    // image to animate across.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                                ProfileActivityNew.this, profileImageTransition, getString(R.string.transition_dialog));

                        startActivity(dialogIntent, options.toBundle());

                    } else {

                        startActivity(dialogIntent);
                    }
                }
            });

            if (data.first_name != null) {
                if (data.first_name.length() > 0) {
                    ViewUtils.setTextOrHide(usernameView, data.first_name);
                } else {
                    ViewUtils.setTextOrHide(usernameView, "User Name");
                }
            } else {
                ViewUtils.setTextOrHide(usernameView, "User Name");
            }

            // Email display priority: first the verified email from the singleton, with a check
            // icon; then the user's own email, with the icon, when verified; otherwise the plain
            // email without an icon, or empty text.
            if (SingletonUserInfo.getInstance().isEmailVerified()
                    && SingletonUserInfo.getInstance().getVerifiedEmail() != null
                    && SingletonUserInfo.getInstance().getVerifiedEmail().length() > 0) {
                ViewUtils.setTextOrHide(emailIdView, "Id: " + SingletonUserInfo.getInstance().getVerifiedEmail());
                emailIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_white, 0);
                // setCompoundDrawablePadding takes pixels, so the gap is 5 px regardless of screen
                // density.
                emailIdView.setCompoundDrawablePadding(5);
            } else if (SingletonUserInfo.getInstance().isEmailVerified()
                    && !Utils.isEmpty(data.email)) {
                ViewUtils.setTextOrHide(emailIdView, "Id: " + data.email);
                emailIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_white, 0);
                emailIdView.setCompoundDrawablePadding(5);
            } else {
                // Clears any check icon left over from an earlier call that took a verified
                // branch.
                emailIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!Utils.isEmpty(data.email)) {
                    ViewUtils.setTextOrHide(emailIdView, "Id: " + data.email);
                } else {
                    ViewUtils.setTextOrHide(emailIdView, "");
                }
            }

            if (HomeScreen.topFanId != null && HomeScreen.topFanId.length() > 0) {
                if (data._id.equals(HomeScreen.topFanId)) {
                    ImageUtils.loadImageResource(fanBadgeIcon, R.drawable.badge_top_fan);
                    ViewUtils.setTextOrHide(fanBadgeView, "TOP FAN");
                } else {
                    ImageUtils.loadImageResource(fanBadgeIcon, R.drawable.ic_fan_silver);
                    ViewUtils.setTextOrHide(fanBadgeView, "SUPER FAN");
                }
            } else {
                ImageUtils.loadImageResource(fanBadgeIcon, R.drawable.ic_fan_silver);
                ViewUtils.setTextOrHide(fanBadgeView, "SUPER FAN");
            }

        } else {
            fetchProfile();
        }

    }

    /**
     * Hides the loading spinner first, then shows the wallet balance string exactly as stored, or
     * "0" when it is null or empty. It runs on every resume, so balances changed on purchase
     * screens show up on return.
     */
    public final void updateCoinCount() {
        coinProgressBar.setVisibility(View.GONE);
        if (SingletonUserInfo.getInstance().getWalletBalance() != null &&
                SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            ViewUtils.setTextOrHide(xpCountText, SingletonUserInfo.getInstance().getWalletBalance());
        } else {
            ViewUtils.setTextOrHide(xpCountText, "0");
        }

    }

    /**
     * Checks the edit dialog's fields in order and stops at the first failure, so only one message
     * appears per tap. Names are trimmed, must be non-empty, and may hold only letters, digits,
     * dot, question mark and space; "Anne-Marie" fails on the hyphen. Empty names get a toast,
     * while invalid names get an inline field error.
     */
    public final boolean validateFields() {

        // Reads the fields bound by showEditDialog, so this is only meaningful while that dialog's
        // views are assigned.
        if (firstNameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, "First Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z0-9.? ]*")) {
            TextViewUtils.showError(firstNameField, "Invalid First Name", true);
            return false;
        } else if (lastNameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, "Last Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!lastNameField.getText().toString().trim().matches("^[a-zA-Z0-9.? ]*")) {
            TextViewUtils.showError(lastNameField, "Invalid Last Name", true);
            return false;
        } else if (!mobileField.getText().toString().trim().matches("[+]{0,1}[0-9]{7,15}")) {
            // The mobile pattern allows an optional leading plus and then 7 to 15 digits.
            // "+919876543210" (12 digits) passes, while "98765", an empty field, or any spaces or
            // dashes fail, so the mobile number is effectively required.
            Toast.makeText(context, "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;


    }

    public InputStream imageStream;

    /**
     * Request code 311, from the edit-profile screen, falls into the ignored set; that screen's
     * changes appear through onResume reloading the profile instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than the two below, and a null gallery result, are ignored.
        // A camera result is loaded only when resultCode is RESULT_OK.
        imageStream = null;
        if (requestCode == CAMERA_REQUEST) {

            try {
                // A cancelled capture returns something other than RESULT_OK, so the temp file is
                // left unread and the previous selection stays in place.
                if (resultCode == RESULT_OK) {
                    loadCapturedImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == GALLERY_REQUEST) {

            // The gallery branch does not check resultCode; a cancelled pick normally returns null
            // data and is skipped here.
            if (data != null) {

                Uri uri = data.getData();

                try {
                    // Decodes the full-resolution picture from the content resolver; a huge image
                    // or an unreadable uri throws and lands in the catch below.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

                    // The upload uses the file at this resolved path, not the bitmap. If the path
                    // can't be resolved, creating the File throws, and the catch leaves the new
                    // bitmap in selectedBitmap while selectedFile keeps its earlier value.
                    selectedImagePath = Utils.getPathFromUri(uri, context);
                    selectedFile = new File(selectedImagePath);
                    // Only the scaled copy is shown in the two image views; nothing in this branch
                    // uploads it.
                    selectedBitmap = Utils.scaleBitmap(selectedBitmap, 400);
                    profileImage.setImageBitmap(selectedBitmap);
                    profileImageTransition.setImageBitmap(selectedBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * inSampleSize 8 makes the decoder keep one pixel in eight along each axis, so a 4000x3000
     * photo decodes as 500x375, one sixty-fourth of the pixels.
     */
    public final void loadCapturedImage() {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // On Android O and later, the decode here only serves as a readability check;
                // Glide loads the file at imagePath into both views itself.
                selectedBitmap = BitmapFactory.decodeFile(imagePath, options);
                // Set even when decoding failed, so a later submit would still attach this file.
                selectedFile = new File(imagePath);
                if (selectedBitmap == null) {
                    profileImage.setImageResource(R.drawable.user_profile);
                } else {
                    Glide.with(this).load(imagePath).into(profileImage);
                }
                Glide.with(this).load(imagePath).into(profileImageTransition);

            } else {

                // Below O, if the decode returns null, the compress call throws
                // NullPointerException; the catch then leaves selectedFile at its previous value
                // and the views unchanged.
                selectedBitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                selectedFile = new File(photoUri.getPath());
                // The downscaled copy is only for display; the upload uses the file at the uri's
                // path.
                selectedBitmap = Utils.scaleBitmap(selectedBitmap, 400);
                if (selectedBitmap != null) {
                    profileImage.setImageBitmap(selectedBitmap);
                    profileImageTransition.setImageBitmap(selectedBitmap);
                } else {
                    profileImage.setImageResource(R.drawable.user_profile);
                }
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is re-read before loadProfile so a login or logout finished on another screen
     * takes effect. It runs after onCreate on first start, so the views already exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        loadProfile();
        updateCoinCount();
        Utils.trackScreen(screenName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            super.onStop();
        }
    }

    /**
     * Kept in a field so the edit dialog's button handlers and submitProfile's success path can
     * dismiss it; it stays null until showEditDialog first runs.
     */
    public AlertDialog dialog;

    /**
     * Edit dialog: picture (camera or gallery), first and last name, mobile and gender, filled
     * from userData.
     */
    public final void showEditDialog() {
        // Inflated with a null parent because AlertDialog supplies the container once setView
        // attaches it.
        final View editView = getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);
        final RadioGroup genderRadioGroup = editView.findViewById(R.id.rg_gender);
        // Rebinding these fields on every call makes validateFields, onActivityResult and
        // submitProfile act on the newest dialog's views.
        profileImage = editView.findViewById(R.id.iv_edit_picture);
        imageProgressBar = editView.findViewById(R.id.pb_edit_picture);
        firstNameField = editView.findViewById(R.id.et_first_name);
        lastNameField = editView.findViewById(R.id.et_last_name);
        mobileField = editView.findViewById(R.id.et_mobile);
        // Without a cached user the form opens blank and no gender is checked, which the submit
        // handler later needs.
        if (userData != null) {
            firstNameField.setText(userData.first_name);
            lastNameField.setText(userData.last_name);
            mobileField.setText(userData.mobile);
            // Calling equalsIgnoreCase on the literal makes a null gender safe: "Male" or "male"
            // checks the male button, and anything else, including null, checks the female button.
            genderRadioGroup.check("male".equalsIgnoreCase(userData.gender) ? R.id.rb_male : R.id.rb_female);
            if (userData.picture != null) {
                ImageLoader.getInstance().displayImage(userData.picture, profileImage, imageOptions,
                        new SimpleImageLoadingListener() {
                            // Each listener stores the outer activity in a field and reaches the
                            // activity's members through it, which is the same as using the outer
                            // fields directly.
                            public ProfileActivityNew activity = ProfileActivityNew.this;

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                activity.imageProgressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                activity.imageProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                activity.imageProgressBar.setVisibility(View.GONE);
                                // Completion also makes the main screen's picture view visible,
                                // not just the dialog's image.
                                activity.profileImageTransition.setVisibility(View.VISIBLE);
                            }
                        },
                        new ImageLoadingProgressListener() {
                            public ProfileActivityNew activity = ProfileActivityNew.this;

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                activity.imageProgressBar.setProgress(Math.round(100.0f * current / total));
                            }
                        });
            }
        }
        // Not cancelable, so back and outside taps do nothing; only the close button, the cancel
        // button or a successful submit dismisses it.
        dialog = new AlertDialog.Builder(context).setView(editView).setCancelable(false).create();

        // The close button discards any picked file and puts the stored picture back on the main
        // screen, preferring the singleton's user over userData. The picked bitmap is recycled
        // only on the branch that has a picture URL.
        editView.findViewById(R.id.tv_close_edit).setOnClickListener(new View.OnClickListener() {
            public ProfileActivityNew activity = ProfileActivityNew.this;

            @Override
            public void onClick(View v) {
                MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_CANCEL");
                activity.selectedFile = null;
                UserData storedUser = SingletonUserInfo.getInstance().getUserData() != null ? SingletonUserInfo.getInstance().getUserData() : activity.userData;
                String imageUrl = storedUser != null ? storedUser.picture : null;
                if (imageUrl != null) {
                    ImageLoader.getInstance().displayImage(imageUrl, activity.profileImageTransition);
                    if (activity.selectedBitmap != null) {
                        // Recycling frees the pixel memory at once; the bitmap must not be drawn
                        // afterwards, which is why the field is cleared right after.
                        activity.selectedBitmap.recycle();
                        activity.selectedBitmap = null;
                    }
                } else {
                    activity.profileImageTransition.setImageResource(R.drawable.default_user);
                }
                activity.dialog.dismiss();
            }
        });

        editView.findViewById(R.id.iv_edit_camera).setOnClickListener(new View.OnClickListener() {
            public ProfileActivityNew activity = ProfileActivityNew.this;

            @Override
            public void onClick(View v) {
                MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_Camera");
                // Without permissionsGranted set, each camera tap re-runs the permission check,
                // which opens the chooser only once nothing is missing.
                if (!activity.permissionsGranted) {
                    activity.checkPermissionsAndChoose();
                } else {
                    activity.showMediaChooserDialog();
                }
            }
        });

        editView.findViewById(R.id.tv_submit_profile).setOnClickListener(new View.OnClickListener() {
            public View dialogView = editView;
            public RadioGroup genderGroup = genderRadioGroup;
            public ProfileActivityNew profileActivity = ProfileActivityNew.this;

            @Override
            public void onClick(View v) {
                // Validation runs first and may show its message even on a rapid second tap;
                // Utils.isDoubleClick is consulted only once the fields are valid, and a true
                // result drops the tap.
                if (this.profileActivity.validateFields() && !Utils.isDoubleClick()) {
                    MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_SUBMIT");
                    this.profileActivity.profileFields.clear();
                    this.profileActivity.profileFields.put("first_name", this.profileActivity.firstNameField.getText().toString());
                    this.profileActivity.profileFields.put("last_name", this.profileActivity.lastNameField.getText().toString());
                    this.profileActivity.profileFields.put("platform", "andorid");
                    this.profileActivity.profileFields.put("mobile", this.profileActivity.mobileField.getText().toString());
                    // Requires a checked gender button; getCheckedRadioButtonId returns -1 when
                    // none is checked, and the prefill checks one only when userData was non-null.
                    this.profileActivity.selectedGenderButton = (RadioButton) this.dialogView.findViewById(this.genderGroup.getCheckedRadioButtonId());
                    // Sends the lower-cased label of the chosen button, so a label "Male" goes out
                    // as "male", which the prefill comparison recognises the next time the dialog
                    // opens.
                    this.profileActivity.profileFields.put("gender", "" + this.profileActivity.selectedGenderButton.getText().toString().toLowerCase());
                    // With a network but an empty token nothing happens, and the dialog stays
                    // open; with no network an info alert is shown instead.
                    if (Utils.isNetworkAvailable(this.profileActivity.context)) {
                        if (this.profileActivity.authToken.length() > 0) {
                            // Shown before the request starts; both submitProfile callbacks
                            // dismiss it in each of their branches.
                            this.profileActivity.progressDialog.show();
                            MoEngageUtil.trackApiCall("callUpDateProfile", "CALLED", "Profile_Edit_Dialog_SUBMIT_Clicked");
                            this.profileActivity.submitProfile(this.profileActivity.profileFields);
                        }
                    } else {
                        MoEngageUtil.trackApiCall("callUpDateProfile", "NOT CALLED", "No Internet");
                        Utils.showAlertDialog(this.profileActivity, this.profileActivity.getString(R.string.str_info), this.profileActivity.getString(R.string.str_network_not_available), true);
                    }
                }
            }
        });

        // Behaves the same as the close button and differs only in the tracking label it sends.
        editView.findViewById(R.id.tv_cancel_profile).setOnClickListener(new View.OnClickListener() {
            public ProfileActivityNew activity = ProfileActivityNew.this;

            @Override
            public void onClick(View v) {
                MoEngageUtil.trackUiClicked("Profile_Edit_Dialog_CANCEL_btn");
                activity.selectedFile = null;
                UserData storedUser = SingletonUserInfo.getInstance().getUserData() != null ? SingletonUserInfo.getInstance().getUserData() : activity.userData;
                String imageUrl = storedUser != null ? storedUser.picture : null;
                if (imageUrl != null) {
                    ImageLoader.getInstance().displayImage(imageUrl, activity.profileImageTransition);
                    if (activity.selectedBitmap != null) {
                        activity.selectedBitmap.recycle();
                        activity.selectedBitmap = null;
                    }
                } else {
                    activity.profileImageTransition.setImageResource(R.drawable.default_user);
                }
                activity.dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Order matters: context must be set before Utils.init and initViews, setContentView must
     * precede initViews for findViewById to work, and imageOptions is ready before any network
     * callback can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ProfileActivityNew.this;
        Utils.init(context);
        setContentView(R.layout.activity_profile_new);
        initViews();
        initImageOptions();

    }

    @Override
    public void onClick(View view) {

        // Each case wraps its body in braces so local names like shareIntent can repeat across
        // cases.
        switch (view.getId()) {

            case R.id.backLayout: {
                onBackPressed();
            }
            break;

            case R.id.ll_txt_rate_us: {
                try {
                    MoEngageUtil.trackUiClicked("Profile_RateUs");
                    // The market scheme opens the store app; when no app handles it,
                    // ActivityNotFoundException switches to the web store page for the same
                    // package id.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
            break;

            case R.id.img_facebook: {
                if (!Utils.isDoubleClick()) {
                    // The app's presence is checked first, and createShareIntent then picks a
                    // matching share activity. It returns at most one intent, so after remove(0)
                    // the initial-intents array is always empty.
                    if (isPackageInstalled("com.facebook.katana")) {

                        List<Intent> targetShareIntents = new ArrayList<Intent>();
                        Intent waIntent = createShareIntent("com.facebook.katana",
                                "subject", "https://play.google.com/store/apps/details?id=" + RazrApplication.packageName + "&hl=en");

                        if (waIntent != null) {
                            targetShareIntents.add(waIntent);
                        }

                        Intent chooserIntent = null;
                        try {
                            if (targetShareIntents.size() > 0) {
                                chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
                                        "Share with");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                        targetShareIntents.toArray(new Parcelable[]{}));
                                // The tracking event is sent before startActivity, so it is
                                // recorded even when the launch then fails.
                                MoEngageUtil.trackUiClicked("Profile_FB_Shared");
                                startActivity(chooserIntent);
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "Please install Facebook application.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Please install Facebook application.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MoEngageUtil.trackUiClicked("Profile_FB_Share: Not Installed");
                        Toast.makeText(context, "Please install Facebook application.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case R.id.img_gPlus: {
                if (!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + RazrApplication.packageName + "&hl=en");
                    shareIntent.setType("text/plain");
                    // setPackage limits the share to that one app; if it isn't installed,
                    // startActivity throws ActivityNotFoundException and a toast asks the user to
                    // install it.
                    shareIntent.setPackage("com.google.android.apps.plus");
                    try {
                        MoEngageUtil.trackUiClicked("Profile_G+_Shared");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException anf) {
                        MoEngageUtil.trackUiClicked("Profile_G+_Shared : Not Installed");
                        Toast.makeText(context, "Please install Google+ application.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        MoEngageUtil.trackUiClicked("Profile_G+_Shared : Not Installed");
                        e.printStackTrace();
                        Toast.makeText(context, "Please install Google+ application.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case R.id.img_twitter: {
                if (!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + RazrApplication.packageName + "&hl=en");
                    shareIntent.setType("text/plain");
                    // The same store link with hl=en is shared to a single target package, with
                    // the same not-installed handling as the other share buttons.
                    shareIntent.setPackage("com.twitter.android");
                    try {
                        MoEngageUtil.trackUiClicked("Profile_Twitter_Shared");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException anf) {
                        MoEngageUtil.trackUiClicked("Profile_Twitter_Share: Not Installed");
                        Toast.makeText(context, "Please install Twitter application.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        MoEngageUtil.trackUiClicked("Profile_Twitter_Share: Not Installed");
                        e.printStackTrace();
                        Toast.makeText(context, "Please install Twitter application.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case R.id.img_whatsapp: {
                if (!Utils.isDoubleClick()) {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + RazrApplication.packageName + "&hl=en");
                    shareIntent.setType("text/plain");
                    // Here the ActivityNotFoundException branch shows the toast without sending a
                    // tracking event; only the generic exception branch records one.
                    shareIntent.setPackage("com.whatsapp");
                    try {
                        MoEngageUtil.trackUiClicked("Profile_WhatsApp_Shared");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(context, "Please install WhatsApp application.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        MoEngageUtil.trackUiClicked("Profile_WhatsApp_Share: Not Installed");
                        e.printStackTrace();
                        Toast.makeText(context, "Please install WhatsApp application.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            case R.id.layoutBuyCoins: {
                if (authToken.length() > 0) {
                    MoEngageUtil.trackUiClicked("Profile_Coins");
                    // A boolean resource chosen at build time decides whether the wallet screen or
                    // the coin purchase screen opens.
                    if (context.getResources().getBoolean(R.bool.paytm_build)) {
                        context.startActivity(new Intent(context, WalletActivity.class));
                    } else {
                        startActivity(new Intent(context, ActivityPurchaseCoins.class));
                    }
                } else {
                    MoEngageUtil.trackUiClicked("Profile_Coins_Not_Logged_In");
                    Utils.openLogin(context);
                }
            }
            break;

            case R.id.ll_change_password: {
                if (authToken.length() > 0) {
                    String loginType = PPSharedPreference.getInstance().getLoginType();
                    // For any login type other than email, each tap toggles an inline message
                    // naming the stored type, for example "google", between visible and gone.
                    if (loginType.isEmpty() || !loginType.equalsIgnoreCase("email")) {
                        String message = "You are logged in using your " + loginType + " account, the ability to change password is not applicable for social accounts.";
                        passwordErrorText.setText(message);
                        if (passwordErrorText.getVisibility() == View.GONE) {
                            passwordErrorText.setVisibility(View.VISIBLE);
                        } else {
                            passwordErrorText.setVisibility(View.GONE);
                        }
                    } else {
                        // For email logins it opens the reset dialog, whose callback hands the old
                        // and new passwords to changePassword.
                        resetPasswordDialog = new ResetPasswordDialog(ProfileActivityNew.this, new ResetPasswordDialog.ResetPasswordCallback() {
                            @Override
                            public void onPasswordChangeRequested(String oldPassword, String newPassword) {
                                changePassword(oldPassword, newPassword);
                            }
                        });
                        resetPasswordDialog.show();
                    }
                } else {
                    Utils.openLogin(context);
                }
            }
            break;

            case R.id.ll_privacy_policy: {
                // An empty URL from the singleton produces a generic error toast instead of
                // opening the web view.
                String privacyPolicyUrl = SingletonUserInfo.getInstance().getPrivacyPolicyUrl();
                if (!privacyPolicyUrl.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Profile_Screen_Privacy_Policy");
                    // Uses the application context, so the web view is started outside this
                    // activity's context.
                    Utils.openWebView(getApplicationContext(), privacyPolicyUrl, "Privacy Policy");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.ll_terms_and_conditions: {
                String termsConditionsUrl = SingletonUserInfo.getInstance().getTermsConditionsUrl();
                if (!termsConditionsUrl.isEmpty()) {
                    MoEngageUtil.trackUiClicked("Profile_Screen_Terms_And_Condition");
                    Utils.openWebView(getApplicationContext(), termsConditionsUrl, "Terms & Conditions");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.ll_edit: {

                if (authToken.length() > 0) {
                    MoEngageUtil.trackUiClicked("Profile_Edit");
                    // Opened for result with code 311, which onActivityResult ignores; the
                    // refreshed profile appears through onResume when this screen returns.
                    startActivityForResult(new Intent(this, ProfileGamificationActivity.class)
                            .putExtra("toolbar_title", "Profile"), 311);
                } else {
                    MoEngageUtil.trackUiClicked("Profile_Edit_Not_Logged_In");
                    Utils.openLogin(context);
                }
            }
            break;

            case R.id.ll_txt_share: {
                // Sharing the app needs no login, so there is no token check here.
                Utils.shareApp("");
            }
            break;

            case R.id.iv_edit_profile: {
                if (authToken.length() > 0) {
                    showEditDialog();
                } else {
                    Utils.openLogin(context);
                }
            }
            break;

            case R.id.txtRefer: {
                if (authToken.length() > 0) {
                    startActivity(new Intent(context, ReferAndEarnActivity.class));
                } else {
                    Utils.openLogin(context);
                }
            }
            break;

            case R.id.txtLogOut: {
                // Available without a token check; logout runs whether or not a session exists.
                logout();
            }
            break;

            case R.id.nav_ll_wallet: {
                if (authToken.length() > 0) {
                    MoEngageUtil.trackUiClicked("Profile_Wallet");
                    startActivity(new Intent(context, WalletActivity.class));
                } else {
                    MoEngageUtil.trackUiClicked("Profile_Wallet_Not_Logged_In");
                    Utils.openLogin(context);
                }
            }
            break;
        }
    }

    /**
     * Resets the shared session: the singleton is cleared, the home screen's static header views
     * are reset when they exist (they stay null until the home screen builds them), the wallet is
     * set to "0", and the social login manager is signed out whatever the login type was.
     */
    public final void clearUserSession() {
        SingletonUserInfo.getInstance().clearUserSession();
        if (HomeScreen.headerUserName != null) {
            HomeScreen.headerUserName.setText("User Name");
        }
        if (HomeScreen.userAvatar != null) {
            ImageUtils.loadImageResource(HomeScreen.userAvatar, R.drawable.user);
        }
        if (HomeScreen.headerXpCount != null) {
            HomeScreen.headerXpCount.setText("0");
        }
        SingletonUserInfo.getInstance().setWalletBalance("0");
        LoginManager.getInstance().logOut();
    }

    public void logout() {
        // The login type is read before Utils.clearLoginData runs, so it reflects the session
        // being ended.
        socialLoginType = PPSharedPreference.getInstance().getPreferences().getString("login_type", "");
        Utils.clearLoginData();
        clearUserSession();
        // Every branch opens LoginActivityV2 and finishes this activity; the google branch also
        // signs out of FirebaseAuth, and an exception there skips its navigation.
        if (socialLoginType.length() > 0) {
            switch (socialLoginType) {
                case "google":

                    try {
                        // Firebase sign out
                        FirebaseAuth.getInstance().signOut();
                        Intent loginIntent = new Intent(context, LoginActivityV2.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "facebook":
                    Intent loginIntent = new Intent(context, LoginActivityV2.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                    break;

                default:
                    Intent loginIntent2 = new Intent(context, LoginActivityV2.class);
                    loginIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent2);
                    finish();
            }

        } else {
            Intent loginIntent = new Intent(context, LoginActivityV2.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        }
    }

    public final void showShowcase() {
        // The preference defaults to true, so the two-step tap-target tour over the coins and edit
        // areas appears on the first visit only.
        if (PPSharedPreference.getInstance().getPreferences().getBoolean("showcase_profile", true)) {
            List<TapTarget> targets = new ArrayList<>();
            targets.add(Utils.createTapTarget(buyCoinsLayout, getResources().getString(R.string.showcaseCoinsTitle),
                    getResources().getString(R.string.showcaseCoinsDescription)));
            targets.add(Utils.createTapTarget(editLayout, getResources().getString(R.string.showcaseEditProfileTitle),
                    getResources().getString(R.string.showcaseEditProfileDescription)));
            new TapTargetSequence(this)
                    .targets(targets)
                    .start();
            // Written as soon as the tour starts, not when it ends, so leaving halfway still keeps
            // it from showing again; apply writes to disk asynchronously.
            PPSharedPreference.getInstance().getPreferences().edit().putBoolean("showcase_profile", false).apply();
        }

    }

    /**
     * Needs userData to be set, because the request sends the user's email along with the token
     * and both passwords. Both callbacks hide the local progress, dismiss the reset dialog and
     * show a message.
     */
    public final void changePassword(String pastPwd, String newPwd) {
        final CustomProgressBar progressBar = new CustomProgressBar(context, "");
        progressBar.showProgress();
        PostApiClient.getApi().changePassword(authToken, userData.email, pastPwd, newPwd, "1.0.0")
                .enqueue(new RestCallBack<ResponseBean>() {

                    @Override
                    public void onSuccess(Response<ResponseBean> response) {
                        String msg;
                        // The server's message is used when it is present and non-empty; otherwise
                        // the generic error string is shown.
                        if (response.body() != null &&
                                response.body().message != null &&
                                response.body().message.length() > 0) {
                            msg = response.body().message;
                        } else {
                            msg = context.getString(R.string.txt_something_wrong);
                        }
                        progressBar.hideProgress();
                        resetPasswordDialog.dismiss();
                        Utils.showMessage(context, msg, null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        progressBar.hideProgress();
                        resetPasswordDialog.dismiss();
                        Utils.showMessage(context, message, null);
                    }
                });
    }

    /**
     * Asks the package manager for every activity that accepts plain-text ACTION_SEND and takes
     * the first whose package or class name, lower-cased, contains packageName. It fills subject
     * and text and pins that package, or returns null when nothing matches or the list is empty.
     * From Android 11, the list only includes apps visible to this package.
     */
    public final Intent createShareIntent(String packageName, String emailSub, String emailBody) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

        boolean found = false;
        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // A substring match: "com.facebook.katana" matches that exact package and also any
                // longer name that contains it.
                if (info.activityInfo.packageName.toLowerCase().contains(packageName)
                        || info.activityInfo.name.toLowerCase().contains(packageName)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, emailSub);
                    share.putExtra(Intent.EXTRA_TEXT, emailBody);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found)
                return null;
            return share;
        }
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent or not visible to
     * this app, and that becomes false.
     */
    public final boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builds a multipart update. The photo part, named "photo" with the file's own name, is added
     * only when selectedFile is set, and each text field becomes its own part. On a 200 response
     * with a customer, the dialog closes and the singleton and home screen are updated; every
     * failure branch dismisses the progress bar, records the reason and leaves the dialog open for
     * another try.
     */
    public final void submitProfile(HashMap<String, String> fields) {

        MultipartBody.Part body = null;
        if (selectedFile != null) {
            // The file part's content type is "multipart/form-data"; a null body part means no
            // photo is sent.
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), selectedFile);

            // MultipartBody.Part is used to send also the actual file name
            body = MultipartBody.Part.createFormData("photo", selectedFile.getName(), requestFile);
        }

        RequestBody firstname =
                RequestBody.create(MediaType.parse("text/plain"), fields.get("first_name"));
        RequestBody lastName =
                RequestBody.create(MediaType.parse("text/plain"), fields.get("last_name"));
        // The platform part is the literal "android" whatever the map holds.
        RequestBody platform =
                RequestBody.create(MediaType.parse("text/plain"), "android");
        RequestBody mobile =
                RequestBody.create(MediaType.parse("text/plain"), fields.get("mobile"));
        RequestBody gender =
                RequestBody.create(MediaType.parse("text/plain"), fields.get("gender"));
        PostApiClient.getApi().updateProfile(authToken, firstname, lastName, platform, mobile, gender, body,
                "1.0.0").enqueue(new RestCallBack<Login>() { // Pass RequestBody and selected image body objects

            @Override
            public void onSuccess(Response<Login> response) {

                Login result = response.body();
                if (result != null) {
                    if (result.status_code == 200) {
                        if (result.data.customer != null) {
                            progressDialog.dismiss();
                            userData = result.data.customer;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The typed name is shown first, then replaced by the server's
                            // first_name, so the server value is what remains on screen.
                            if (firstNameField.getText().toString().length() > 0) {
                                usernameView.setText(firstNameField.getText().toString());
                            }
                            ViewUtils.setTextOrHide(usernameView, userData.first_name);
                            // Saving to the singleton means the next onResume shows the updated
                            // user through loadProfile without another request.
                            SingletonUserInfo.getInstance().setUserData(result.data.customer);
                            // Refreshes the home screen header with the new user so it matches
                            // after returning.
                            HomeScreen.getInstance().showUserData(userData);
                            Toast.makeText(context, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                            // The returned picture is reloaded into the main view with the same
                            // progress handling as bindUser; with no picture, the current image
                            // stays.
                            if (result.data.customer.picture != null) {
                                ImageLoader.getInstance().displayImage(result.data.customer.picture, profileImageTransition, imageOptions, new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        progressBar.setVisibility(View.GONE);
                                        profileImageTransition.setVisibility(View.VISIBLE);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                        progressBar.setProgress(Math.round(100.0f * current / total));
                                    }
                                });
                            }
                            MoEngageUtil.trackProfileUpdate("Success", "");
                        } else {
                            progressDialog.dismiss();
                            MoEngageUtil.trackProfileUpdate("Failed", "response customer null");
                            Toast.makeText(ProfileActivityNew.this, "Server error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        // A non-200 status is tracked with its code, for example "response
                        // status_code 500", before the generic toast.
                        MoEngageUtil.trackProfileUpdate("Failed", "response status_code " + result.status_code);
                        Toast.makeText(ProfileActivityNew.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    MoEngageUtil.trackProfileUpdate("Failed", "response body is NULL");
                    Utils.showAlertDialog(context, getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                // The error message goes both to the tracking event and to a toast, and the dialog
                // stays open.
                MoEngageUtil.trackProfileUpdate("Failed", message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
