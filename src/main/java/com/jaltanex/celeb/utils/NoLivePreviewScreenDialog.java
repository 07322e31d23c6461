/*
 * Shows a full-screen dialog for a scheduled live broadcast, or a "no broadcast" panel when there
 * is no content id. onCreate inflates the layout and calls bindContent, which fills in the artist,
 * price, disclaimer, date and cast, and starts a MyCount countdown toward schedule_at. Tapping the
 * log-in area either starts a coin purchase, whose result comes back through onPurchaseResult, or
 * opens a live room directly. dismiss cancels the shared countdown so that its ticks stop writing
 * to the views once the dialog is closed.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.ActivityGoLiveAgora;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.livestreaming.activity.LiveRoomActivity;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

public class NoLivePreviewScreenDialog extends Dialog implements View.OnClickListener, ContentPurchaseResponse {
    /**
     * Kept for resource lookups, starting activities and the purchase call.
     */
    public Context context;
    public GifImageView gifImage;
    public BucketInnerContent content;
    public TextView disclaimerText;
    /**
     * Passed to Utils.trackScreen every time show runs.
     */
    public String screenTitle="No Broadcast Screen";
    public CustomProgressBar progressBar;
    /**
     * Created in bindContent only when schedule_at parses, so it stays null otherwise; dismiss
     * checks for that.
     */
    public MyCount countDown;
    /**
     * Hidden by MyCount.onFinish along with the time row.
     */
    public TextView durationText;
    /**
     * The caller's callback, which receives the forwarded purchase result.
     */
    public ContentPurchaseResponse purchaseListener;
    /**
     * Taken from the constructor's isBuld flag; it decides whether the log-in area, disclaimer and
     * delayed reveals appear.
     */
    public Boolean enablePurchase;
    public Handler handler = new Handler();
    /**
     * Points at this dialog, so Utils.purchaseContent reports back to onPurchaseResult here rather
     * than straight to the caller.
     */
    public ContentPurchaseResponse dialogResponse;

    public NoLivePreviewScreenDialog(@NonNull Context context, BucketInnerContent content
            , ContentPurchaseResponse listener, Boolean isBuld) {
        super(context);
        this.context=context;
        this.content=content;
        this.purchaseListener=listener;
        this.dialogResponse=this;
        this.enablePurchase=isBuld;
        // Built here but not shown or hidden by any code in this class.
        progressBar=new CustomProgressBar(context, "");
    }

    @Override
    public void dismiss() {
        try {
            // Stopping the timer prevents further onTick or onFinish calls on views that belong to
            // a closed dialog.
            if(countDown!=null)
                countDown.cancel();
            // Clearing the drawable releases the GIF image held by the view.
            if(gifImage!=null)
                gifImage.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before bindContent, because every findViewById in bindContent
        // depends on the inflated layout.
        Utils.prepareDialog(context);
        setContentView(R.layout.layout_no_live_preview);
        // A transparent window background combined with MATCH_PARENT layout lets the layout fill
        // the whole screen without the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bindContent();
    }

    @Override
    public void show() {
        super.show();
        // Tracked after super.show, so it records only a dialog that was actually shown.
        Utils.trackScreen(screenTitle);
    }

    @Override
    public void onClick(View v) {
    }

    public final void bindContent() {
        
        // Both a null content and a content with a null _id lead to the no-broadcast panel; the
        // paid-live layout stays hidden and nothing else is bound.
        if (content==null || !(content._id!=null)) {
            RelativeLayout relativeNoBroadcast =  findViewById(R.id.relative_no_broadcast);
            relativeNoBroadcast.setVisibility(View.VISIBLE);
            try {
                ImageView ivNoSignalImage = findViewById(R.id.iv_no_signal_img);
                ivNoSignalImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();

            }
            SqliteDBHandler.getInstance().updateStatus(16);
            findViewById(com.sapnasappuofficialapp.R.id.iv_back_arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Returning early here means the countdown, handlers and cast views are never set up
            // in this branch.
            return;
        }
        ConstraintLayout constraintPaidLive =  findViewById(R.id.constraint_paid_live);
        constraintPaidLive.setVisibility(View.VISIBLE);
        ImageView ivBack =  findViewById(com.sapnasappuofficialapp.R.id.iv_back);
        ImageView imageviewArtist =  findViewById(R.id.imageview_artist);
        TextView txtArtistName =  findViewById(R.id.txt_artist_name);
        TextView txtEventDate =  findViewById(R.id.txt_event_date);
        TextView txtEventTime =  findViewById(R.id.txt_event_time);
        TextView txtPaynow =  findViewById(R.id.txt_paynow);
        TextView txtDays =  findViewById(R.id.txt_days);
        TextView txtHours =  findViewById(R.id.txt_hours);
        TextView txtMin =  findViewById(R.id.txt_min);
        TextView txtSec =  findViewById(R.id.txt_sec);
        TextView tvDescription =  findViewById(R.id.tv_description);
        durationText= findViewById(com.sapnasappuofficialapp.R.id.tv_duration);
        LinearLayout linearLayoutTime= findViewById(R.id.linearLayoutTime);
        disclaimerText=findViewById(R.id.tvDisclaimer);
        RelativeLayout relativeCastView = findViewById(R.id.relative_cast_view);
        RelativeLayout relativeLogIn = findViewById(R.id.relative_log_in);
        LinearLayout linearCast = findViewById(R.id.linear_cast);
        String image="";
        // Falls back to an empty string when there is no medium photo, so loadImage always
        // receives a non-null path.
        if(content.photo!=null && content.photo.medium!=null)
            image=content.photo.medium;
        ImageUtils.loadImage(imageviewArtist, image);
        txtArtistName.setText(content.name);
        // Content counts as paid only when coins is non-null, non-empty and not the literal "0".
        // In every other case the button reads "Enter room" and a tap goes straight to a room.
        if(content.coins != null && !content.coins.isEmpty() && !content.coins.equals("0")) {
            txtPaynow.setText(content.coins != null ? "Pay " + content.coins + " coins now" : "");
        } else {
            txtPaynow.setCompoundDrawables(null,null, null, null);
            txtPaynow.setText("Enter room");
        }
        applyDisclaimer();
        String desc=content.desc!=null && content.desc.length() > 0 ? content.desc : "";
        ViewUtils.setTextOrHide(tvDescription,desc);
        if(enablePurchase) {
            relativeLogIn.setVisibility(View.VISIBLE);
            disclaimerText.setVisibility(View.VISIBLE);
            relativeLogIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same coin test as above runs again at tap time. A paid item builds a
                    // BucketContentsData and starts a purchase that reports back to this dialog; a
                    // free item closes the dialog first and then opens a room.
                    if(content.coins != null && !content.coins.isEmpty() && !content.coins.equals("0")) {
                        BucketContentsData bucketContentsData=Utils.toBucketContentsData(context,"","",content._id,content);
                        Utils.purchaseContent(context,bucketContentsData, 0,dialogResponse);
                    } else {
                        dismiss();
                        // The remote-config flag chooses LiveRoomActivity for the content when it
                        // is true; a missing config or a false flag opens ActivityGoLiveAgora
                        // instead.
                        if (RazrApplication.remoteConfig != null && RazrApplication.remoteConfig.getBoolean("redirectToLiveRoom")) {
                            LiveRoomActivity.startLiveRoom(context, content);
                        } else {
                            context.startActivity(new Intent(context, ActivityGoLiveAgora.class));
                        }
                    }
                }
            });
        }else{
            relativeLogIn.setVisibility(View.GONE);
            disclaimerText.setVisibility(View.GONE);
        }
        try {
            String givenDateString = content.schedule_at;
            // schedule_at must match yyyy-MM-dd HH:mm:ss. A ParseException skips the rest of this
            // try block, which covers the date text, the countdown, the delayed reveals and the
            // cast-row visibility.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mDate = sdf.parse(givenDateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mDate);
            SimpleDateFormat format = getOrdinalDateFormat(cal);
            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
            txtEventDate.setText(format.format(cal.getTime()));
            txtEventTime.setText(" at "+sdf1.format(cal.getTime()));
            // The current time is formatted and parsed with the same pattern, which drops its
            // milliseconds so that diff is in whole seconds. For example, schedule 2024-05-01
            // 10:00:00 minus now 09:59:30.700 gives 30000 ms.
            String s=sdf.format(Calendar.getInstance().getTime());
            Date d1 = sdf.parse(s);
            long diff = mDate.getTime() - d1.getTime();
            long secondsInMilli = 1000;
            // Ticks come once per second. If diff is zero or negative because the event time has
            // passed, CountDownTimer finishes straight away and onFinish hides the time row.
            countDown = new MyCount(diff, secondsInMilli,txtDays,txtHours,txtMin,txtSec,linearLayoutTime);
            countDown.start();
            Runnable loginRunnable = new Runnable() {
                @Override
                public void run() {
                    Utils.beginTransition(constraintPaidLive);
                    relativeLogIn.setVisibility(View.VISIBLE);
                }
            };
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    Utils.beginTransition(constraintPaidLive);
                    txtPaynow.setVisibility(View.VISIBLE);
                }
            };
            // When purchase is enabled, the log-in area appears after 300 ms and the pay text
            // after 600 ms, each with a layout transition on the paid-live container.
            if(enablePurchase) {
                handler.postDelayed(loginRunnable, 300);
                handler.postDelayed(payRunnable, 600);
            }
            if(content.casts!=null) {
                if (content.casts.size() > 0) {
                    relativeCastView.setVisibility(View.VISIBLE);
                } else {
                    relativeCastView.setVisibility(View.GONE);
                }
            }else{
                relativeCastView.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel goes through the dismiss override above, so the countdown is
                // stopped here as well.
                cancel();
            }
        });
        if (content.casts != null) {
            for (int i = 0; i < content.casts.size(); i++) {
                String firstname = content.casts.get(i).firstName != null ? content.casts.get(i).firstName : "";
                String lastname = content.casts.get(i).lastName != null ? content.casts.get(i).lastName : "";
                String name = firstname + " "+lastname;
                // firstName is replaced in place with "first last" on the shared content object
                // before the views are added. A missing part becomes an empty string, so a cast
                // member with only a last name gets a leading space.
                content.casts.get(i).firstName=name;
            }
            Utils.addCastViews(context, content.casts, linearCast);
        }
    }

    public final void applyDisclaimer() {
        // The link ranges are counted back from the end of the string resource, so the resource
        // text must end with the terms phrase followed by the privacy phrase at those exact
        // positions.
        String disclamer=context.getResources().getString(R.string.str_disclaimer_live);
        SpannableString spannableString = new SpannableString(disclamer);
        ClickableSpan clickableSpanToU = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewDialog webViewDialog=new WebViewDialog(context, SingletonUserInfo.getInstance().getTermsConditionsUrl());
                webViewDialog.show();
            }
        };
        // The terms-of-use link spans from length-37 to length-19. Each tap opens the URL current
        // at that moment in a new WebViewDialog.
        spannableString.setSpan(clickableSpanToU, disclamer.length()-37, disclamer.length()-19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpanPP = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewDialog webViewDialog=new WebViewDialog(context, SingletonUserInfo.getInstance().getPrivacyPolicyUrl());
                webViewDialog.show();
            }
        };
        // The privacy-policy link covers the last 14 characters.
        spannableString.setSpan(clickableSpanPP,
                disclamer.length()-14, disclamer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not respond to taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * Picks the suffix from the last digits of the day of the month: 1 and 21 get "st", 2 and 22
     * get "nd", 3 and 23 get "rd", and 11, 12, 13 and all other days get "th". For example, day 22
     * gives "22nd May, 2024".
     */
    public final SimpleDateFormat getOrdinalDateFormat(Calendar cal) {
        SimpleDateFormat format;
        String formDate = new SimpleDateFormat("d").format(cal.getTime());
        if (formDate.endsWith("1")&& !formDate.endsWith("11"))
            format = new SimpleDateFormat("d'st' MMMM, yyyy");
        else if (formDate.endsWith("2")&& !formDate.endsWith("12"))
            format = new SimpleDateFormat("d'nd' MMMM, yyyy");
        else if (formDate.endsWith("3")&& !formDate.endsWith("13"))
            format = new SimpleDateFormat("d'rd' MMMM, yyyy");
        else
            format = new SimpleDateFormat("d'th' MMMM, yyyy");
        return format;
    }

    @Override
    public void onPurchaseResult(boolean success, int result) {
        // The caller is notified before the dialog closes, and that order holds for both success
        // and failure.
        purchaseListener.onPurchaseResult(success,result);
        dismiss();
    }

    /**
     * Inner class so that onFinish can also hide the outer dialog's durationText.
     */
    public class MyCount extends CountDownTimer {
        public TextView days,hours,min,sec;
        public LinearLayout linearLayoutTime;

        public MyCount(long millisInFuture, long countDownInterval, TextView days, TextView hours, TextView min, TextView sec, LinearLayout linearLayoutTime) {
            super(millisInFuture, countDownInterval);
            this.days=days;
            this.hours=hours;
            this.min=min;
            this.sec=sec;
            this.linearLayoutTime=linearLayoutTime;
        }

        @Override
        public void onFinish() {
            if(linearLayoutTime!=null)
                linearLayoutTime.setVisibility(View.GONE);
            if(durationText!=null)
                durationText.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each field takes the total in its unit minus the part already shown by the larger
            // unit. For 90061000 ms that gives 1 day, 25-24=1 hour, 1501-1500=1 minute and
            // 90061-90060=1 second.
            days.setText(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)+"");
            hours.setText(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)-
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))+"");
            min.setText(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)-
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))+"");
            sec.setText(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.
                    toSeconds(TimeUnit.MILLISECONDS.
                            toMinutes(millisUntilFinished))+"");
        }
    }
}
