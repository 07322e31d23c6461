/*
 * Builds one full-page image per ImageInfo for a ViewPager-style guide. The skip link is made
 * visible only on the last page, and it ends the guide by clearing the "from_gide" flag, opening
 * HomeScreen, closing the host activity and logging a tutorial-complete event.
 */
package com.jaltanex.celeb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.models.ImageInfo;
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlidingImagePagerAdapter extends PagerAdapter {

    public List<ImageInfo> images;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Overwritten on each instantiateItem call, so these two fields refer to the page created most
     * recently, not the page on screen.
     */
    public ImageView pageImage;
    public TextView skipText;

    public SlidingImagePagerAdapter(Context context, List<ImageInfo> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingmages_layout, container, false);
         pageImage = (ImageView) imageLayout.findViewById(R.id.image);
        skipText =  imageLayout.findViewById(R.id.tvSkipGuideScreen);
        // Pages are freshly inflated, so every page before the last keeps the layout's own
        // visibility for the skip text.
        if(position == images.size()-1){
            skipText.setVisibility(View.VISIBLE);
        }
        // Images larger than 1280x960 are scaled down to fit inside that box and centered; smaller
        // ones are not enlarged. The page stays transparent until the image loads.
        Picasso.get().load(images.get(position).imageId).placeholder(android.R.color.transparent).resize(1280, 960).onlyScaleDown().centerInside().into(pageImage);
        container.addView(imageLayout,0);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPSharedPreference.getInstance().getPreferences().edit().putBoolean("from_gide", false).apply();
                Intent intent = new Intent(context, HomeScreen.class);
                context.startActivity(intent);
                ((Activity)context).finish();
                FirebaseAnalyticsUtil.logTutorialComplete();
            }
        });
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, which is why
        // destroyItem can remove it directly.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is kept, so a recreated pager starts again from its defaults.
        return null;
    }
}
