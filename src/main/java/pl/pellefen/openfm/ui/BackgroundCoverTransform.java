/*
 * Picasso transformation that turns a cover image into a small blurred background bitmap.
 * transform shrinks the source to 90%, reshapes it by maxSize's aspect ratio, rounds the width
 * down to a multiple of 4, scales to that size, converts to ARGB_8888 and blurs with RenderScript.
 * convertConfig recycles its input when it makes a copy, and blur always recycles its input. key
 * encodes radius and maxSize, so Picasso caches results separately for each setting.
 */
package pl.pellefen.openfm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import pl.pellefen.commons.image.BitmapUtils;
import pl.pellefen.commons.log.ErrorReporter;

public class BackgroundCoverTransform implements Transformation {
	private static final String TAG = BackgroundCoverTransform.class.getSimpleName();
	private final Context context;
	private final float radius;
	private final Point maxSize;

	public BackgroundCoverTransform(Context context, float radius, Point maxSize){
		this.context = context.getApplicationContext();
		this.radius = radius;
		this.maxSize = maxSize;
	}

	@Override public Bitmap transform(Bitmap source){
		if (source == null)
			throw new NullPointerException("Picasso passed a null bitmap into transform");

		// Example with maxSize 1080×1920: a 1000×1000 cover becomes 900×900, then 506×900, then
		// 504×900.
		Point desiredSize = new Point(source.getWidth(), source.getHeight());
		scalePoint(desiredSize, 0.1f);
		fitAspect(desiredSize, maxSize);
		alignWidth(desiredSize);
		// Tiny sources or a degenerate maxSize can end at zero; maxSize is logged before failing.
		if (desiredSize.x <= 0 || desiredSize.y <= 0){
			ErrorReporter.logMessage("ASPECT_RATIO_X", maxSize.x);
			ErrorReporter.logMessage("ASPECT_RATIO_Y", maxSize.y);
			throw new IllegalArgumentException("Illegal dimensions for resize: " + desiredSize.x + "x" + desiredSize.y);
		}

		Bitmap scaledBitmap = BitmapUtils.scale(source, desiredSize.x, desiredSize.y, ImageView.ScaleType.CENTER, true, true);
		Bitmap configBitmap = convertConfig(scaledBitmap, Bitmap.Config.ARGB_8888);
		return blur(configBitmap);
	}

	@Override public String key(){
		return "backgroundCover(" + String.valueOf(radius) + "," + String.valueOf(maxSize.x) + "," + String.valueOf(maxSize.y) + ")";
	}

	private Bitmap blur(Bitmap bitmap){
		RenderScript rs = null;
		ScriptIntrinsicBlur input = null;
		try{
			try
			{
				rs = RenderScript.create(context);
			}
			catch (RSRuntimeException ex)
			{
				throw new AssertionError(ex);
			}
			input = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap);
			Allocation outAlloc = Allocation.createFromBitmap(rs, output);
			// the blur intrinsic accepts at most radius 25, so larger radii take several passes
			float remainingRadius = radius;
			// Example: radius 60 runs passes of 25, 25 and 10; after each full pass the
			// allocations swap so the last output becomes the next input, and the final pass
			// leaves its result in outAlloc.
			while (remainingRadius > 25.0f){
				blurPass(input, inAlloc, outAlloc, 25.0f);
				remainingRadius -= 25.0f;
				Allocation temp = inAlloc;
				inAlloc = outAlloc;
				outAlloc = temp;
			}
			blurPass(input, inAlloc, outAlloc, remainingRadius);
			outAlloc.copyTo(output);
			return output;
		}finally{
			// The input bitmap is recycled even when blurring fails, and the script and context
			// are destroyed.
			bitmap.recycle();
			if (input != null)
				input.destroy();
			if (rs != null)
				rs.destroy();
		}
	}

	private static void blurPass(ScriptIntrinsicBlur input, Allocation inputAlloc, Allocation outputAlloc, float radius){
		input.setInput(inputAlloc);
		input.setRadius(radius);
		input.forEach(outputAlloc);
	}

	private static Bitmap convertConfig(Bitmap bitmap, Bitmap.Config expectedConfig){
		Bitmap.Config originalConfig = BitmapUtils.getConfigOrDefault(bitmap);
		if (originalConfig != expectedConfig)
		{
			// The copy is immutable; the original is recycled whether or not the copy succeeded.
			Bitmap converted = bitmap.copy(expectedConfig, false);
			bitmap.recycle();
			if (converted == null)
				throw new UnsupportedOperationException("Couldn't convert bitmap from config " + bitmap.getConfig() + " to " + expectedConfig);
			bitmap = converted;
		}
		return bitmap;
	}

	private static void fitAspect(Point requestedSize, Point maxSize){
		// Only one side shrinks, by maxSize's short-to-long ratio, so the result has maxSize's
		// aspect only for a square source.
		if (maxSize.x > maxSize.y)
			requestedSize.y = requestedSize.y * maxSize.y / maxSize.x;
		else
			requestedSize.x = requestedSize.x * maxSize.x / maxSize.y;
	}

	private static void scalePoint(Point point, float factor){
		// The float product is truncated to int, so factor 0.1 keeps 90%: 333 becomes 299.
		point.x *= (1.0f - factor);
		point.y *= (1.0f - factor);
	}

	private static void alignWidth(Point point){
		int alignedWidth = point.x - point.x % 4;
		point.x = alignedWidth;
	}
}
