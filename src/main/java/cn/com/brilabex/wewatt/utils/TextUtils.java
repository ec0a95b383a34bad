/*
 * Shows centred long toasts and computes text positions from a TextPaint's font metrics. Each
 * metric helper returns 0 when the paint is null.
 */
package cn.com.brilabex.wewatt.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.Toast;

public class TextUtils
{
    /**
     * messageid is a string resource id, which is resolved through the context before the toast is
     * built.
     */
    public static void ShowToast(Context context, int messageid)
    {
        Toast toast = Toast.makeText(context, context.getText(messageid), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void ShowToast(Context context, String message)
    {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns the text from the first "+" onward, "+" included, e.g. "CN+0571" gives "+0571"; text
     * with no "+" is not a location code and gives null.
     */
    public static String splitLocationCode(String original)
    {
        if(original != null && original.indexOf("+") >= 0){
            return original.substring(original.indexOf("+"), original.length());
        }
        else
        {
            return null;
        }

    }

    /**
     * Ascent is negative and descent is positive, so this centres the glyphs vertically. For
     * example, a height of 100 with ascent -40 and descent 10 gives (100 - 10 + 40) / 2 = 65.
     */
    public static float getTextVerticalCenterBaseline(float boundHeight, TextPaint textPaint)
    {
        float baseline = 0.0f;

        if (textPaint != null)
        {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            baseline = (boundHeight - fm.descent - fm.ascent) * 0.5f;
        }

        return baseline;
    }

    public static float getTextBaselinePosition(float yPosition, TextPaint textPaint)
    {
        float baseline = 0.0f;

        if (textPaint != null)
        {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // top is negative, so subtracting it places the baseline low enough for the tallest
            // glyphs to start at yPosition. For example, y 20 with top -30 gives 50.
            baseline = yPosition - fm.top;
        }

        return baseline;
    }

    public static float getTextHeight(TextPaint textPaint)
    {
        float height = 0.0f;

        if (textPaint != null)
        {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // bottom minus top covers the full line extent, including the space for accents and
            // descenders beyond ascent and descent.
            height = fm.bottom - fm.top;
        }

        return height;
    }
}
