/*
 * Base for the app's screens. onCreate sets the content view from getLayout and only then calls
 * init, so init can already look up views. Each loadAd call replaces interstitialAd with a new ad
 * and asks it to load.
 */
package addtext.apps.odyssey.com.addtext.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

public abstract class BaseActivity extends AppCompatActivity {

    protected boolean onBackPress, isBackActive, isAddActive;
    protected InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        init();
    }

    protected abstract int getLayout();

    protected abstract void init();

    protected void loadAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
