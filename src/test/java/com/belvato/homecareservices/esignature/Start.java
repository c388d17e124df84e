package com.belvato.homecareservices.esignature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvato.homecareservices.esignature.activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import webservice.WebServiceStandIn;

/**
 * The start, not a test: starts the web-service stand-in, launches LoginActivity (the launcher)
 * under Robolectric against it, phone or, with -Dtablet=true, tablet, renders the screen to a PNG
 * under target/ and prints its path. Run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        WebServiceStandIn server = WebServiceStandIn.start(0);
        System.setProperty("esign.server.url", server.url());
        boolean tablet = Boolean.getBoolean("tablet");
        RuntimeEnvironment.setQualifiers(tablet ? "xlarge-land-mdpi" : "w360dp-h640dp-xhdpi");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", tablet ? "login-tablet.png" : "login-phone.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
        server.stop();
    }
}
