/*
 * Prints the shown texts of an activity's window by walking its view tree depth-first, then draws
 * the decor view onto a white bitmap and saves it as a PNG file at the given path.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a screen as a user sees it: its visible texts printed, and a picture saved as PNG.
 */
public class Screen {
	public static void show(Activity activity, String png) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		print(root);
		// A view not yet laid out has zero size, which createBitmap rejects, so each side is at
		// least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Transparent parts of the views come out white instead of clear.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: " + png + ")");
	}

	private static void print(View view) {
		// A view that isn't shown hides its subtree too, so returning here skips all of it.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				// Text fields get the input prefix; an empty view prints its hint with the same
				// prefix instead.
				System.out.println((view instanceof EditText ? "[输入] " : "") + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("[输入] " + text.getHint());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
