package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavel.activity.HomePage;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void launcherShowsHomeFeedFromServer() throws Exception {
        HomePage home = (HomePage) launch();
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
