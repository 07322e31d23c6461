/*
 * Shows a fan leaderboard: it draws the cached list from the local SQLite store right away, then
 * refreshes it from the API on swipe or retry. A successful fetch goes to saveLeaderboard, which
 * rewrites the local table and calls showLocalLeaderboard again, so the screen is always drawn
 * from the database, never from the network response directly. bindTopFans moves the first two
 * list entries out of the adapter into the header slots. The share icon checks runtime
 * permissions, then captures the whole window as a JPEG and hands the file to Utils.shareFile.
 */
package com.jaltanex.celeb.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltanex.celeb.adapter.LeaderBoardAdapterCopy;
import com.jaltanex.celeb.models.FansList;
import com.jaltanex.celeb.models.FansListResponse;
import com.jaltanex.celeb.models.TopFanBean;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;
import com.sapnasappuofficialapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class TopFanActivity extends RazrActivity implements View.OnClickListener {
    public TextView toolbarTitle;
    public TextView monthLabel;
    /**
     * Set by saveScreenshot to the file just written; createImageFile also records its absolute
     * path in imagePath.
     */
    public File imageFile = null;
    public String imagePath;
    public Context context;
    public CircleImageView topFanImage;
    public CircleImageView dieHardFanImage;
    public CircleImageView loyalFanImage;
    public TextView topFanName;
    public TextView dieHardFanName;
    /**
     * Holds the last successful response body; saveLeaderboard reads it, so it must be assigned
     * before that call.
     */
    public FansListResponse fansResponse;
    public TextView loyalFanName;
    public ProgressBar topFanProgress;
    public ProgressBar dieHardFanProgress;
    public ProgressBar loyalFanProgress;
    public RecyclerView leaderBoardList;
    public LeaderBoardAdapterCopy adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Rebuilt on each save from the response's leaderboard users; the screen itself is drawn from
     * the database, not from this list.
     */
    public ArrayList<TopFansLeaderboard> leaderboardUsers;
    public ImageView shareIcon;
    public ImageView backArrow;
    /**
     * Request code shared by requestPermissions in checkPermissionsAndSave and the matching case
     * in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 777;
    public TextView heading;
    public Typeface typeface;
    public LinearLayout contentLayout;
    public Button retryButton;
    public ProgressBar loadingProgress;
    public ProgressBar errorProgress;
    public LinearLayout noInternetLayout;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set only after a grant result that has no denial; once true, later share taps skip the
     * permission check for the life of this activity.
     */
    public boolean permissionGranted;
    /**
     * Name passed to Utils.trackScreen each time the screen resumes.
     */
    public String screenName = "Top Fan Leader Board Screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Utils is initialised before the layout and views are bound, since initViews ends up
        // using Utils helpers and the database.
        Utils.init(context);
        setContentView(com.jaltanex.celeb.R.layout.activity_top_fan_new);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The two-result branch covers a request for both permissions and the one-result branch
        // covers a request for one; a denial in either shows the denied notice. Any other result,
        // including an empty array, falls through and counts as granted.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_STORAGE:
                if (grantResults.length == 2 &&
                        (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                    Utils.showPermissionDenied(context);
                } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utils.showPermissionDenied(context);
                } else {
                    permissionGranted = true;
                    // Starts the share right away, so the user does not have to tap again after
                    // granting.
                    saveScreenshot();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Utils.trackScreen(screenName);
    }

    public final void checkPermissionsAndSave() {
            // Runtime checks run only above API 22; older devices are granted at install time and
            // go straight to the capture.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                List<String> permissionsNeeded = new ArrayList<>();
                int readStorage = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                // Despite its variable name, this checks the CAMERA permission.
                int writeStorage = this.checkSelfPermission(Manifest.permission.CAMERA);

                if (readStorage != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(Manifest.permission.CAMERA);
                }
                // Only the missing permissions are requested, so the result array holds one or two
                // entries, which matches the branches in onRequestPermissionsResult.
                if (!permissionsNeeded.isEmpty()) {
                    this.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSION_REQUEST_CODE_STORAGE);
                } else {
                    saveScreenshot();
                }
            } else {
                saveScreenshot();
            }
    }

    public final void startLoading() {
        // Hides the content and shows both spinners until the callback below decides what to show.
        contentLayout.setVisibility(View.GONE);
        errorProgress.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        fetchTopFans();
    }

    public final void fetchTopFans() {
        // The request carries a fixed artist id, the platform "android" and a version string; the
        // result comes back asynchronously on RestCallBack.
        ApiClient.getApi().getLeaderboard("YOUR_ARTIST_ID", "android", "1.0.0").enqueue(new RestCallBack<TopFanBean>() {
            @Override
            public void onSuccess(Response<TopFanBean> response) {
                loadingProgress.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (response.body() != null) {
                    // A body can arrive with a status other than 200; only 200 counts as success.
                    if (response.body().status_code == 200) {
                        noInternetLayout.setVisibility(View.GONE);
                        errorProgress.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        if (response.body().data != null) {
                            fansResponse = response.body().data;
                            // Writes the data into SQLite; the list is then redrawn from there.
                            saveLeaderboard();
                        } else {
                            Toast.makeText(context, context.getString(com.jaltanex.celeb.R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        swipeRefresh.setRefreshing(false);
                        // Any status other than 200 shows the no-internet layout and a short
                        // server-error toast.
                        noInternetLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingProgress.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    // With no body, the HTTP response message is shown in an info dialog.
                    Utils.showAlertDialog(context, getString(com.jaltanex.celeb.R.string.str_info), response.message(), true);
                }
            }


            @Override
            public void onError(int statusCode, String message) {
                swipeRefresh.setRefreshing(false);
                contentLayout.setVisibility(View.VISIBLE);
                errorProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // The error layout appears only when nothing is on screen yet, so a cached
                // leaderboard stays visible when a refresh fails.
                if (leaderBoardList.getAdapter() == null || leaderBoardList.getAdapter().getItemCount() == 0) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a generated string between prefix and suffix, so two captures within
        // the same second still get distinct names in the app's own pictures folder.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Kept in a field so the path is still there after the method returns.
        imagePath = image.getAbsolutePath();
        return image;
    }

    public final void initViews() {
        retryButton = findViewById(R.id.btn_error_retry);
        errorProgress = findViewById(R.id.errorProgressBar);
        // The error spinner starts hidden; startLoading turns it on.
        errorProgress.setVisibility(View.GONE);
        loadingProgress = findViewById(com.jaltanex.celeb.R.id.loadingProgressBar);
        noInternetLayout = findViewById(R.id.layoutNoInternet);
        noInternetLayout.setVisibility(View.GONE);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        // getColor(int) here is the Resources form that takes no theme.
        swipeRefresh.setColorSchemeColors(getResources().getColor(com.jaltanex.celeb.R.color.primary_text));
        heading = findViewById(com.jaltanex.celeb.R.id.txtHeading);
        contentLayout = findViewById(com.jaltanex.celeb.R.id.ll_layout);
        // The font is loaded from assets on every create and applied only to the heading.
        typeface = Typeface.createFromAsset(context.getAssets(), "nunito.ttf");
        heading.setTypeface(typeface);
        shareIcon = findViewById(com.jaltanex.celeb.R.id.ivShare);
        backArrow = findViewById(R.id.iv_back_arrow);
        leaderBoardList = findViewById(com.jaltanex.celeb.R.id.rv_leaderboard_list);
        leaderBoardList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        leaderBoardList.setLayoutManager(layoutManager);
        topFanImage = findViewById(com.jaltanex.celeb.R.id.iv_top_fan);
        dieHardFanImage = findViewById(com.jaltanex.celeb.R.id.iv_die_hard_fan);
        loyalFanImage = findViewById(com.jaltanex.celeb.R.id.iv_loyal_fan);
        topFanName = findViewById(com.jaltanex.celeb.R.id.tv_top_fan);
        dieHardFanName = findViewById(com.jaltanex.celeb.R.id.tv_die_hard_fan);
        loyalFanName = findViewById(com.jaltanex.celeb.R.id.tv_loyal_fan);
        topFanProgress = findViewById(com.jaltanex.celeb.R.id.pb_top_fan);
        dieHardFanProgress = findViewById(com.jaltanex.celeb.R.id.pb_die_hard_fan);
        loyalFanProgress = findViewById(com.jaltanex.celeb.R.id.pb_loyal_fan);
        toolbarTitle = findViewById(com.jaltanex.celeb.R.id.tv_toolbar_title);
        monthLabel = findViewById(com.jaltanex.celeb.R.id.ivFanOfTheMonth);
        Calendar now = Calendar.getInstance(); // Gets the current date and time
        // "MMMM" gives the full month name of the current date in the default locale.
        String monthName = new SimpleDateFormat("MMMM").format(now.getTime());
        monthLabel.setText(monthName);
        // The toolbar title is replaced only by a non-blank "title" extra; otherwise the layout's
        // text stays.
        if (getIntent().hasExtra("title") && !getIntent().getStringExtra("title").trim().isEmpty()) {
            toolbarTitle.setText(getIntent().getStringExtra("title"));
        }
        // Listeners and the cached list are set up last, because both need every view above to be
        // bound.
        setupListeners();
        showLocalLeaderboard();
    }

    public final void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh runs the same path as the retry button.
                startLoading();
            }
        });
        retryButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    public final void showLocalLeaderboard() {
        try {
            // Any exception while reading or binding the top fan is only printed, so the
            // leaderboard list below still loads.
            TopFansLeaderboard topFan = SqliteDBHandler.getInstance().getTopFan();
            if (topFan.getPicture() != null) {
                ImageUtils.loadProfileImageWithCallback(topFanImage, topFan.getPicture(), topFanProgress, null);
            }
            // The placeholder "UserName" is used only when both names are null; if just one is
            // null, the string "null" appears in the joined name.
            if (topFan.getFirst_name() == null && topFan.getLast_name() == null) {
                ViewUtils.setTextOrHide(topFanName, "UserName");
            } else {
                ViewUtils.setTextOrHide(topFanName, topFan.getFirst_name() + " " + topFan.getLast_name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SqliteDBHandler.getInstance().getLeaderboardList().size() > 0) {
            // The adapter is rebuilt from a fresh database read on each call, so after a save it
            // reflects the new rows.
            adapter = new LeaderBoardAdapterCopy(context, SqliteDBHandler.getInstance().getLeaderboardList());
            leaderBoardList.setAdapter(adapter);
            // Must run after setAdapter, since it takes items out of this new adapter.
            bindTopFans();
        } else {
            // With an empty table the screen shows the no-internet layout until a fetch succeeds.
            loadingProgress.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindTopFans() {
        // Index 1 is taken out before index 0 so that removing the first item does not shift the
        // second; with items A, B, C, B goes to the loyal slot, A to the die-hard slot, and the
        // list keeps only C.
        if (adapter.getItem(1) != null) {
            TopFansLeaderboard diehardfan = adapter.getItem(1);
            adapter.removeItem(1);
            if (diehardfan.getPicture() != null) {
                ImageUtils.loadProfileImageWithCallback(loyalFanImage, diehardfan.getPicture(), loyalFanProgress, null);
            }
            if (diehardfan.getFirst_name() == null && diehardfan.getLast_name() == null) {
                ViewUtils.setTextOrHide(loyalFanName, "NA");
            } else {
                // The joined name is trimmed, so a missing last name leaves no trailing space; a
                // fully null pair shows "NA" instead.
                ViewUtils.setTextOrHide(loyalFanName, (diehardfan.getFirst_name() + " " + diehardfan.getLast_name()).trim());
            }
        }
        if (adapter.getItem(0) != null) {
            TopFansLeaderboard topFan = adapter.getItem(0);
            adapter.removeItem(0);
            if (topFan.getPicture() != null) {
                ImageUtils.loadProfileImageWithCallback(dieHardFanImage, topFan.getPicture(), dieHardFanProgress, null);
            }
            if (topFan.getFirst_name() == null && topFan.getLast_name() == null) {
                ViewUtils.setTextOrHide(dieHardFanName, "NA");
            } else {
                ViewUtils.setTextOrHide(dieHardFanName, (topFan.getFirst_name() + " " + topFan.getLast_name()).trim());
            }
        }
    }

    public final void saveLeaderboard() {
        // Table 12 is cleared first, so each save replaces the stored leaderboard rather than
        // appending to it.
        SqliteDBHandler.getInstance().clearTable(12);
        if (fansResponse.fan_of_the_month != null) {
            // The fan of the month is stored in the same table with its flag set to true, which
            // sets it apart from the ordinary rows that follow.
            SqliteDBHandler.getInstance().insertLeaderboard(12, new TopFansLeaderboard(fansResponse.fan_of_the_month.first_name, fansResponse.fan_of_the_month.last_name, fansResponse.fan_of_the_month.identity, fansResponse.fan_of_the_month.picture, fansResponse.fan_of_the_month.badge.icon, true));
        }
        // If the response has no leaderboard users, the screen is not redrawn, even though the
        // table was cleared.
        if (fansResponse.leader_board_users.size() > 0) {
            leaderboardUsers = new ArrayList<>();
            for (FansList list : fansResponse.leader_board_users) {
                TopFansLeaderboard leaderboard = new TopFansLeaderboard();
                leaderboard.setFirst_name(list.first_name);
                leaderboard.setLast_name(list.last_name);
                leaderboard.setIdentity(list.identity);
                leaderboard.setPicture(list.picture);
                leaderboard.setIcon(list.badge.icon);
                leaderboardUsers.add(leaderboard);
                // Each row is inserted as it is built, in response order, which is the order the
                // adapter later reads back.
                SqliteDBHandler.getInstance().insertLeaderboard(12, leaderboard);
            }
            showLocalLeaderboard();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_error_retry) {
            startLoading();
        } else if (id == com.jaltanex.celeb.R.id.ivShare) {
            // Utils.isDoubleClick filters quick repeat taps so only one capture and share starts.
            if (!Utils.isDoubleClick()) {
                if (!permissionGranted) {
                    checkPermissionsAndSave();
                } else {
                    saveScreenshot();
                }
            }
        } else if (id == R.id.iv_back_arrow) {
            onBackPressed();
        }
    }

    public final void saveScreenshot() {
        Date now = new Date();
        // Its return value is not used; the file name below is built from the Date object's own
        // text instead.
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg";
            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is on only long enough to copy it into a bitmap, then turned off
            // again.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // From API 26 the file goes to the app's own pictures folder through createImageFile;
            // earlier versions write to the external storage root using mPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imageFile = createImageFile();
            } else {
                imageFile = new File(mPath);
            }
            // Any existing file at that path is removed before a fresh stream writes it.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // JPEG at quality 100 trades file size for the least compression loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            if (imageFile != null) {
                Utils.shareFile(imageFile, context);
            } else {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
