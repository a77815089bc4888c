// Stand-in for the FlagKit flag view: no flag art here; a known ISO 3166 two-letter code shows a small
// plain block in a colour derived from the code, anything else clears the image.
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FlagImageView extends ImageView {
    private static final Set<String> COUNTRIES = new HashSet<>(Arrays.asList(Locale.getISOCountries()));

    public FlagImageView(Context context) { super(context); }

    public FlagImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCountryCode(String countryCode) {
        String cc = countryCode.toUpperCase(Locale.ROOT);
        if (!COUNTRIES.contains(cc)) {
            setImageDrawable(null);
            return;
        }
        GradientDrawable flag = new GradientDrawable();
        flag.setColor(0xFF000000 | ((cc.charAt(0) * 0x9E3779B1 + cc.charAt(1) * 0x85EBCA6B) >>> 8));
        flag.setSize(48, 36);
        setImageDrawable(flag);
    }
}
