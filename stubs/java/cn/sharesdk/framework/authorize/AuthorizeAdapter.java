// Stand-in for ShareSDK's AuthorizeAdapter (cn.sharesdk.framework.authorize): the hook an app
// subclasses to adjust ShareSDK's sign-in page. The stand-in shows no sign-in page of its own,
// so there is no logo to hide.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

    /** Called when the sign-in page is made. */
    public void onCreate() {
    }

    public void hideShareSDKLogo() {
    }
}
