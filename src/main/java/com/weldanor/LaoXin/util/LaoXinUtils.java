/*
 * Stateless static helpers used across the screens: network checks, alert dialogs, date parsing
 * and comparing, URL-encoding of texts, unit and image conversions, YouTube id extraction, email
 * joining, password rules and the app version. Bitmaps travel as PNG bytes through getBytes and
 * getImage, and as Base64 text on top of those.
 */
package com.weldanor.LaoXin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.TypedValue;

import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbobjects.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: connectivity, alerts, dates, text and image conversions.
 */
public class LaoXinUtils {

	/**
	 * The web service's date format, e.g. "2015-10-21 08:30:00".
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The id is the 11 characters after watch?v= (or v= later in the query), embed/, v/ or
	 * youtu.be/; group 1 captures them.
	 */
	private static final Pattern YOUTUBE_ID = Pattern.compile(
			"(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// False when there is no connectivity service, no active network, or one that is not
			// yet connected.
			return info != null && info.isConnected();
		}
		return false;
	}

	public static void showAlertDialog(Context context, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.ic_launcher);
		// The OK button has no listener, so it only closes the alert.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK),
				(android.content.DialogInterface.OnClickListener) null);
		alertDialog.show();
	}

	public static void showAlertErrorDialog(Context context, String title, String message) {
		showAlertDialog(context, title, message);
	}

	public static void showAlertDialogNoInternet(Context context) {
		showAlertDialog(context, context.getResources().getString(R.string.app_name),
				context.getResources().getString(R.string.no_internet));
	}

	public static void showComingSoonDialog(Context context) {
		showAlertDialog(context, context.getResources().getString(R.string.app_name),
				context.getResources().getString(R.string.coming_soon));
	}

	/**
	 * Returns null when the text is null or not in DATE_FORMAT.
	 */
	public static Date convertStringToDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
			// and Locale.US keeps the parse independent of the device language.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static int compareDatetime(Date date1, Date date2) {
		// Negative when date1 is earlier, 0 when equal, positive when later; a null argument
		// throws.
		return date1.compareTo(date2);
	}

	/**
	 * The web service sends its texts URL-encoded in UTF-8; this gives the plain text back.
	 */
	public static String convertUTF8ToString(String s) {
		try {
			// A plus sign decodes to a space, and a malformed percent sequence makes decode throw,
			// so the input comes back unchanged.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String convertStringToUTF8(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static void delay(int seconds) {
		try {
			// The multiplication is done in long, so large second counts do not overflow int.
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	public static int dpToPx(Context context, int dp) {
		// At density 2.0, 16 dp gives 32 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns the video id of a YouTube link, or "" for any other address.
	 */
	public static String extractYoutubeVideo(String url) {
		if (url != null) {
			Matcher m = YOUTUBE_ID.matcher(url);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "";
	}

	/**
	 * Joins the users' emails with ",", in list order; a Facebook friend gives its Facebook email.
	 */
	public static String generateEmailString(ArrayList<User> listUsers) {
		StringBuilder emails = new StringBuilder();
		for (User u : listUsers) {
			String email = u.email;
			// A user with neither address adds an empty entry, e.g. a@x,,b@y.
			if (email == null && u.facebookInfo != null) {
				email = u.facebookInfo.email;
			}
			if (emails.length() > 0) {
				emails.append(",");
			}
			emails.append(email == null ? "" : email);
		}
		return emails.toString();
	}

	/**
	 * Downloads an image; width and height 0 keep its size, otherwise it is scaled to them.
	 * Returns null when the download fails.
	 */
	public static Bitmap getBitmapFromURL(String src, int width, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			// Both sizes must be above 0 to scale, and scaling to them ignores the image's
			// proportions.
			if (bitmap != null && width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Scales the bitmap down to fit in maxWidth x maxHeight, keeping its proportions.
	 */
	public static Bitmap compressBitmap(Bitmap bm, int maxWidth, int maxHeight) {
		// A null bitmap, or one already within both limits, is returned as is.
		if (bm == null || (bm.getWidth() <= maxWidth && bm.getHeight() <= maxHeight)) {
			return bm;
		}
		// The smaller ratio keeps both sides within the limits: 2000 x 1000 into 800 x 800 gives
		// 0.4 and so 800 x 400.
		float ratio = Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * ratio), Math.round(bm.getHeight() * ratio), true);
	}

	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 does not lower the image quality.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	public static Bitmap getImage(byte[] image) {
		if (image == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public static String encodeTobase64(Bitmap image) {
		return Base64.encodeToString(getBytes(image), Base64.DEFAULT);
	}

	public static Bitmap decodeBase64(String input) {
		return getImage(Base64.decode(input, Base64.DEFAULT));
	}

	/**
	 * At least 6 characters with a letter and a digit.
	 */
	public static boolean validatePasswordComplexity(String password) {
		// abc123 passes, while abcdef fails for lack of a digit; a null password throws.
		return password.length() >= 6 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version when the package cannot be found.
			return 0;
		}
	}
}
