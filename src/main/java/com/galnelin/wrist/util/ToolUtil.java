package com.galnelin.wrist.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelin.wrist.R;
import com.galnelin.wrist.activity.run.stepcounter.StepDetector;
import com.galnelin.wrist.model.CommonParamInfo;
import com.galnelin.wrist.model.json.JsonInfo;
import com.galnelin.wrist.model.json.from.JsonFInfo;
import com.galnelin.wrist.util.dbDao.CacheStepDBUtil;
import com.galnelin.wrist.util.dbDao.NightDBUtil;
import com.galnelin.wrist.util.thread.JsonPostRunnable;
import com.galnelin.wrist.util.thread.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The helpers the screens share: dates in the server's formats, step maths, row views, input
 * checks, sharing, the sport upload, the weather lookup and the band's data decoders.
 */
public class ToolUtil {

    private static final String TAG = "ToolUtil";

    /** Week chart labels, Sunday first. */
    public static final String[] weeks = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /** Month chart labels, one per 5-day bucket (the last takes the month's end). */
    public static final String[] days = {"1-5", "6-10", "11-15", "16-20", "21-25", "26-31"};
    /** Where a screenshot for sharing is saved. */
    public static final String path = new File(Environment.getExternalStorageDirectory(),
            "galnelin" + File.separator + "share.png").getPath();

    private static long lastClickTime;
    private static WristbandListener wristbandListener;
    private WeatherListener weatherListener;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            LogUtil.e(TAG, "bad date " + text);
            return new Date(0);
        }
    }

    private static Calendar calendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /********************** dates (months run 1 to 12) **********************/

    /** The date as the screens show it, "yyyy/MM/dd". */
    public static String getFormatData(int year, int month, int day) {
        return format("yyyy/MM/dd", calendar(year, month, day).getTime());
    }

    /** The date as the server takes it, "yyyy-MM-dd". */
    public static String getFormatDataOther(int year, int month, int day) {
        return format("yyyy-MM-dd", calendar(year, month, day).getTime());
    }

    /** The month as the server takes it, "yyyy-MM". */
    public static String getFormatDataYM(int year, int month) {
        return format("yyyy-MM", calendar(year, month, 1).getTime());
    }

    /** The month as the screens show it, "yyyy/MM". */
    public static String getFormatDataYMOther(int year, int month) {
        return format("yyyy/MM", calendar(year, month, 1).getTime());
    }

    public static String getCurrentDateYMD() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String getCurrentDateHM() {
        return format("HH:mm", new Date());
    }

    public static String getCurrentDateYMDHMS() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    public static String getDateYMDHMS(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String getDateFormatHM(long millis) {
        return format("HH:mm", new Date(millis));
    }

    /** "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time. */
    public static String getDateHm(String dateTime) {
        return format("HH:mm", parse("yyyy-MM-dd HH:mm:ss", dateTime));
    }

    /** "HH:mm:ss" of a "yyyy-MM-dd HH:mm:ss" time. */
    public static String getDateHms(String dateTime) {
        return format("HH:mm:ss", parse("yyyy-MM-dd HH:mm:ss", dateTime));
    }

    /** The hour, 0 to 23, of a "yyyy-MM-dd HH:mm:ss" time. */
    public static int getDateHour(String dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse("yyyy-MM-dd HH:mm:ss", dateTime));
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** Today's day of the month, as the weather forecast's dates hold it ("17"). */
    public static String getDateToday() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public static int getDaysOfMonth(int year, int month) {
        return calendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getMaxDayOfMonth(int year, int month) {
        return getDaysOfMonth(year, month);
    }

    /** The week of the month, Sunday first, of a "yyyy-MM-dd" date. */
    public static int weekOfMonth(String date) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setMinimalDaysInFirstWeek(1);
        c.setTime(parse("yyyy-MM-dd", date));
        return c.get(Calendar.WEEK_OF_MONTH);
    }

    private static int weekday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int d = c.get(Calendar.DAY_OF_WEEK) - 1;
        return d == 0 ? 7 : d;
    }

    /** The weekday, Monday 1 to Sunday 7, of a month and day of this year written "MMdd". */
    public static int dayForWeek(String monthDay) {
        return weekday(parse("yyyyMMdd", Calendar.getInstance().get(Calendar.YEAR) + monthDay));
    }

    /** The weekday, Monday 1 to Sunday 7, of a "yyyy-MM-dd" date. */
    public static int dayForWeekOther(String date) {
        return weekday(parse("yyyy-MM-dd", date));
    }

    /** The day of the month of a "yyyy-MM-dd" date. */
    public static int getDayOfMonth(String date) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse("yyyy-MM-dd", date));
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** Seconds from one "yyyy-MM-dd HH:mm:ss" time to another. */
    public static int getDateIntervalYMDHmS(String begin, String end) {
        return (int) ((parse("yyyy-MM-dd HH:mm:ss", end).getTime() - parse("yyyy-MM-dd HH:mm:ss", begin).getTime()) / 1000);
    }

    /** Minutes from one "HH:mm" to another, across midnight when the end is earlier. */
    public static int getDateIntervalHm(String begin, String end) {
        int minutes = (int) ((parse("HH:mm", end).getTime() - parse("HH:mm", begin).getTime()) / 60000);
        return minutes < 0 ? minutes + 24 * 60 : minutes;
    }

    /** Seconds from a "yyyy-MM-dd HH:mm" start to a "yyyy-MM-dd HH:mm:ss" end. */
    public static long getDateInterval(String begin, String end) {
        return (parse("yyyy-MM-dd HH:mm:ss", end).getTime() - parse("yyyy-MM-dd HH:mm", begin).getTime()) / 1000;
    }

    /** Days from one "yyyy-MM-dd" date to another. */
    public static int compareTime(String from, String to) {
        return (int) Math.round((parse("yyyy-MM-dd", to).getTime() - parse("yyyy-MM-dd", from).getTime()) / 86400000.0);
    }

    /** Milliseconds as "HH:mm:ss". */
    public static String getFormatTime(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /********************** steps **********************/

    /** Step length in cm from the stored height: 45% of it, 70 cm when none is set. */
    public static int getStepLenght(SPrefUtil sp) {
        try {
            return (int) (Double.parseDouble(sp.getValue("height", "")) * 0.45);
        } catch (NumberFormatException e) {
            return 70;
        }
    }

    public static int countStep() {
        return StepDetector.CURRENT_SETP;
    }

    /** Metres walked so far with the given step length in cm. */
    public static double countDistance(int stepLength) {
        return StepDetector.CURRENT_SETP * stepLength / 100.0;
    }

    /** Metres as kilometres with two decimals. */
    public static String formatDouble(Context context, double metres) {
        return String.format(Locale.US, "%.2f", metres / 1000);
    }

    private static double[] monthBuckets(List<DayStatisticsUtil> list, boolean steps) {
        double[] sums = new double[6];
        if (list != null) {
            for (DayStatisticsUtil d : list) {
                int bucket = Math.min(Math.max(d.getMonthDay() - 1, 0) / 5, 5);
                sums[bucket] += steps ? d.getStep() : d.getTime();
            }
        }
        return sums;
    }

    private static double max(double[] values) {
        double m = 0;
        for (double v : values) {
            m = Math.max(m, v);
        }
        return m;
    }

    /** The largest 5-day step total of a month. */
    public static double getDayMonthStatisticsMaxStep(List<DayStatisticsUtil> list) {
        return max(monthBuckets(list, true));
    }

    /** The largest 5-day sleep total of a month. */
    public static double getDayMonthStatisticsMaxTime(List<DayStatisticsUtil> list) {
        return max(monthBuckets(list, false));
    }

    /********************** row views **********************/

    private static TextView cell(Context context, String text, float weight) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    private static LinearLayout row(Context context, String... texts) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (String t : texts) {
            row.addView(cell(context, t, 1));
        }
        return row;
    }

    /** A server step record: start, hours, km and kcal (the server keeps s, m and cal). */
    public static View generateSingleLayout(Context context, String createTime, String time, String distance, String calorie) {
        return row(context, createTime,
                String.format(Locale.US, "%.2f h", Double.parseDouble(time) / 3600),
                String.format(Locale.US, "%.2f km", Double.parseDouble(distance) / 1000),
                String.format(Locale.US, "%.1f kcal", Double.parseDouble(calorie) / 1000));
    }

    /** A phone pedometer record kept locally: begin~end, minutes, m and kcal. */
    public static View mobileDataLayout(Context context, String begin, String end, String time, String distance, double calorie) {
        return row(context, begin + "~" + end, time + " min", distance + " m",
                String.format(Locale.US, "%.1f kcal", calorie));
    }

    /** A sleep segment: its kind, its time span and its length in minutes. */
    public static View nightSleepLayout(Context context, String type, String span, String time) {
        String minutes = time == null || time.isEmpty() ? "" : (int) Double.parseDouble(time) / 60 + " min";
        return row(context, sleepTypeName(type), span, minutes);
    }

    /** Sleep types as the band and the server write them: 1 awake, 2 light, 3 deep. */
    private static String sleepTypeName(String type) {
        if ("3".equals(type)) {
            return "Deep";
        } else if ("2".equals(type)) {
            return "Light";
        }
        return "Awake";
    }

    private static int sleepColor(String type) {
        if ("3".equals(type)) {
            return Color.rgb(40, 53, 147);
        } else if ("2".equals(type)) {
            return Color.rgb(121, 134, 203);
        }
        return Color.rgb(255, 183, 77);
    }

    /** The night as a bar: one block a segment, as wide as its share of the total seconds. */
    public static View addViewLayout(Activity activity, int totalSeconds, List<JsonFInfo> segments) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(activity, 40)));
        if (segments != null) {
            for (JsonFInfo s : segments) {
                View block = new View(activity);
                block.setBackgroundColor(sleepColor(s.getType()));
                float share = totalSeconds > 0 ? (float) Double.parseDouble(s.getWeight()) / totalSeconds : 1;
                block.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, share));
                bar.addView(block);
            }
        }
        return bar;
    }

    /** Seconds as "Xh Ym". */
    public static String sleepStatisticsTextView(Context context, int seconds) {
        return seconds / 3600 + "h " + seconds / 60 % 60 + "m";
    }

    /********************** checks **********************/

    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtil.isNetworkConnected(context);
    }

    /** True when called again within a second. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /** An 11-digit mobile number starting with 1; otherwise a tip says so. */
    public static boolean checkPhone(Context context, String phone) {
        boolean ok = phone != null && phone.matches("1\\d{10}");
        if (!ok) {
            showTip(context, "Please enter an 11-digit phone number");
        }
        return ok;
    }

    /** 6 to 16 letters or digits. */
    public static boolean checkPassword(Context context, String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /** The text with everything but letters and digits taken out. */
    public static String stringFilter(String text) {
        return Pattern.compile("[^A-Za-z0-9]").matcher(text).replaceAll("");
    }

    public static boolean isGpsEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** An id for this phone (the IMEI is not readable by apps). */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getStringRandom(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void showTip(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /********************** sharing **********************/

    /**
     * Offers the saved screenshot to the user's apps through Android's share chooser; once it is
     * started, "shareFlag" reads "false" again, so the share buttons work again.
     */
    public static void shareSelete(Activity activity, String imagePath, SPrefUtil sp) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        sp.setValue("shareFlag", "false");
    }

    /** The step screen's share step before shareSelete: saves the screen to imagePath. */
    public static void shareOperation(Activity activity, View shareButton, String imagePath) {
        ScreenShot.saveView(activity, new File(imagePath));
    }

    /********************** the sport upload **********************/

    /**
     * Uploads one sport record by transData on a thread of its own. Calories come in kcal and
     * distance in metres; the server keeps calories in cal. A record that can't be sent is kept in
     * CacheStepDBUtil's table when keepUnsent is set, and with sendCached the kept records go
     * first.
     */
    public static void sendSportToServer(final Context context, final SPrefUtil sp, String calorie, String createTime,
                                         String distance, String mac, String mode, String step, String time,
                                         final boolean sendCached, final boolean keepUnsent) {
        ThreadUtil.executeThread(sportUpload(context, sp, calorie, createTime, distance, mac, mode, step, time,
                sendCached, keepUnsent));
    }

    /** The upload sendSportToServer runs, for a caller that is on a worker thread already. */
    private static Runnable sportUpload(final Context context, final SPrefUtil sp, String calorie, String createTime,
                                        String distance, String mac, String mode, String step, String time,
                                        final boolean sendCached, final boolean keepUnsent) {
        final JsonInfo record = new JsonInfo(0, step, distance,
                String.valueOf(Math.round(Double.parseDouble(calorie) * 1000)), createTime, mac, mode, time,
                sp.getValue("token", ""));
        return new Runnable() {
            @Override
            public void run() {
                CacheStepDBUtil cache = CacheStepDBUtil.getInstance(context);
                List<JsonInfo> pending = new ArrayList<JsonInfo>();
                if (sendCached) {
                    List<JsonInfo> kept = cache.findAccount();
                    if (kept != null) {
                        for (int i = kept.size() - 1; i >= 0; i--) {
                            pending.add(kept.get(i));
                        }
                    }
                }
                pending.add(record);
                for (JsonInfo info : pending) {
                    boolean sent = postTransData(context, info);
                    if (sent && info.getId() != 0) {
                        cache.removeAccount(info);
                    } else if (!sent && info.getId() == 0 && keepUnsent) {
                        cache.createRole(info);
                    }
                }
            }
        };
    }

    /** Posts one record through JsonPostRunnable; true when the server answered 200. */
    private static boolean postTransData(Context context, JsonInfo info) {
        final int[] code = {0};
        // The reply's code is taken as the message is sent, on this thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                code[0] = msg.what;
                return true;
            }
        };
        new JsonPostRunnable(context, handler, info, JsonInfo.ACTION_TRANSDATA, null).run();
        return code[0] == 200;
    }

    private static String read(HttpURLConnection conn) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /********************** weather **********************/

    public void setWeatherListener(WeatherListener listener) {
        this.weatherListener = listener;
    }

    /** Looks the city's weather up and hands the reply to the WeatherListener. */
    public void httpGetForResult(Context context, String city) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CommonParamInfo.serverAddr()
                    + "r=weather&city=" + URLEncoder.encode(city, "UTF-8")).openConnection();
            String reply = read(conn);
            if (weatherListener != null) {
                weatherListener.getWeather(reply);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "weather failed: " + e);
        }
    }

    /** The air quality index in words. */
    public static String airType(String aqi) {
        int v;
        try {
            v = (int) Double.parseDouble(aqi);
        } catch (NumberFormatException e) {
            return "";
        }
        if (v <= 50) {
            return "Good";
        } else if (v <= 100) {
            return "Moderate";
        } else if (v <= 150) {
            return "Unhealthy for some";
        } else if (v <= 200) {
            return "Unhealthy";
        }
        return "Hazardous";
    }

    /** Whether the weather suits a run outdoors. */
    public static String suitRun(Context context, String type) {
        if (type == null || type.isEmpty()) {
            return "";
        }
        String t = type.toLowerCase(Locale.US);
        boolean bad = t.contains("rain") || t.contains("snow") || t.contains("storm") || t.contains("haze")
                || t.contains("雨") || t.contains("雪") || t.contains("霾");
        return bad ? "Better to run indoors" : "Good for a run";
    }

    public interface WeatherListener {
        void getWeather(String result);
    }

    /********************** the band's data **********************/

    /** v in binary, zero-padded to the given width. */
    public static String getBinary(int v, int width) {
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(v));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** A number as text, zero-padded to the given width ("7" -> "07"). */
    public static String getNewBinary(String v, int width) {
        StringBuilder sb = new StringBuilder(v);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Hex digits as a string of bits, four a digit. */
    public static String hexString2binaryString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (char c : hex.toCharArray()) {
            sb.append(getBinary(Character.digit(c, 16), 4));
        }
        return sb.toString();
    }

    private static int bits(String s, int from, int len) {
        return Integer.parseInt(s.substring(from, from + len), 2);
    }

    /** The header of the band's data: year since 2000 (7 bits), month (4), day (5), count (16). */
    private static int[] header(String bits) {
        return new int[]{2000 + bits(bits, 0, 7), bits(bits, 7, 4), bits(bits, 11, 5), bits(bits, 16, 16)};
    }

    /**
     * The band's sport records: after the header, 64 bits a record: hour (5), minute (6), minutes
     * of activity (5), steps (16), kcal (16), metres (16). Each record is uploaded, on the calling
     * (worker) thread; then the WristbandListener hears code 1.
     */
    public static void sportsDataAnalytic(Context context, SPrefUtil sp, String bits) {
        int[] h = header(bits);
        for (int i = 0, at = 32; i < h[3] && at + 64 <= bits.length(); i++, at += 64) {
            String createTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", h[0], h[1], h[2],
                    bits(bits, at, 5), bits(bits, at + 5, 6));
            sportUpload(context, sp, String.valueOf(bits(bits, at + 32, 16)), createTime,
                    String.valueOf(bits(bits, at + 48, 16)), sp.getValue("deviceAddress", ""), "0",
                    String.valueOf(bits(bits, at + 16, 16)), String.valueOf(bits(bits, at + 11, 5) * 60), true, true).run();
        }
        if (wristbandListener != null) {
            wristbandListener.receive(1);
        }
    }

    /**
     * The band's sleep records: after the header, 32 bits a record: minutes since 00:00 of the day
     * before the header's date (16) and the sleep type from then on (16; 1 awake, 2 light, 3 deep).
     * Each record but the last starts a segment that ends where the next begins. The segments are
     * kept in NightDBUtil and uploaded by add_night_data as the header date's night; then the
     * WristbandListener hears code 2.
     */
    public static void sleepDataFormat(Context context, SPrefUtil sp, String bits) {
        int[] h = header(bits);
        Calendar dayBefore = calendar(h[0], h[1], h[2]);
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        List<int[]> marks = new ArrayList<int[]>();
        for (int i = 0, at = 32; i < h[3] && at + 32 <= bits.length(); i++, at += 32) {
            marks.add(new int[]{bits(bits, at, 16), bits(bits, at + 16, 16)});
        }
        NightDBUtil night = NightDBUtil.getInstance(context);
        for (int i = 0; i + 1 < marks.size(); i++) {
            Date start = new Date(dayBefore.getTimeInMillis() + marks.get(i)[0] * 60000L);
            Date end = new Date(dayBefore.getTimeInMillis() + marks.get(i + 1)[0] * 60000L);
            String type = String.valueOf(marks.get(i)[1]);
            String seconds = String.valueOf((end.getTime() - start.getTime()) / 1000);
            StepInfo info = new StepInfo();
            info.setBegin(format("HH:mm", start));
            info.setEnd(format("HH:mm", end));
            info.setTime(seconds);
            info.setWake("1".equals(type) ? seconds : "0");
            info.setType(type);
            night.createRole(info);

            JsonInfo upload = new JsonInfo();
            upload.setToken(sp.getValue("token", ""));
            upload.setType(type);
            upload.setTime(seconds);
            upload.setDate(getFormatDataOther(h[0], h[1], h[2]));
            upload.setStart_time(format("yyyy-MM-dd HH:mm:ss", start));
            upload.setEnd_time(format("yyyy-MM-dd HH:mm:ss", end));
            upload.setMac(sp.getValue("deviceAddress", ""));
            ThreadUtil.executeThread(new JsonPostRunnable(context, null, upload, CommonParamInfo.SPORT_ADD_NIGHT_DATA, null));
        }
        if (wristbandListener != null) {
            wristbandListener.receive(2);
        }
    }

    /** The band's sleep data sent with a sync; read as sleepDataFormat reads it. */
    public static void sleepSetBack(Context context, SPrefUtil sp, String bits) {
        sleepDataFormat(context, sp, bits);
    }

    /** The listener is kept for the process: it is set on throw-away instances. */
    public void setWristbandListener(WristbandListener listener) {
        wristbandListener = listener;
    }

    public interface WristbandListener {
        /** 1 after sport data, 2 after sleep data. */
        void receive(int code);

        void sportSingleData(int year, int month, int day, int hour, int minute, int step, int cal, int distance);
    }
}
