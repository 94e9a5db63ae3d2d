/*
 * Displays one image, loaded by URL as a bitmap through Glide, in one of two zoomable views chosen
 * by the bitmap's shape. A portrait bitmap, narrower than it is tall, goes into the greeting view
 * inside the scroll view, scaled to the measured width of the linear layout. Any other bitmap,
 * including a square one, fills the howto view, and the scroll view is hidden. The width comes
 * from a global layout listener. If the bitmap arrives before layout has measured anything, a
 * one-shot listener waits for a nonzero width and then replays the same load callback. The URL is
 * read from the fragment arguments and is also written to saved state.
 */
package com.norlenia.kschat.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norlenia.kschat.R;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFragment extends Fragment {
    /**
     * Measured width of the linear layout in pixels; stays 0 until the first layout pass, and the
     * portrait path in onCreateView treats 0 as "not laid out yet".
     */
    int width;
    PhotoViewAttacher greetingAttacher;
    PhotoViewAttacher howtoAttacher;
    private ImageView greetingImageView, howtoImageView;
    private LinearLayout linearLayout;
    private ScrollView scrollView ;
    private String imageUrl;


    /**
     * Stores the URL under the "imageUrl" argument key, which onCreate reads back; the same key is
     * used for saved state.
     */
    public static ImageFragment newInstance(String param1) {
        Timber.d("newInstance imageUrl: " + param1);
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate1");
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageUrl");
        }

        // On recreation the saved value replaces the one read from the arguments just above.
        if (savedInstanceState != null) {
            Timber.d("onCreate2");
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putString("imageUrl", imageUrl);
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        imageUrl = savedInstanceState.getString("imageUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        greetingImageView = (ImageView) view.findViewById(R.id.greetingImageView);
        howtoImageView = (ImageView) view.findViewById(R.id.howtoImageView);

        //this line is to allow the built in gesture detector to work
        greetingAttacher = new PhotoViewAttacher(greetingImageView);
        howtoAttacher = new PhotoViewAttacher(howtoImageView);

        // This listener is never removed, so width is refreshed on every later layout pass as well
        // as the first.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = linearLayout.getMeasuredWidth();
            }
        });

        if (imageUrl != null) {
            Glide.with(getContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Only a strictly taller bitmap takes this branch; a square one falls to the
                    // full-size howto view.
                    if (resource.getWidth() < resource.getHeight()) {
                        if (width == 0) {
                            // Not laid out yet, so wait for the column's first measured width.
                            final SimpleTarget<Bitmap> target = this;
                            final Bitmap bitmap = resource;
                            linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Layout passes that still measure 0 are ignored; the listener
                                    // stays registered until a real width appears.
                                    if (linearLayout.getMeasuredWidth() == 0) {
                                        return;
                                    }
                                    // The listener removes itself before replaying the callback,
                                    // so the bitmap is applied once and not on every following
                                    // layout.
                                    linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    width = linearLayout.getMeasuredWidth();
                                    // Re-enters this same callback with width now nonzero, so it
                                    // goes on to the scaling code below; the null animation
                                    // argument is never read.
                                    target.onResourceReady(bitmap, null);
                                }
                            });
                            return;
                        }
                        // Keeps the aspect ratio at the column width, multiplying before dividing
                        // so integer division loses little. For example, width 1080 with a
                        // 600x1200 bitmap gives 1080*1200/600 = 2160.
                        int height = width * resource.getHeight() / resource.getWidth();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                        // Gives a 10 pixel top margin; setMargins takes raw pixels.
                        layoutParams.setMargins(0, 10, 0, 0);
                        greetingImageView.setLayoutParams(layoutParams);
                        greetingImageView.setImageBitmap(resource);
                        // Lets the PhotoView attacher recompute its zoom matrix for the new bitmap
                        // and size; without it, gestures would still use the previous drawable's
                        // bounds.
                        greetingAttacher.update();
                        scrollView.setVisibility(View.VISIBLE);
                        howtoImageView.setVisibility(View.GONE);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        howtoImageView.setLayoutParams(layoutParams);
                        howtoImageView.setImageBitmap(resource);
                        howtoAttacher.update();
                        scrollView.setVisibility(View.GONE);
                        howtoImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return view;
    }
}
