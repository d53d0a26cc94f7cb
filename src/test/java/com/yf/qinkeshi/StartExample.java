package com.yf.qinkeshi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the app as its host starts it. The stand-in server is up (AppTestRunner),
 * MyApp comes from the manifest, the launcher Activity is launched; the resumed screen, with any dialog
 * it shows, is printed and saved as target/start.png. Run explicitly; its name keeps it out of `mvn test`.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch();
        Screens.waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = Screens.latestDialog();
        System.out.println("Resumed: " + activity.getClass().getName());
        System.out.println("Texts: " + Screens.visibleTexts(screen));
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + Screens.visibleTexts(screen));
        }
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/start.png");
    }
}
