package app.bitmap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Decodes images named by a resource id or an android.resource URI, downsampling when the request
 * asks for a target size.
 */
class ResourceBitmapHandler extends RequestHandler
{
	private final Context context;

	ResourceBitmapHandler(Context context)
	{
		this.context = context;
	}

	private static Bitmap decodeSampled(Resources res, int resId, Request request)
	{
		BitmapFactory.Options options = createBitmapOptions(request);

		// First pass only reads the bounds so the sample size can be computed
		if (requiresInSampleSize(options))
		{
			BitmapFactory.decodeResource(res, resId, options);

			calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
		}

		// When sampling is needed, this second pass decodes pixels with the sample size set above;
		// otherwise it is the only pass.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	public boolean canHandleRequest(Request data)
	{
		// A non-zero resourceId takes priority; zero means unset, and the URI scheme decides.
		if (data.resourceId != 0)
		{
			return true;
		}

		return "android.resource".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request data, int networkPolicy)
		throws FileNotFoundException
	{
		Resources res = getResources(context, data);
		int id = getResourceId(res, data);

		Bitmap bitmap = decodeSampled(res, id, data);
		return new Result(bitmap, Picasso.LoadedFrom.DISK);
	}

	/**
	 * Options for a request with a target size: bounds are decoded first so the sample size can be
	 * chosen. Null when the request needs neither a size nor a bitmap config.
	 */
	private static BitmapFactory.Options createBitmapOptions(Request request)
	{
		boolean justBounds = request.hasSize();
		boolean hasConfig = request.config != null;
		BitmapFactory.Options options = null;
		if (justBounds || hasConfig)
		{
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = justBounds;
			if (hasConfig)
			{
				options.inPreferredConfig = request.config;
			}
		}
		return options;
	}

	private static boolean requiresInSampleSize(BitmapFactory.Options options)
	{
		return options != null && options.inJustDecodeBounds;
	}

	/**
	 * Whole-number sample size: the smaller (or, for centerInside, the larger) of the two
	 * whole-number ratios between the decoded bounds and the target size.
	 */
	private static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request)
	{
		int width = options.outWidth;
		int height = options.outHeight;
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth)
		{
			if (reqHeight == 0)
			{
				sampleSize = (int) Math.floor((float) width / (float) reqWidth);
			}
			else if (reqWidth == 0)
			{
				sampleSize = (int) Math.floor((float) height / (float) reqHeight);
			}
			else
			{
				int heightRatio = (int) Math.floor((float) height / (float) reqHeight);
				int widthRatio = (int) Math.floor((float) width / (float) reqWidth);
				sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
	}

	/**
	 * The app's own resources for a resource id, otherwise those of the package named by the
	 * android.resource URI.
	 */
	private static Resources getResources(Context context, Request data) throws FileNotFoundException
	{
		if (data.resourceId != 0 || data.uri == null)
		{
			return context.getResources();
		}
		String pkg = data.uri.getAuthority();
		if (pkg == null)
		{
			throw new FileNotFoundException("No package provided: " + data.uri);
		}
		try
		{
			return context.getPackageManager().getResourcesForApplication(pkg);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new FileNotFoundException("Unable to obtain resources for package: " + data.uri);
		}
	}

	/**
	 * The request's resource id, or the id named by the URI: android.resource://pkg/id or
	 * android.resource://pkg/type/name.
	 */
	private static int getResourceId(Resources resources, Request data) throws FileNotFoundException
	{
		if (data.resourceId != 0 || data.uri == null)
		{
			return data.resourceId;
		}
		Uri uri = data.uri;
		String pkg = uri.getAuthority();
		List<String> segments = uri.getPathSegments();
		if (segments == null || segments.isEmpty())
		{
			throw new FileNotFoundException("No path segments: " + uri);
		}
		if (segments.size() == 1)
		{
			try
			{
				return Integer.parseInt(segments.get(0));
			}
			catch (NumberFormatException e)
			{
				throw new FileNotFoundException("Last path segment is not a resource ID: " + uri);
			}
		}
		if (segments.size() == 2)
		{
			return resources.getIdentifier(segments.get(1), segments.get(0), pkg);
		}
		throw new FileNotFoundException("More than two path segments: " + uri);
	}
}
