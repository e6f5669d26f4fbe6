/*
 * Joins the package and version with a slash and appends the device's Android release in
 * parentheses. The value is computed once, at construction.
 */
package hu.quavitec.dh4djii.Service;

/**
 * The User-Agent text sent with every request.
 */
public class UserAgentHeader {

    public final String value;

    public UserAgentHeader(String appPackage, String version) {
        this.value = appPackage + "/" + version + " (Android " + android.os.Build.VERSION.RELEASE + ")";
    }
}
