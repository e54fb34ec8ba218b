/*
 * Launches the app from its manifest, waits for the home feed to load and settle, prints both
 * titles of each row, then draws the whole window into a bitmap and saves it as a PNG. Native
 * graphics mode lets the drawing produce real pixels. It uses AppTest's per-test server, so it
 * runs like any other test.
 */
package com.taldavel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test): mvn test -Dtest=StartApp. Launches the app under Robolectric against the
 * news server in stubs/, prints the home feed's rows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity home = launch();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        settle();
        // Only rows currently laid out as child views are printed, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.title1)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.title2)).getText());
        }
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
