package com.yf.qinkeshi.activity.um;

import android.content.Intent;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logInOpensMainActivityWithTheSession() throws Exception {
        Intent main = Screens.logIn("carol01", "secret9");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(LoginActivity.getSessionId());
        Screens.start(main);
    }
}
