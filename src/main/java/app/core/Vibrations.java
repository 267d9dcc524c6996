package app.core;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import crypto.XorCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 震动管理类
 * 提供多种震动模式控制功能，支持不同Android版本的兼容处理
 */
public class Vibrations {
    // 缓存的震动器实例
    private static Vibrator vibrator;

    /**
     * 获取震动器实例
     * @param context 上下文（内部使用application级别Context）
     * @return 震动器实例
     */
    private static Vibrator getVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getApplicationContext()
                    .getSystemService(XorCipher.xorString(new byte[]{}, ""));
        }
        return vibrator;
    }

    /**
     * 单次震动（使用默认振幅）
     * @param context 应用上下文
     * @param milliseconds 震动持续时间（毫秒）
     */
    public static void vibrate(Context context, long milliseconds) {
        vibrateOnce(context, milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    /**
     * 单次震动（带振幅设置）
     * @param context 应用上下文
     * @param milliseconds 震动持续时间（毫秒）
     * @param amplitude 振幅（-1 为默认振幅，仅Android 8.0+生效）
     */
    public static void vibrateOnce(Context context, long milliseconds, int amplitude) {
        try {
            Vibrator v = getVibrator(context);
            if (v != null && v.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
                } else {
                    v.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {
            // 可记录异常日志
        }
    }

    /**
     * 按模式震动一次（不重复）
     * @param context 应用上下文
     * @param pattern 震动模式数组 [延迟, 震动, 延迟, 震动, ...]
     */
    public static void vibratePattern(Context context, long[] pattern) {
        vibratePatternRepeat(context, pattern, -1);
    }

    /**
     * 从JSON字符串解析震动模式并执行
     * @param context 应用上下文
     * @param json JSON格式震动模式配置
     * @param repeat 重复索引（-1表示不重复）
     */
    public static void vibrateFromJson(Context context, String json, int repeat) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray(XorCipher.xorString(new byte[]{65, 80, 70, 77, 84, 67, 95}, ""));
            long[] target = new long[array.length()];
            for (int i = 0; i < array.length(); i++) {
                target[i] = Long.parseLong(array.get(i).toString());
            }
            vibratePatternRepeat(context, target, repeat);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 整型数组版本的震动模式
     * @param context 应用上下文
     * @param pattern 震动模式数组 [延迟, 震动, 延迟, 震动, ...]
     * @param repeat 重复索引（-1表示不重复）
     */
    public static void vibrateIntPattern(Context context, int[] pattern, int repeat) {
        if (pattern == null || pattern.length <= 0) {
            return;
        }
        long[] target = new long[pattern.length];
        for (int index = 0; index < pattern.length; index++) {
            target[index] = pattern[index];
        }
        vibratePatternRepeat(context, target, repeat);
    }

    /**
     * 循环震动模式（从指定索引开始重复）
     * @param context 应用上下文
     * @param pattern 震动模式数组 [延迟, 震动, 延迟, 震动, ...]
     * @param repeat 重复索引（-1表示不重复）
     */
    public static void vibratePatternRepeat(Context context, long[] pattern, int repeat) {
        try {
            Vibrator v = getVibrator(context);
            if (v != null && v.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
                    v.vibrate(effect);
                } else {
                    // 低于Android 8的兼容处理
                    v.vibrate(pattern, repeat);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 带振幅控制的多段震动（Android 8.0+）
     * @param context 应用上下文
     * @param pattern 震动模式数组
     * @param amplitudes 各段振幅（需与pattern长度一致）
     * @param repeat 重复索引（-1表示不重复）
     */
    public static void vibrateAmplitudes(Context context, long[] pattern, int[] amplitudes, int repeat) {
        try {
            Vibrator v = getVibrator(context);
            if (v != null && v.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect effect = VibrationEffect.createWaveform(
                            pattern,
                            amplitudes,
                            repeat
                    );
                    v.vibrate(effect);
                } else {
                    v.vibrate(pattern, repeat);
                }
            }
        } catch (Exception e) {
            // 可记录异常日志
        }
    }

    /**
     * 停止所有震动
     * @param context 应用上下文
     */
    public static void stop(Context context) {
        try {
            getVibrator(context).cancel();
        } catch (Exception e) {
            // 可记录异常日志
        }
    }
}
