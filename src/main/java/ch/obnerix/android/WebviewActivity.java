/*
 * Shows a web page whose address arrives in the "url" extra, in a WebView that fills the screen.
 * With mode "pdf", the address is URI-encoded and passed to an online document viewer instead of
 * being loaded directly. JavaScript, plugins, database storage and zoom controls are switched on.
 * The back key opens a new settings screen before the default back handling runs. The options menu
 * is shared with the settings screen and leads to settings, the archive or the live view.
 */
package ch.obnerix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebviewActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        //Get the URL
    	Bundle extras = getIntent().getExtras();
        // The extras must be present; this screen is opened only with an intent that carries
        // "url".
        String url = extras.getString("url");
        // Without a mode extra, the empty default sends the address straight to loadUrl.
        String mode = extras.getString("mode", "");
        
        WebView webView = new WebView(this);
        // A WebView keeps only the latest client, so this one is replaced by the
        // WebviewDefaultClient set below before loading proceeds.
        webView.setWebViewClient(new WebviewLoadingClient(this));
        
        
        if(mode.equalsIgnoreCase("pdf")){
            // Encoding the address keeps characters such as ?, & and / inside the single url
            // parameter of the viewer request.
            webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(extras.getString("url")));	
        }else{
        	webView.loadUrl(url);
        }
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebviewDefaultClient(this));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        
        setContentView(webView);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The settings screen is opened and then super handles the key, which by default finishes
        // this activity, so back returns to a fresh settings screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
        	Intent myIntent = new Intent(this,SettingsActivity.class);
            startActivity(myIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_settings:
            startActivity(new Intent(WebviewActivity.this,SettingsActivity.class));
            return true;
        case R.id.action_archiv:
        	startActivity(new Intent(WebviewActivity.this,LoadingActivity.class));
        	return true; 
        case R.id.action_live:
            startActivity(new Intent(WebviewActivity.this,LiveActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
