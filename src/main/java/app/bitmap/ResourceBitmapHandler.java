package app.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

/**
 * Decodes images named by a resource id or an android.resource URI, downsampling when the request
 * asks for a target size.
 */
class ResourceBitmapHandler extends BitmapHandler
{
	private final Context context;

	ResourceBitmapHandler(Context context)
	{
		this.context = context;
	}

	private static Bitmap decodeSampled(Resources res, int resId, Unit request)
	{
		BitmapFactory.Options options = BitmapHandler.createBitmapOptions(request);

		// First pass only reads the bounds so the sample size can be computed
		if (BitmapHandler.requiresInSampleSize(options))
		{
			BitmapFactory.decodeResource(res, resId, options);

			BitmapHandler.calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
		}

		// When sampling is needed, this second pass decodes pixels with the sample size set above;
		// otherwise it is the only pass.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	public boolean canHandle(Unit data)
	{
		// A non-zero resourceId takes priority; zero means unset, and the URI scheme decides.
		if (data.resourceId != 0)
		{
			return true;
		}

		return "android.resource".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Unit data, int networkPolicy)
		throws FileNotFoundException
	{
		Resources res = BitmapUtils.getResources(context, data);
		int id = BitmapUtils.getResourceId(res, data);

		Bitmap bitmap = decodeSampled(res, id, data);
		return new BitmapHandler.Result(bitmap, ImageLoader.Origin.DISK);
	}
}
