package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class BindingManagementActivityTest {
    @Test
    public void theBoundAccountsAreListedAndThePickedOneComesBack() {
        DataStructure.CredentialStore accounts = new DataStructure.CredentialStore();
        accounts.entries = new ArrayList<>();
        accounts.entries.add(new DataStructure.EncodedEntry("a@example.com", "a@example.com", 0));
        accounts.entries.add(new DataStructure.EncodedEntry("b@example.com", "b@example.com", 0));
        Intent intent = new Intent().setAction("repick").putExtra("1", accounts).putExtra("2", accounts.entries.get(1));
        BindingManagementActivity screen = Robolectric.buildActivity(BindingManagementActivity.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, list.getCheckedItemPosition());

        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("a@example.com", ((DataStructure.EncodedEntry) result.getSerializableExtra("2")).key);
        assertEquals(2, ((DataStructure.CredentialStore) result.getSerializableExtra("1")).entries.size());
    }
}
