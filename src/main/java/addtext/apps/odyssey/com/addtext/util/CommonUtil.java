/*
 * Hands back a KProgressHUD made for the context, with no setup and without showing it.
 */
package addtext.apps.odyssey.com.addtext.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class CommonUtil {

    public static KProgressHUD initialProgress(Context context) {
        return KProgressHUD.create(context);
    }
}
