/*
 * Shows a full-screen, swipeable image gallery. onCreate reads captions, a start position, a
 * title, drawable resource ids and image names from the intent extras, then fills a ViewPager
 * whose page count is the length of the shared GlobalConstants.galleryDrawables array. Each page
 * is a zoomable PhotoView. The adapter loads its image from a file, then from a resource id, then
 * by lazy loading by name. A page-change listener keeps the header and caption label in step with
 * the selected page. The extras arrays are indexed by page position, so each needs an entry for
 * every page.
 */
package gr.pelviren.apps.android.cydatix;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.pelviren.apps.android.cydatix.customwidgets.DepthPageTransformer;
import gr.pelviren.apps.android.cydatix.handlers.ImagesHandler;
import gr.pelviren.apps.android.cydatix.parentviews.TopActivity;
import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;

import uk.co.senab.photoview.PhotoView;

public class GalleryHandler extends TopActivity {

	public String[] ImageNames;
	private TextView title;
	Typeface Bold, Regular;
	TextView label;
	public String[] DrawableIDS;

	int position = -1;
	String activityTitle;
	String[] captionNames;

	int displayWidth, displayheight;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);

		// When the inherited closeActivity flag is set, the activity finishes at once and none of
		// the setup below runs.
		if (closeActivity) {
			finish();
		} else {

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				captionNames = bundle.getStringArray("captionNames");
				// getInt returns 0 when the key is absent, so position stays -1 only when there
				// are no extras at all.
				position = bundle.getInt("position");
				activityTitle = bundle.getString("activityTitle");
				DrawableIDS = bundle.getStringArray("drwids");
				ImageNames = bundle.getStringArray("ImageNames");

			}
			// Without captions in the extras, every page shows an empty one.
			if (captionNames == null)
				captionNames = new String[GlobalConstants.galleryDrawables.length];

			Bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");
			Regular = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
			
			title = (TextView) findViewById(R.id.header_title);
			mViewPager = (ViewPager) findViewById(R.id.pager);
			// Page transformers are only applied from Honeycomb on; older devices keep the default
			// slide animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mViewPager.setPageTransformer(true, new DepthPageTransformer());
			}
			label = (TextView) findViewById(R.id.gallery_text_label);
			
			title.setVisibility(TextView.VISIBLE);

			title.setTypeface(Bold);
			label.setTypeface(Regular);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayheight = dm.heightPixels;
			
			
			// The adapter is attached before setCurrentItem below, so the requested page already
			// exists when it is selected.
			mViewPager.setAdapter(new GalleryPagerAdapter());

			// An explicit title wins. Otherwise the header shows a counter: for position 2 of 5
			// images it reads "(3 / 5)", and a single image gives "1 / 1" without parentheses.
			if (activityTitle != null && activityTitle.length() > 0) {
				title.setText(activityTitle);
			} else if (position >= 0) {
				if (GlobalConstants.galleryDrawables.length > 1) {
					title.setText("(" + (position + 1) + " / "
							+ GlobalConstants.galleryDrawables.length + ")");
				} else {
					title.setText("1 / 1");
				}

			} else {
				if (GlobalConstants.galleryDrawables.length > 1) {
					title.setText("(1 / "
							+ GlobalConstants.galleryDrawables.length + ")");
				} else {
					title.setText("1 / 1");
				}

			}

			

			if (position >= 0) {

				// A position of -1 falls back to the first caption, matching the pager's default
				// first page.
				label.setText(captionNames[position]);
				mViewPager.setCurrentItem(position);
			} else {
				label.setText(captionNames[0]);
			}

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// The same rule as on create applies, except that a single-image gallery shows
					// its caption in the header instead of "1 / 1".
					if (activityTitle == null || activityTitle.length() == 0) {
						if (GlobalConstants.galleryDrawables.length > 1) {
							title.setText("("
									+ (position + 1)
									+ " / "
									+ GlobalConstants.galleryDrawables.length
									+ ")");
						} else {
							title.setText(captionNames[position]);
						}
					}

					label.setText(captionNames[position]);

				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private ViewPager mViewPager;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.media_gallery_slide;
	}

	public class GalleryPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return GlobalConstants.galleryDrawables.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			Drawable rsImage = null;
			// For an existing file the bitmap is decoded, stored in the shared LRU cache keyed by
			// its absolute path, and then read back from that cache to build the drawable. The
			// decode runs each time the page is instantiated.
			if (GlobalConstants.galleryDrawables[position] != null
					&& GlobalConstants.galleryDrawables[position].exists()) {
				GlobalConstants.lruCache.addBitmapToMemoryCache(
						GlobalConstants.galleryDrawables[position]
								.getAbsolutePath(),
						new ImagesHandler(GalleryHandler.this)
								.getBitmap(GlobalConstants.galleryDrawables[position]
										.getAbsolutePath()));
				rsImage = new BitmapDrawable(getResources(),
						GlobalConstants.lruCache
								.getBitmapFromMemCache(GlobalConstants.galleryDrawables[position]
										.getAbsolutePath()));
			} else {
				// DrawableIDS holds resource ids as strings. A value of zero or less means no
				// resource, and a non-numeric entry makes parseInt throw.
				if (Integer.parseInt(DrawableIDS[position]) > 0) {
					rsImage = getResources().getDrawable(
							Integer.parseInt(DrawableIDS[position]));
				}

			}
			if (rsImage != null) {
				photoView.setImageDrawable(rsImage);
			} else {
				// With no file and no resource, the image is fetched asynchronously by its name
				// into the page view.
				new ImagesHandler(GalleryHandler.this).LazyLoading(null,
						photoView, null, 0, ImageNames[position], false, 2,
						false, false, null);
			}

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object returned by instantiateItem is the PhotoView itself, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because each page's key object is its own view.
			return view == object;
		}

	}

	int totalCount;
	Handler InnerCheck;
}
