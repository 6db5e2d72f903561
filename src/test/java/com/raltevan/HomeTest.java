package com.raltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends AppTestCase {
    @Test
    public void startsWithLoggedOutDrawer() {
        launch();
        assertEquals("LOGIN", ((TextView) current().findViewById(R.id.tv_login)).getText().toString());
        assertTrue(shown(R.id.tr_login));
        assertFalse(shown(R.id.tr_farmer));
        assertFalse(shown(R.id.tr_in_out));
        assertFalse(shown(R.id.trLeave));
    }
}
