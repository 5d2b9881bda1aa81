/*
 * Static helpers used by pages: a scale animation pivoting on the centre, resize-then-round bitmap
 * processing built on ImageUtils, launching another app, a fade exit transition, and opening the
 * player through PlayInfoFactory. openPlayer only reorders its arguments and calls playContent.
 */
package net.wellenia.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.utils.ImageUtils;

/**
 * Small helpers: scale animations, poster bitmaps, starting other apps and the player.
 */
public class OtherTools {

	private OtherTools() {
	}

	/** Scale animation about the view's centre, from/to per axis, over duration ms. */
	public static Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int duration) {
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		return animation;
	}

	/** bitmap scaled to width x height with its corners rounded to cornerRadius px. */
	public static Bitmap transformBitmap(Bitmap bitmap, int width, int height, int cornerRadius) {
		if (bitmap == null) {
			return null;
		}
		// Resizes first so the corner radius applies to the final pixels; non-positive sizes keep
		// the source size and still get rounded corners.
		return ImageUtils.toRoundCorner(ImageUtils.resizeImage(bitmap, width, height), cornerRadius);
	}

	/** Starts the package's launcher activity; false when it is not installed or cannot start. */
	public static boolean startApp(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		// The context need not be an Activity, so the launch always uses a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Closing transition shared by the detail pages. */
	public static void onActivityFinish(Activity activity) {
		// Only takes effect when called right after finish(), replacing the default exit
		// animation.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** Opens the player for a content item with its play url (the player's extra1). */
	public static void playContent(Context context, String contentId, String contentType, String title, String playUrl) {
		// contentType is converted with ContentType.parse before the intent is built; the numeric
		// and null arguments are passed unchanged.
		Intent intent = PlayInfoFactory.getInstance().createIntent(context, contentId, title,
				GetContentListData.Content.ContentType.parse(contentType), 0, 0, 0, playUrl, null, null);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The web pages' form (url first, name before id) of playContent. */
	public static void openPlayer(Context context, String playUrl, String contentName, String contentId, String contentType) {
		playContent(context, contentId, contentType, contentName, playUrl);
	}
}
