/*
 * Launches the app, walks the main-menu accordion to print each group's tab title followed by the
 * text of every thumbnail in that group, then draws the window offscreen at 480×800 and saves the
 * result as a PNG. Native graphics mode makes the drawing into the Bitmap produce real pixels.
 */
package com.quavera.smartbusiness;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app, prints the main menu and writes its picture to
 * target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity menu = AppRunner.start();
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter groups = accordion.getAdapter();
		System.out.println("Main menu of " + menu.getClass().getSimpleName() + ":");
		for (int g = 0; g < groups.getCount(); g++) {
			// Reads the tab of group g as the accordion's g-th child, so the adapter's group order
			// and the accordion's child order must match.
			View tab = accordion.getChildAt(g);
			System.out.println("[" + ((android.widget.TextView) tab.findViewById(R.id.tvTabTitle)).getText() + "]");
			for (ThumbnailMenuActivity.Thumbnail item : groups.getItem(g)) {
				System.out.println("    " + menu.getString(item.getText()));
			}
		}
		// The decor view is measured and laid out at exactly the bitmap's size before drawing, so
		// the picture fills the full 480×800 area.
		View v = menu.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or FileOutputStream throws.
		File out = new File("target/main-menu.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Picture of the screen: " + out.getAbsolutePath());
	}
}
