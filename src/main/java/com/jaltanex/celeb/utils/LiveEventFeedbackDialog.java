/*
 * Collects a star rating and an optional comment, then posts them with the user's auth token. The
 * post is about the event in content when content is given, and is general feedback when content
 * is null. A tap on send checks the rating, then network availability, then whether content
 * exists, then builds the request map and picks the live or the general endpoint. A successful
 * reply shows a message dialog with this dialog as its Utils.Callback. onFinished then dismisses
 * this dialog and sends the listener onItemClick2(0,0,0), the same signal the back button sends.
 * Each result is logged as an event under logTag.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.HomePageResponse;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;
import com.sapnasappuofficialapp.R;

import java.util.HashMap;

import retrofit2.Response;

public class LiveEventFeedbackDialog extends Dialog implements View.OnClickListener, Utils.Callback {
    public Context context;
    public String logTag = "LiveEventFeedback";
    public CustomProgressBar progressBar;
    public ImageView backButton, eventImage;
    public TextView eventNameView, sendButton;
    public EditText commentInput;
    public RatingBar ratingBar;
    public BucketInnerContent content;
    /**
     * Set to this in onCreate and passed to Utils.showMessageDialog after a successful submit.
     * onFinished is this dialog's side of that callback.
     */
    public Utils.Callback callback;
    public ClickItemPosition itemClickListener;

    /**
     * A null content switches the dialog to general feedback. The progress bar is created here
     * with an empty message so it is ready before any submit.
     */
    public LiveEventFeedbackDialog(Context context, BucketInnerContent content, ClickItemPosition listener) {
        super(context);
        this.context = context;
        this.content = content;
        this.progressBar = new CustomProgressBar(context, "");
        itemClickListener=listener;
    }

    @Override
    public void onFinished() {
        dismiss();
        itemClickListener.onItemClick2(0,0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                itemClickListener.onItemClick2(0,0,0);
                break;
            case com.jaltanex.celeb.R.id.txt_send:
                // hasRating shows its own toast when the rating is zero, so nothing else happens
                // on this tap in that case.
                if (hasRating()) {
                    // A null or empty comment becomes empty text and any other comment is trimmed,
                    // so "  great  " is sent as "great".
                    String feedback = commentInput.getText() != null ? commentInput.getText().toString() : "";
                    feedback = !TextUtils.isEmpty(feedback) ? feedback.trim() : "";

                    if (Utils.isNetworkAvailable(context)) {
                        if (content != null) {
                            HashMap<String, String> data = new HashMap<>();
                            // entity_id ties the feedback to the event, and its presence is what
                            // the live endpoint receives instead of the general one.
                            data.put("entity_id", content._id);
                            data.put("feedback", feedback);
                            // getRating returns a float, so four stars are sent as "4.0" and four
                            // and a half as "4.5".
                            data.put("ratings", "" + ratingBar.getRating());
                            data.put("artist_id", "YOUR_ARTIST_ID");
                            data.put("platform", "android");
                            data.put("v", "1.0.0");

                            submitEventFeedback(data);
                        } else {
                            // Same fields without entity_id, sent to the general endpoint.
                            HashMap<String, String> data = new HashMap<>();
                            data.put("feedback", feedback);
                            data.put("ratings", "" + ratingBar.getRating());
                            data.put("artist_id", "YOUR_ARTIST_ID");
                            data.put("platform", "android");
                            data.put("v", "1.0.0");

                            submitGeneralFeedback(data);
                        }
                    } else {
                        // When offline only a toast appears, and the dialog stays open with its
                        // input intact.
                        Utils.showToast(context,context.getString(com.jaltanex.celeb.R.string.msg_internet_connection));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.prepareDialog(context);
        setContentView(com.jaltanex.celeb.R.layout.live_event_feedback_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setCancelable(false);
        callback = this;
        bindViews();
        bindListeners();
    }

    public final void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        eventImage = (ImageView) findViewById(com.jaltanex.celeb.R.id.imageview_event);
        eventNameView = (TextView) findViewById(com.jaltanex.celeb.R.id.txt_event_name);
        commentInput = (EditText) findViewById(com.jaltanex.celeb.R.id.edt_comment);
        ratingBar = (RatingBar) findViewById(com.jaltanex.celeb.R.id.ratingBar);
        sendButton = (TextView) findViewById(com.jaltanex.celeb.R.id.txt_send);

        // The image and name are set only when the content provides them; otherwise the layout's
        // defaults stay.
        if (content != null && content.photo != null && content.photo.medium != null)
            ImageUtils.loadImage(eventImage, (content == null || content.photo == null || content.photo.medium == null) ? "" : content.photo.medium);
        if (content != null && content.name != null)
            eventNameView.setText((content == null || content.name == null) ? "" : content.name);
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    //check rating from RatingBar
    public final boolean hasRating() {
        // An untouched RatingBar reports 0, so the user must pick at least one star before
        // anything is sent.
        if (ratingBar.getRating() == 0) {
            Utils.showToast(context, "Please rate between 1 to 5 stars");
            return false;
        } else {
            return true;
        }
    }

    //send general feedback to server
    public final void submitGeneralFeedback(HashMap<String, String> data) {
        // The bar is shown before the call and cancelled in both onSuccess and onError, so every
        // outcome hides it again.
        progressBar.show();
        PostApiClient.getApi()
                .submitGeneralFeedback(SingletonUserInfo.getInstance().getAuthToken(), data, "1.0.0")
                .enqueue(new RestCallBack<HomePageResponse>() {
                    @Override
                    public void onSuccess(Response<HomePageResponse> response) {
                        progressBar.cancel();
                        // A reply counts only with a body and statusCode 200. Within that, the
                        // error flag picks the error toast or the success dialog. A null body or
                        // any other status gets a generic error toast.
                        if (response.body() != null && response.body().statusCode == 200) {
                            if (response.body().error) {
                                Utils.showErrorToast(context, response.body().errorMessages, Toast.LENGTH_SHORT);
                                // The general map has no entity_id, so this label ends in null.
                                // get(0) expects at least one message whenever error is set.
                                Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Failed : " + response.body().errorMessages.get(0));
                            } else {
                                Utils.showMessageDialog(context, response.body().message, callback);
                                Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Success : " + response.body().message);
                            }
                        } else {
                            Utils.showErrorToast(context, null, Toast.LENGTH_SHORT);
                            Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Failed : Response Null");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        progressBar.cancel();
                        Utils.showToast(context, errorMessage);
                        Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Failed : " + errorMessage);
                    }
                });
    }

    //send event feedback to server
    public final void submitEventFeedback(HashMap<String, String> data) {
        // Same flow as submitGeneralFeedback, but it goes through submitLiveFeedback with the map
        // that carries entity_id.
        progressBar.show();
        PostApiClient.getApi()
                .submitLiveFeedback(SingletonUserInfo.getInstance().getAuthToken(), data, "1.0.0")
                .enqueue(new RestCallBack<HomePageResponse>() {
                    @Override
                    public void onSuccess(Response<HomePageResponse> response) {
                        progressBar.cancel();
                        if (response.body() != null && response.body().statusCode == 200) {
                            if (response.body().error) {
                                Utils.showErrorToast(context, response.body().errorMessages, Toast.LENGTH_SHORT);
                                Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Failed : " + response.body().errorMessages.get(0));
                            } else {
                                Utils.showMessageDialog(context, response.body().message, callback);
                                Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Success : " + response.body().message);
                            }
                        } else {
                            Utils.showErrorToast(context, null, Toast.LENGTH_SHORT);
                            Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Failed : Response Null");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        progressBar.cancel();
                        Utils.showToast(context, errorMessage);
                        Utils.logEvent(logTag, "postEventFeedback : " + data.get("entity_id"), "Failed : " + errorMessage);
                    }
                });
    }
}
