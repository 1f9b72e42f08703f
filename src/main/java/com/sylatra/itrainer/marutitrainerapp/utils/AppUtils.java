/*
 * Static helpers: typed reads and writes on the private "MyPrefs" SharedPreferences file, a
 * numeric one-time code generator that saves its code there under "Otp", device identity and
 * description strings, Jackson JSON output, Base64 encoding of files, and filename checks. isEmpty
 * is the null test most other helpers share, and it treats the text "null" as empty. getDeviceId
 * tries the telephony device id first, falls back to the wlan0 MAC address, and returns "" on any
 * exception. The methods keep no state between calls apart from what they write to preferences.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppUtils {

    /**
     * Builds the code one digit at a time, each drawn from 0 to digitBound - 1. With digitBound 10
     * and digitCount 4, draws of 0, 7, 0, 3, 9 give "7039", because only a leading zero is drawn
     * again. digitBound must be above 1, since with 1 the first digit is redrawn forever.
     * digitCount must keep the result within int, or parseInt throws NumberFormatException: 0
     * leaves an empty string, and 10 or more digits can exceed the range. A bound above 10 can
     * append two-character values, which gives more digits than digitCount.
     */
    public static int generateOtp(Context context, int digitBound, int digitCount) {
        // Using numeric values
        String numericString = "";
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < digitCount; i++) {
            int randomDigit = random.nextInt(digitBound);
            // the first digit must not be zero, so draw it again
            if (randomDigit == 0 && i == 0) {
                // Setting i to -1 lets the loop's i++ bring it back to 0, so the first position is
                // drawn again with nothing appended.
                i = -1;
                continue;
            }

            numericString += randomDigit;
        }

        // this will convert any number sequence into number
        int otp = Integer.parseInt(numericString);
        // Saved with a synchronous commit, so a later getIntPref(context, "Otp") returns this
        // code.
        putIntPref(context, "Otp", otp);
        return otp;
    }

    /**
     * Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
     */
    public static int getIntPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    /**
     * Finds the Build.VERSION_CODES constant whose value equals the running SDK level and uses its
     * name. The result has the shape "Android <manufacturer> <model> <release> <code name>", and
     * the code name is left empty when no constant matches. Any exception during reflection or
     * building gives just "Android".
     */
    public static String getDeviceInfo() {
        String devicesInfo = "Android";
        try {
            String codeName = "";
            for (Field field : Build.VERSION_CODES.class.getFields()) {
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT)
                    codeName = field.getName();
            }
            StringBuilder builder = new StringBuilder();
            builder.append("Android ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                    .append(" ").append(Build.VERSION.RELEASE).append(" ")
                    .append(codeName);
            devicesInfo = builder.toString();
            Log.e("deviceType :: ", devicesInfo);
        } catch (Exception e) {
            devicesInfo = "Android";
        }
        return devicesInfo;
    }

    /**
     * Writes through a JsonGenerator over a StringWriter so pretty printing can be switched per
     * call. If serialising fails, the stack trace is printed and whatever text was already
     * written, possibly "", is returned instead of an exception.
     */
    public static String toJson(Object o, boolean pretty) {

        StringWriter sw = new StringWriter();
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jsonFactory = new JsonFactory();

        try {
            JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(sw);

            if (pretty) {
                jsonGenerator.useDefaultPrettyPrinter();
            }
            objectMapper.writeValue(jsonGenerator, o);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sw.toString();
    }

    /**
     * commit writes to disk on the calling thread before returning, and its boolean success result
     * is ignored here, as in the other put helpers.
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // checks if any required permission is not granted
    public static boolean hasMissingPermissions(Context context) {
        // Stops at the first of the seven permissions found not granted and returns true; it
        // returns false only when all seven are granted.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED);
    }

    //checks if string is null or empty or "null"
    public static boolean isEmpty(String value) {
        // The comparisons are exact and case-sensitive, so "NULL" or " " count as non-empty.
        if (value == null || value.equals("") || value.equals("null"))
            return true;
        return false;
    }

    /**
     * Sizes the array from file.length() and fills it with as many reads as needed. For a 100-byte
     * file whose first read returns 60, the loop reads the remaining 40 into buffer and copies
     * them to offset 60. An IOException gives an empty array, and the stream is closed in finally
     * however the read ends.
     */
    private static byte[] readFileBytes(File file) {

        int length = (int) file.length();
        byte[] imgBytes = new byte[length];
        byte[] buffer = new byte[length];

        // Open file
        FileInputStream f = null;
        try {

            f = new FileInputStream(file);

            // Read in the bytes
            int offset = f.read(imgBytes, 0, length);
            if (offset < length) {
                int numRead;
                for (int remain = length - offset; remain > 0; remain -= numRead) {
                    numRead = f.read(buffer, 0, remain);
                    // length - remain is the next unfilled index of imgBytes.
                    System.arraycopy(buffer, 0, imgBytes, length - remain, numRead);
                }
            }
        } catch (IOException ioex) {
            Log.e("convertFileToBytesArray", ioex.getMessage());
            imgBytes = new byte[0];
        } finally {
            if (f != null)
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return imgBytes;
    }


    public static String getDeviceId(Context context) {
        String deviceId;
        try {
            deviceId = getPhoneDeviceId(context);
            // The telephony id is null when READ_PHONE_STATE is missing or the id is unusable;
            // that switches to the MAC address, which may itself be "".
            if (deviceId == null)
                deviceId = getMacAddress(context);
        } catch (Exception e) {
            deviceId = "";
        }
        return deviceId;
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Returns null for a missing key, unlike the numeric and boolean getters.
        return preferences.getString(key, null);
    }

    public static String nullToEmpty(String value) {
        // Also maps the text "null" to "".
        return isEmpty(value) ? "" : value;
    }

    public static String getTopActivityName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task and reads its top activity; the list must not be empty, or
        // get(0) throws IndexOutOfBoundsException.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        Log.e("CURRENT Activity ::",
                taskInfo.get(0).topActivity.getClassName() + "   Package Name :  " + componentInfo.getPackageName());
        String className = nullToEmpty(componentInfo.getClassName());
        return className;
    }

    /**
     * Returns "" for a missing path, after logging it. It also returns "" when the read fails,
     * because the empty byte array encodes to "".
     */
    public static String encodeFileToBase64(String filePath) {

        File file = new File(filePath);

        String encodedBase64 = "";
        if (file.exists()) {
            byte[] fileBytes = readFileBytes(file);

            encodedBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);
        } else {
            FileLogger.log("encodeFiletoBase64", "File Not exists" + filePath);
        }

        return encodedBase64;
    }

    public static boolean getBoolPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return preferences.getBoolean(key, false);
    }

    /**
     * Parses versionName as a double, so "2.5" gives 2.5 and an empty or missing name gives 0. A
     * name with several dots, such as "1.2.3", throws NumberFormatException, which this method
     * does not catch.
     */
    public static double getAppVersion(Context context) {
        double version = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (!isEmpty(pInfo.versionName))
                version = Double.parseDouble(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * ".pdf" is matched case-sensitively anywhere in the name, so "notes.PDF" counts as
     * attachable, while video names never do.
     */
    public static boolean isAttachable(String filename) {
        return (!isEmpty(filename) && !filename.contains(".pdf") && !isVideoFile(filename));
    }

    private static String getPhoneDeviceId(Context context) {
        String result = null;
        // The device id is read only with READ_PHONE_STATE granted. The result stays null when the
        // permission is missing, there is no telephony service, the id is null, or the id is
        // fifteen zeros.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager phoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneManager != null && phoneManager.getDeviceId() != null &&
                    !phoneManager.getDeviceId().equals("000000000000000")) {
                result = phoneManager.getDeviceId();
            }
        }

        return result;
    }

    public static boolean isVideoFile(String fileName) {
        if (isEmpty(fileName))
            return false;

        // Matches a substring anywhere, so "clip.mp4.bak" counts as video. .mp4, .m4v and .mpg
        // ignore case, while .mov matches only the all-lower or all-upper form.
        return ((fileName.toLowerCase().contains(".mp4")) || fileName.contains(".mov") || fileName.contains(".MOV")
                || fileName.toLowerCase().contains(".m4v") || fileName.toLowerCase().contains(".mpg"));
    }

    private static String getMacAddress(Context context) {
        String macAddress = readMacAddress("wlan0");
        Log.e("MAC_ID : ", macAddress);
        return macAddress;
    }

    /**
     * Returns at the first interface whose name matches iface ignoring case, or at the first
     * interface when iface is null, even if it has no hardware address. No match, or any
     * exception, gives "".
     */
    private static String readMacAddress(String iface) {
        try {
            List all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (Iterator i = all.iterator(); i.hasNext(); ) {
                NetworkInterface ni = (NetworkInterface) i.next();
                if (iface != null && !ni.getName().equalsIgnoreCase(iface)) {
                    continue;
                }

                byte bmac[] = ni.getHardwareAddress();
                if (bmac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < bmac.length; idx++) {
                    // %02X prints each byte as two uppercase hex digits and treats negative bytes
                    // as unsigned, so bytes 0x0A and 0xFB become "0A:FB:" before the trailing
                    // colon is removed.
                    buf.append(String.format("%02X:", bmac[idx]));
                }

                // The guard stops an empty address array from calling deleteCharAt on an empty
                // buffer.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                return buf.toString();
            }
            return "";
        } catch (Exception e) {
        }
        return "";
    }
}
