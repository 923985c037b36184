/*
 * Provides decimal arithmetic, rounding and formatting helpers for double values. The add,
 * subtract, multiply, divide and compare helpers go through BigDecimal built from Double.toString.
 * The formatting helpers turn numbers into display strings, and the parsers turn strings back into
 * doubles.
 */
package art.color.planet.paint.paint.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 用于处理double的加减乘除
 */
public class DoubleUtil {

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double sum(double v1, double v2) {
        // Double.toString gives the shortest decimal form, so 0.1 plus 0.2 becomes 0.3 rather than
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double subII(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算,如果小于零 返回0.
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double subToZero(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        double d = b1.subtract(b2).doubleValue();
        // Negative differences are clamped, so 2 minus 5 gives 0.
        return (d < 0 ? 0 : d);
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // A zero divisor returns 0 instead of throwing. Otherwise the result rounds half up at the
        // given scale: 2/3 at scale 2 gives 0.67.
        if (v2 == 0) {
            return 0;
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * 将double中的小数点删掉
     */
    public static String doubleTransDot(double num) {
        String result;
        // Whole numbers lose the ".0": 5.0 gives "5" and 5.5 gives "5.5".
        if (num % 1 == 0) {
            result = String.valueOf((long) num);
        } else {
            result = String.valueOf(num);
        }
        return result;
    }

    public static int compare(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.compareTo(b2);
    }

    public static double formInt_scale2(int num) {
        BigDecimal b = new BigDecimal(num);
        return form_scale2(b);

    }

    public static double formStr(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            return 0;
        }
        double num = 0;
        try {
            num = Double.parseDouble(numStr.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    public static double formStr_scale2(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            return 0;
        }
        // A non-numeric string throws NumberFormatException here, while formStr logs the error and
        // returns 0.
        BigDecimal b = new BigDecimal(numStr);
        return form_scale2(b);
    }

    public static double form_scale2(BigDecimal bigDecimal) {
        BigDecimal b = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return b.doubleValue();
    }

    public static double comnFormat(double num) {
        // The BigDecimal(double) constructor keeps the exact binary value, so 2.675, stored just
        // below that value, rounds to 2.67. An exact tie such as 0.125 rounds down to 0.12.
        BigDecimal b = new BigDecimal(num);
        BigDecimal result = b.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        return result.doubleValue();
    }

    public static String getString(double num) {
        String tem = String.valueOf(num);
        if (tem.indexOf(".") > 0) {
            // Only a trailing ".0" is removed: "3.0" becomes "3" and "3.05" stays as it is.
            tem = tem.replaceAll("[.]0$", "");
        }
        return tem;

    }

    public static String getStringII(double num) {
        // The result always has two decimals: 1.5 becomes "1.50".
        DecimalFormat formater = new DecimalFormat("0.00");
        return formater.format(num);
    }

    public static String numberToBits(String num) {
        String integerNum = "";
        String decimalNum = "";
        String[] tems = num.split("\\.");
        if (tems.length > 1) {
            integerNum = tems[0];
            decimalNum = tems[1];
        } else {
            integerNum = num;
        }

        // A comma goes before each full group of three digits counted from the end: "1234567.5"
        // becomes "1,234,567.5", and an input with no dot, such as "1234", becomes "1,234.".
        return integerNum.replaceAll("(?<=\\d)(?=(?:\\d{3})+$)", ",") + "." + decimalNum;
    }
}
