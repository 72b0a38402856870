package jp.lorvavo.nagisa.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up installed applications.
 */
public class InstalledApplicationInfo {
    
    /**
     * @return true when the package manager knows packageName
     */
    public static boolean isExistApplication(Context context, String packageName) {
	try {
	    context.getPackageManager().getPackageInfo(packageName, 0);
	    return true;
	} catch (PackageManager.NameNotFoundException e) {
	    return false;
	}
    }
}
