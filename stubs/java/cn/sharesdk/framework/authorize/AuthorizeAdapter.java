// Stand-in for ShareSDK's AuthorizeAdapter (cn.sharesdk.framework.authorize): the hook an app
// subclasses to adjust ShareSDK's sign-in page. The stand-in shows no sign-in page of its own;
// it keeps what the subclass asks for so that it can be read back.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

    private boolean shareSDKLogoHidden;

    /** Called when the sign-in page is made. */
    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        shareSDKLogoHidden = true;
    }

    public boolean isShareSDKLogoHidden() {
        return shareSDKLogoHidden;
    }
}
