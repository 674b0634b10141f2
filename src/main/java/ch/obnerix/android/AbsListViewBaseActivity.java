package ch.obnerix.android;

import android.app.Activity;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the screens that show images in a list or grid: the shared image loader and the list
 * view that the subclass sets.
 */
public class AbsListViewBaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected AbsListView gridView;
}
