package com.alritor.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alritor.mobile.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of README.md: the server replacement, then WelcomeActivity through its
 * launcher intent; prints the texts on the screen and writes target/welcome.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = launch();
		View root = welcome.getWindow().getDecorView();
		System.out.println("---- " + welcome.getClass().getSimpleName() + " ----");
		System.out.print(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/welcome.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
