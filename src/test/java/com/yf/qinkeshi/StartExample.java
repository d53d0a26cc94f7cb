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
        System.out.println("Resumed: " + activity.getClass().getName());
        System.out.println("Texts: " + Screens.visibleTexts(screen));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen, canvas, 720, 1280);
        Dialog dialog = Screens.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + Screens.visibleTexts(window));
            canvas.drawColor(0x99000000);
            canvas.translate(40, 400);
            draw(window, canvas, 640, 800);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/start.png");
    }

    private static void draw(View view, Canvas canvas, int width, int maxHeight) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
