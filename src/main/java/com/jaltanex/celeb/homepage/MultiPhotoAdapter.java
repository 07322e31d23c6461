/*
 * Supplies the pages of a banner ViewPager, one inflated image page for each BucketContentsData in
 * the given list. Each page loads the cover image, falls back to the medium thumbnail, and hides
 * the image when neither is set; tapping the image passes the item to the click listener. Pages
 * are added to and removed from the container directly, and no pager state is saved or restored.
 */
package com.jaltanex.celeb.homepage;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.utils.ImageUtils;

import java.util.List;

public class MultiPhotoAdapter extends PagerAdapter
{

    public Context context;
    public List<BucketContentsData> photos;
    public ClickItemPosition clickListener;

    public MultiPhotoAdapter()
    {
    }

    public MultiPhotoAdapter(Context context, List<BucketContentsData> photos,ClickItemPosition clickListener)
    {
        this.context = context;
        this.photos = photos;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount()
    {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
    {
        // The page object is the inflated root itself, so the layout's root must be a
        // RelativeLayout for this cast and the one in destroyItem.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view;
        view = inflater.inflate(R.layout.item_pager_multi_photo, container, false);

        ImageView photo = view.findViewById(R.id.iv_item_multi_photo);
        ProgressBar imageLoader = view.findViewById(R.id.pb_imageLoader);

        // An empty string counts as missing; for example, an empty cover with a set thumbnail
        // shows the thumbnail.
        if (photos.get(position).photo_cover != null && photos.get(position).photo_cover.length() > 0)
        {
            ImageUtils.loadImage(photo, photos.get(position).photo_cover);
            photo.setVisibility(View.VISIBLE);
        }else if(photos.get(position).photo_thumb_m != null && photos.get(position).photo_thumb_m.length() > 0){
            ImageUtils.loadImage(photo, photos.get(position).photo_thumb_m);
            photo.setVisibility(View.VISIBLE);
        } else {
            photo.setVisibility(View.GONE);
        }


        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both positions are 0, so the receiver identifies the banner only through the
                // item passed as the flag.
                clickListener.onItemClick2(0,0,photos.get(position));
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader cl)
    {
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null means nothing is saved, and restoreState ignores what it is given.
        return null;
    }
}
