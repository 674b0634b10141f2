/*
 * Shows one archive item full screen, either as a streamed video or as a still image, depending on
 * the isVideo extra. onCreate reads the url, timestamp, mac, cam and isVideo extras. It configures
 * the shared image loader and then takes one of two branches. A video goes into a VideoView with a
 * media controller and error and prepared listeners. An image goes into an ImageView, where a long
 * press offers a single save entry that runs SaveImageTask. The static helpers write a bitmap as a
 * JPEG to the public pictures folder and show a short toast. When the activity handles orientation
 * changes itself, a video switches between a full-screen landscape layout and its saved portrait
 * layout.
 */
package ch.obnerix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;

public class VideoActivity extends Activity {

	/**
	 * Holds the media address for both kinds of item: the video stream or the image file.
	 */
	public String videoUrl;
	String timestamp;
	
	private String mac;
	String camName;
	private boolean isVideo;
	private VideoView videoView;
	/**
	 * The portrait layout captured when the activity switches to landscape; it is restored on the
	 * switch back.
	 */
	private RelativeLayout.LayoutParams savedLayoutParams;
	public DisplayImageOptions displayOptions;
	ProgressDialog loadingDialog;
	
	/**
	 * Set on every onCreate, so it always points at the most recently created instance.
	 */
	public static Activity current;
	
	public ImageView imageView;
	public Context context;
	
	// shared image loader instance
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public static void showToast(final Context context, final int textResource) {
		Toast.makeText(context, textResource, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Example: a file name of "cam1_42" is written to Pictures/<app name>/cam1_42.jpg at JPEG
	 * quality 100 and then added to the media store. Any exception is logged and gives false.
	 */
	public static boolean saveImage(Context context, Bitmap imageBitmap, String imageFileName) {
		try {
			String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
			String loc = context.getString(R.string.app_name); 
			File myDir = new File(root + "/" + loc);    
			
			// The result of mkdirs is ignored; if the folder cannot be made, opening the stream
			// throws and the method returns false.
			myDir.mkdirs();
		    File file = new File (myDir + "/" + imageFileName + ".jpg");
		    FileOutputStream fOut = new FileOutputStream(file);
		    try {
		    	imageBitmap.compress(Bitmap.CompressFormat.JPEG , 100, fOut);
		    	fOut.flush();
		    } finally {
		    	// The finally block closes the stream even when compress or flush throws.
		    	fOut.close();
		    }
		    MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(),file.getName(),file.getName());
		    
			return true;
		} catch(Exception e) {
			Log.e("Utils", "Error saving image: " + e);
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		context = this;
		current = this;
		
		Intent intent = getIntent(); 

		this.videoUrl = intent.getStringExtra("url");
		this.timestamp = intent.getStringExtra("timestamp");
    	this.mac = intent.getStringExtra("mac");
    	this.camName = intent.getStringExtra("cam");
    	// A missing isVideo extra is treated as a video.
    	this.isVideo = intent.getBooleanExtra("isVideo", true);
    	
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_video);
		
		// One loader thread with FIFO order loads images strictly one after another; init sets up
		// the process-wide singleton.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory()
		.writeDebugLogs()
		.threadPoolSize(1)
		.imageDownloader(new BaseImageDownloader(this))
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		ImageLoader.getInstance().init(config);
		
		// RGB_565 uses 2 bytes per pixel, so a 1920×1080 image takes about 4.1 MB instead of about
		// 8.3 MB at 4 bytes per pixel. Power-of-two sampling shrinks large images further.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
						
        if(this.isVideo){
			
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getString(R.string.title_activity_loading));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			
			// Play the video from the given URL
			this.videoView = (VideoView) this.findViewById(R.id.videoView);
	        videoView.setVideoURI(Uri.parse(this.videoUrl));
	        MediaController mc = new VideoMediaController(this, this);
	        videoView.setOnErrorListener(new VideoErrorListener(this));
	        mc.setAnchorView(videoView);
	        mc.requestFocus();	
	        videoView.setOnPreparedListener(new VideoPreparedListener(this,mc));
	        videoView.setMediaController(mc);
	        videoView.setVisibility(View.VISIBLE);
	        // start is requested before the stream is ready; VideoView begins playback once
	        // preparation completes.
	        videoView.start();	
			        
		}else{
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getString(R.string.title_activity_loading));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			
			try{
				
				this.imageView = (ImageView) findViewById(R.id.imageViewL);
				imageView.setVisibility(View.VISIBLE);
				// displayImage loads asynchronously, so the dialog below is cancelled as soon as
				// loading is queued, not when the image appears.
				imageLoader.displayImage(this.videoUrl, imageView,displayOptions);
				
				// Registering the view makes a long press open the context menu built below.
				registerForContextMenu(imageView);
				
				loadingDialog.cancel();
							
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// only a video is laid out anew
		if (!this.isVideo) return;
		
	    // Landscape copies the current parameters, removes the margins, fills and centres the
	    // video and hides the status bar. The originals are kept for portrait.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {		     	
	    	// save the old params
	    	savedLayoutParams = (RelativeLayout.LayoutParams)videoView.getLayoutParams( );
	    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(savedLayoutParams);
	    	p.setMargins(0,0,0,0);      
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		    p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		    p.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	videoView.setLayoutParams(p);
	    }
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	// If the activity started in landscape, nothing was saved, and the view keeps the
	    	// parameters it has.
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	// started in landscape, the view still has its own params
	    	if (savedLayoutParams != null) videoView.setLayoutParams(savedLayoutParams);
	    }	

	}
	
	public void back(View v){
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

			// The single entry reuses the view's id as the item id.
			menu.add(ContextMenu.NONE, v.getId(), ContextMenu.NONE, R.string.archive_save_image);

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
			// Any selected item starts the save, since the menu holds only one entry.
			new SaveImageTask(this).execute();
			return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.archiv, menu);
			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Handle item selection
        switch (item.getItemId()) {
        case R.id.action_settings:
            startActivity(new Intent(VideoActivity.this,SettingsActivity.class));
            return true;     
        case R.id.action_archiv:
	    	startActivity(new Intent(VideoActivity.this,LoadingActivity.class));
	    	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
	}
}
