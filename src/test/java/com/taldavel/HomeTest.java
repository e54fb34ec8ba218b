package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavel.activity.HomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

    private HomePage launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.taldavel");
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (HomePage) Robolectric.buildActivity(launcher.asSubclass(HomePage.class), intent).setup().get();
    }

    @Test
    public void launcherShowsHomeFeedFromServer() throws Exception {
        HomePage home = launch();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        waitFor(() -> list.getChildCount() > 0);
        TextView title1 = list.getChildAt(0).findViewById(R.id.title1);
        TextView title2 = list.getChildAt(0).findViewById(R.id.title2);
        System.out.println(title1.getText() + " | " + title2.getText());
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(title1.getText().length() > 0);
    }
}
